/*
 * Parses an XML string with Xerces into a DOM and exposes its root element as an XMLElement tree.
 * setXML must run before getRoot, because only setXML creates the parser; each call replaces the
 * previous parser and document.
 */
package com.renrevik.util;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDoc {

    private DOMParser parser = null;

    public XMLDoc () {
    }

    public XMLElement getRoot () {
        // Before setXML the parser is null, so this throws NullPointerException.
        Node root = parser.getDocument().getDocumentElement();

        XMLElement node = new XMLElement();
        node.setNode(root);
        return node;
    }

    public void setXML(String xml) throws IOException, SAXException {
        parser = new DOMParser();
        // do not resolve external entities or DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(new InputSource(new StringReader(xml)));
    }
}
