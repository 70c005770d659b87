package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class ParserHelper {
	private static Category sLog = Category.getInstance(ParserHelper.class);

	private ParserHelper() {
	}

	/**
	 * Serializes with the raw format, leaving out the XML declaration and its encoding.
	 */
	public static String createXmlString(Document pDoc) {
		Format lEditorFormatter = Format.getRawFormat();
		lEditorFormatter.setOmitEncoding(true);
		lEditorFormatter.setIndent(" ");
		lEditorFormatter.setOmitDeclaration(true);
		XMLOutputter lEditorOutputer = new XMLOutputter(lEditorFormatter);
		return (lEditorOutputer.outputString(pDoc));
	}

	/**
	 * Returns false when the attribute is missing; otherwise only a case-insensitive "true" gives
	 * true.
	 */
	public static boolean parseBooleanAttribute(Element pElem, String pAttrName) {
		boolean lRet = false;
		String lVal = pElem.getAttributeValue(pAttrName);
		if (lVal == null) {
			return (lRet);
		}
		lRet = Boolean.valueOf(lVal).booleanValue();
		return (lRet);
	}
	/**
	 * Assumes that the two attributes are named "name" and "value"
	 */
	public static Map parseOptionsMap(List pElemList) {
		return (parseOptionsMap(pElemList, "name", "value"));
	}
	/**
	 * Creates a Map from a list of elements.
	 * The map will have the value of the element attribute <code>pNameAttr</code> as the 
	 * key and the value of the element attribute <code>pValAttr</code> as the value
	 * object in the map.
	 */
	public static Map parseOptionsMap(List pElemList, String pNameAttr, String pValAttr) {
		// Duplicate names keep the value of the last element; a missing attribute becomes a null
		// key or value.
		Map lRet = new HashMap();
		Element lOptElem = null;

		for (int i = 0; i < pElemList.size(); i++) {
			lOptElem = (Element) pElemList.get(i);
			lRet.put(lOptElem.getAttributeValue(pNameAttr), lOptElem.getAttributeValue(pValAttr));
		}
		return (lRet);
	}
	/**
	 * Creates a list from the attribute values in the provided element list of the specified named attribute.
	 */
	public static List parseOptionList(List pElemList, String pNameAttr) {
		List lRet = new ArrayList();
		Element lOptElem = null;

		for (int i = 0; i < pElemList.size(); i++) {
			lOptElem = (Element) pElemList.get(i);
			lRet.add(lOptElem.getAttributeValue(pNameAttr));
		}
		return (lRet);
	}
	

	/**
	 * Binds the fl prefix, so queries must write fl: to match elements in that namespace. An
	 * invalid expression is logged and null is returned.
	 */
	public static XPath getXPath(String pPath) {
		XPath lRet = null;
		try {
			lRet = XPath.newInstance(pPath);
			lRet.addNamespace("fl", "http://www.renrevik.com/registry/integration/wsaa/query");

		} catch (JDOMException e) {
			sLog.error("error creating xpath expression for wsaa import query [" + pPath + "].", e);
		}
		return (lRet);
	}
}
