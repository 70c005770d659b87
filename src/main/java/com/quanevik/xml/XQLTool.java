package com.quanevik.xml;

import com.renrevik.util.formatter.Formatter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A parsed XML document read through XQL paths (see XQLHelper): indexes are
 * 0-based, <code>@name</code> selects an attribute. Paths starting with '/'
 * are absolute; other paths resolve under the base node set by setBaseNode,
 * or, while none is set, from the document (under the root element when the
 * path does not begin with the root's name).
 * <p>
 * Reads never throw: a path that selects nothing gives the default (null for
 * strings, 0 for numbers).
 */
public class XQLTool
{
	Document mDocument = null;
	Node mBaseNode = null;

	public XQLTool()
	{
	}

	/**
	 * Loads the document at the URL.
	 */
	public XQLTool(URL pURL) throws IOException, SAXException
	{
		parse(new InputSource(pURL.toExternalForm()));
	}

	public void setXML(String pXML) throws IOException, SAXException
	{
		parse(new InputSource(new StringReader(pXML)));
	}

	public void setURL(URL pURL) throws IOException, SAXException
	{
		parse(new InputSource(pURL.toExternalForm()));
	}

	public void setSource(URL pURL) throws IOException, SAXException
	{
		setURL(pURL);
	}

	public void setFileName(String pFileName) throws IOException, SAXException
	{
		parse(new InputSource(new File(pFileName).toURI().toString()));
	}

	/**
	 * Parses a new document; the base node is cleared.
	 */
	void parse(InputSource pSource) throws IOException, SAXException
	{
		DOMParser lParser = new DOMParser();
		lParser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
		lParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		lParser.parse(pSource);
		mDocument = lParser.getDocument();
		mBaseNode = null;
	}

	public Document getDocument()
	{
		return mDocument;
	}

	/**
	 * Makes later relative paths resolve under the node at pPath. While no base
	 * is set, pPath resolves as getNode resolves it; otherwise it is taken from
	 * the document, not from the current base. When it selects nothing the base
	 * stays as it was.
	 */
	public void setBaseNode(String pPath)
	{
		Node lNode = getNode(XQLHelper.select(mDocument, mBaseNode == null ? null : mDocument, pPath));
		if (lNode != null)
			mBaseNode = lNode;
	}

	public void setBaseNode(Node pNode)
	{
		mBaseNode = pNode;
	}

	/**
	 * The first node the path selects ("/" is the root element), or null.
	 */
	public Node getNode(String pPath)
	{
		return getNode(XQLHelper.select(mDocument, mBaseNode, pPath));
	}

	static Node getNode(List pNodes)
	{
		return pNodes.isEmpty() ? null : (Node)pNodes.get(0);
	}

	public NodeList getNodeList(String pPath)
	{
		final List lNodes = XQLHelper.select(mDocument, mBaseNode, pPath);
		return new NodeList()
		{
			public Node item(int pIndex)
			{
				return (pIndex >= 0 && pIndex < lNodes.size()) ? (Node)lNodes.get(pIndex) : null;
			}

			public int getLength()
			{
				return lNodes.size();
			}
		};
	}

	public int getNodeCount(String pPath)
	{
		return XQLHelper.select(mDocument, mBaseNode, pPath).size();
	}

	/**
	 * The text of the first node the path selects (see TextNode.getText), or
	 * null when there is none.
	 */
	public String getString(String pPath)
	{
		return getString(pPath, null);
	}

	public String getString(String pPath, String pDefault)
	{
		Node lNode = getNode(pPath);
		return lNode == null ? pDefault : TextNode.getText(lNode);
	}

	/**
	 * The value as a long; 0 when missing or not a number.
	 */
	public long getLong(String pPath)
	{
		return getLong(pPath, 0L);
	}

	public long getLong(String pPath, long pDefault)
	{
		String lValue = getString(pPath);
		try
		{
			return lValue == null ? pDefault : Long.parseLong(lValue.trim());
		}
		catch (NumberFormatException e)
		{
			return pDefault;
		}
	}

	public int getInt(String pPath)
	{
		return getInt(pPath, 0);
	}

	public int getInt(String pPath, int pDefault)
	{
		return (int)getLong(pPath, pDefault);
	}

	/**
	 * The value as a date in the internal format (Formatter.formatInternalDate);
	 * null when missing or not such a date.
	 */
	public Date getDate(String pPath)
	{
		return Formatter.parseInternalDate(getString(pPath), null);
	}

	/**
	 * The texts of all nodes the path selects, as Strings.
	 */
	public Iterator getIterator(String pPath)
	{
		List lNodes = XQLHelper.select(mDocument, mBaseNode, pPath);
		List lValues = new ArrayList();
		for (int i = 0; i < lNodes.size(); i++)
			lValues.add(TextNode.getText((Node)lNodes.get(i)));
		return lValues.iterator();
	}

	/**
	 * The node at the path as XML text ("/" is the whole document, without an
	 * XML declaration); "" when the path selects nothing.
	 */
	public String getXML(String pPath)
	{
		Node lNode = getNode(pPath);
		return lNode == null ? "" : getXML(lNode);
	}

	public String getXML(Node pNode)
	{
		return XQLHelper.serialize(pNode);
	}

	/**
	 * Adds to pValues the value of attribute pAttribute of every element named
	 * pElement at or below pNode that has it, in document order.
	 */
	public void getAllValues(Node pNode, List pValues, String pElement, String pAttribute)
	{
		if (pNode instanceof Element && pNode.getNodeName().equals(pElement) && ((Element)pNode).hasAttribute(pAttribute))
			pValues.add(((Element)pNode).getAttribute(pAttribute));
		for (Node lChild = pNode.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
			getAllValues(lChild, pValues, pElement, pAttribute);
	}
}
