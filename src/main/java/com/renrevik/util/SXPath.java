/*
 * Parses an XML string once into a JDOM document, then answers XPath queries against it. Each
 * query returns the whitespace-normalized text of every matched element. The parsed document is
 * kept and reused by every later call.
 */
package com.renrevik.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class SXPath
{
	private Document doc = null;

	public SXPath(String xml) throws JDOMException, IOException
	{
		StringReader sr = new StringReader(xml);
		SAXBuilder lBuilder = new SAXBuilder();
		// do not resolve external entities or DTDs
		lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		lBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		doc = lBuilder.build(sr);
	}

	public String [] getStrings(String xpath)
		throws JDOMException
	{

		// Each matched node is cast to Element, so an expression that selects attributes or text
		// nodes throws ClassCastException; no match gives an empty array.
		XPath xp = XPath.newInstance(xpath);
		Iterator i = xp.selectNodes(doc).iterator();
		ArrayList l = new ArrayList();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			l.add(e.getTextNormalize());
		}
		return (String [])l.toArray(new String[0]);
	}

}
