package com.quanevik.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

/**
 * Static helpers for the XQL paths of XQLTool and for DOM documents.
 * <p>
 * A path is a list of steps separated by '/': an element name, optionally with
 * a 0-based index among the same-named children (<code>child[0]</code> is the
 * first), or <code>@name</code> for an attribute. A path starting with '/'
 * starts at the document, so its first step names the root element.
 */
public class XQLHelper
{
	/**
	 * The element at an absolute path of the document, or null when there is
	 * none. A trailing '/' is ignored.
	 */
	public static Element getElement(String pPath, Document pDocument)
	{
		List lNodes = select(pDocument, null, pPath);
		return (lNodes.size() > 0 && lNodes.get(0) instanceof Element) ? (Element)lNodes.get(0) : null;
	}

	/**
	 * Switches the parser's keeping of ignorable whitespace in the DOM it builds.
	 */
	public static void setIncludeIgnorableWhitespace(DOMParser pParser, boolean pInclude)
	{
		try
		{
			pParser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", pInclude);
		}
		catch (SAXException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * True when the name can be used as an element name as it is: a letter
	 * followed by letters, digits and hyphens.
	 */
	public static boolean isSafeForNodeName(String pName)
	{
		return pName != null && pName.matches("[A-Za-z][A-Za-z0-9-]*");
	}

	/**
	 * The node as XML text, without an XML declaration.
	 */
	public static String serialize(Node pNode)
	{
		Document lDoc = pNode instanceof Document ? (Document)pNode : pNode.getOwnerDocument();
		LSSerializer lSerializer = ((DOMImplementationLS)lDoc.getImplementation()).createLSSerializer();
		lSerializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		return lSerializer.writeToString(pNode);
	}

	/**
	 * The nodes a path selects, in document order. An absolute path, or any
	 * path when pBase is null, starts at the document; a relative one at pBase.
	 * A path without steps selects pBase, or the root element.
	 */
	static List select(Document pDocument, Node pBase, String pPath)
	{
		List lNodes = new ArrayList();
		if (pDocument == null || pPath == null)
			return lNodes;
		String[] lSteps = pPath.split("/");
		boolean lFromDocument = pPath.startsWith("/") || pBase == null;
		Node lStart = lFromDocument ? pDocument : pBase;
		// Without a base, a relative path that does not begin with the root element's name
		// resolves under the root element ("uddi/service-key" in <custom-data>).
		if (!pPath.startsWith("/") && pBase == null && pDocument.getDocumentElement() != null)
		{
			String lFirst = (pPath + "/").split("[/\\[]")[0].trim();
			if (lFirst.length() > 0 && !lFirst.startsWith("@") && !lFirst.equals(pDocument.getDocumentElement().getNodeName()))
				lStart = pDocument.getDocumentElement();
		}
		lNodes.add(lStart);
		boolean lNoSteps = true;
		for (int s = 0; s < lSteps.length; s++)
		{
			String lStep = lSteps[s].trim();
			if (lStep.length() == 0)
				continue;
			lNoSteps = false;
			List lNext = new ArrayList();
			if (lStep.startsWith("@"))
			{
				for (int i = 0; i < lNodes.size(); i++)
				{
					Node lAttr = (lNodes.get(i) instanceof Element) ? ((Element)lNodes.get(i)).getAttributeNode(lStep.substring(1)) : null;
					if (lAttr != null)
						lNext.add(lAttr);
				}
			}
			else
			{
				int lIndex = -1;
				int lBracket = lStep.indexOf('[');
				if (lBracket >= 0)
				{
					lIndex = Integer.parseInt(lStep.substring(lBracket + 1, lStep.indexOf(']', lBracket)).trim());
					lStep = lStep.substring(0, lBracket).trim();
				}
				for (int i = 0; i < lNodes.size(); i++)
				{
					int lCount = 0;
					for (Node lChild = ((Node)lNodes.get(i)).getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
					{
						if (lChild.getNodeType() == Node.ELEMENT_NODE && lChild.getNodeName().equals(lStep))
						{
							if (lIndex < 0 || lCount == lIndex)
								lNext.add(lChild);
							lCount++;
						}
					}
				}
			}
			lNodes = lNext;
		}
		if (lNoSteps && lFromDocument)
			lNodes.set(0, pDocument.getDocumentElement());
		return lNodes;
	}
}
