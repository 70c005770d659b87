/*
 * Checks that JDOM can parse a small two-node document, reject malformed text, write a Document
 * back out as text and answer an XPath query. Before each test, setUp rebuilds mDoc from
 * sXmlString, so every test starts from a freshly parsed tree; testInvalidXMLString uses its own
 * builder and reader instead.
 */
package com.renrevik.cmee.diag.tests;

import java.io.StringReader;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class JDOMTest extends TestCase {
    /**
     * Root mydoc with two mynode children, each carrying a which attribute; testXPathQuery expects
     * exactly these two.
     */
    public static String sXmlString = "<mydoc><mynode which=\"first\">firstvalue</mynode><mynode which=\"second\">secondvalue</mynode></mydoc>";

    SAXBuilder mBuilder = new SAXBuilder();
    Document mDoc = null;
    StringReader mReader = null;
    
    public JDOMTest(String inName) {
        super(inName);
    }
    
    public void setUp() throws Exception {
        // A new reader is made each time, since a StringReader is consumed by one parse.
        mReader = new StringReader(sXmlString);
        
        mBuilder.setValidation(false);
        mBuilder.setIgnoringElementContentWhitespace(true);
        
        mDoc = mBuilder.build(mReader);
        assertNotNull("Result of translating text string to Document should return a value", mDoc);
        
    }
    
    public void tearDown() throws Exception {
    }
    
    public void testInvalidXMLString() throws Exception {
        SAXBuilder lBuilder = new SAXBuilder();
        StringReader lReader = null;
        // Appending a closing tag after the root element makes the text not well-formed, so build
        // must throw.
        lReader = new StringReader(sXmlString + "</invalid>");
        
        lBuilder.setValidation(false);
        lBuilder.setIgnoringElementContentWhitespace(true);
        
        try {
            lBuilder.build(lReader);
            fail("Parsing invalid XML string should have thrown JDOMParseException");
        } catch (JDOMParseException lEx) {
            // this is the exception we expect
        } catch (JDOMException lEx) {
            // unknown exception
        }
    }
    
    public void testParseRoundtrip() throws Exception {
        Format lFormatter = null;
        XMLOutputter lOutputer = null;
        String lOutputerResult = null;
        
        // Raw format with no declaration or encoding; only a non-null result is asserted, not the
        // text itself.
        lFormatter = Format.getRawFormat();
        lFormatter.setOmitEncoding(true);
        lFormatter.setIndent(" ");
        lFormatter.setOmitDeclaration(true);
        
        lOutputer = new XMLOutputter(lFormatter);
        lOutputerResult = lOutputer.outputString(mDoc);
        assertNotNull("Result of translating Document to text string should return a value", lOutputerResult);
        
    }
    
    public void testXPathQuery() throws Exception {
        List lNodes = null;
        // A relative path, evaluated against the root element, selects its direct mynode children:
        // 2 for sXmlString.
        XPath lXPath = XPath.newInstance("mynode");
        
        lNodes = lXPath.selectNodes(mDoc.getRootElement());
        assertNotNull("Result of XPath query should have been not null", lNodes);
        assertEquals("Number of results of XPath query", 2, lNodes.size());
        
        for(int i=0; i<lNodes.size(); i++) {
            assertNotNull("Node " + i + " should be not null", lNodes.get(i));
        }
    }
    
    public static Test suite ( ) {
        return new TestSuite( JDOMTest.class );
    }    
    
}
