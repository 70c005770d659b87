package com.quanevik.xml;

import org.w3c.dom.Node;

/**
 * Text helpers for DOM nodes and for text written into XML.
 */
public class TextNode
{
	/**
	 * Escapes the characters that may not stand as they are in XML text or in a
	 * double-quoted attribute value. null gives an empty string.
	 */
	public static String escapeCharacters(String pText)
	{
		if (pText == null)
			return "";
		StringBuffer lRet = new StringBuffer(pText.length());
		for (int i = 0; i < pText.length(); i++)
		{
			char c = pText.charAt(i);
			switch (c)
			{
				case '&': lRet.append("&amp;"); break;
				case '<': lRet.append("&lt;"); break;
				case '>': lRet.append("&gt;"); break;
				case '"': lRet.append("&quot;"); break;
				default: lRet.append(c);
			}
		}
		return lRet.toString();
	}

	/**
	 * The text of a node: for an element, its text and CDATA children joined
	 * (child elements are skipped); for any other node, its value.
	 */
	public static String getText(Node pNode)
	{
		if (pNode.getNodeType() != Node.ELEMENT_NODE)
			return pNode.getNodeValue();
		StringBuffer lRet = new StringBuffer();
		for (Node lChild = pNode.getFirstChild(); lChild != null; lChild = lChild.getNextSibling())
		{
			if (lChild.getNodeType() == Node.TEXT_NODE || lChild.getNodeType() == Node.CDATA_SECTION_NODE)
				lRet.append(lChild.getNodeValue());
		}
		return lRet.toString();
	}
}
