/*
 * Checks XML handling in two ways: XQLTool path queries over a small fixed document, and a
 * SAXBuilder parse of a WebDAV-style request that carries a UTF-8 declaration. setUp loads
 * sGoodXML into a new XQLTool before each test, so every query runs against the same two-child
 * tree.
 */
package com.renrevik.cmee.diag.tests;

import com.quanevik.xml.XQLTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLParsingTest extends TestCase 
{
    XQLTool mXQLTool = null;

    /**
     * Two child elements with ids 1 and 2 and text One and Two; the query test depends on exactly
     * this content and order.
     */
    static final String sGoodXML =  "<root>\n"
        + "  <children>\n"
        + "    <child id=\"1\">One</child>\n"
        + "    <child id=\"2\">Two</child>\n"
        + "  </children>\n"
        + "</root>";
    
    public XMLParsingTest(String name) 
    {
        super(name);
    }
    
    public void setUp() throws Exception 
    {
        mXQLTool = new XQLTool();
        mXQLTool.setXML(sGoodXML);
    }
    
    public void tearDown() throws Exception 
    {
    }
    
    public void testXQLToolLoopChildren() throws Exception 
    {
        int lChildCount = mXQLTool.getNodeCount( "/root/children/child" );
        assertEquals( "number of children", lChildCount, 2 );

        // Index [0] picks the first child and [1] the second, so XQLTool positions are zero-based
        // as these assertions expect.
        assertEquals( "attribute:id mismatch for first node",
                mXQLTool.getString( "/root/children/child[0]/@id" ),
                "1" );
        
        assertEquals( "value mismatch for first node",
                mXQLTool.getString( "/root/children/child[0]" ),
                "One" );

        assertEquals( "attribute:id mismatch for second node",
                mXQLTool.getString( "/root/children/child[1]/@id" ),
                "2" );
        
        assertEquals( "value mismatch for second node",
                mXQLTool.getString( "/root/children/child[1]" ),
                "Two" );
    }

    public void testUTF8EncodedXML() throws IOException, JDOMException
    {
        String lOrigXml ="<?xml version=\"1.0\" encoding=\"utf-8\"?><d:expand-property xmlns:d=\"DAV:\"><d:property name=\"resourcetype\" /><d:property name=\"version-controlled-binding-set\" /><d:property name=\"baseline-collection\" /><d:property name=\"version-name\" /><d:property name=\"workspace-checkout-set\" /><d:property name=\"baseline-controlled-collection\" /><d:property name=\"displayname\" /><d:property name=\"version-history\"><d:property name=\"displayname\" /><d:property name=\"version-set\"> <d:property name=\"displayname\" /> <d:property name=\"resourcetype\" namespace=\"\" /> <d:property name=\"version-name\" /></d:property> </d:property></d:expand-property>";
        // The text is turned into UTF-8 bytes and decoded back to a String, so the parsed
        // characters are those that survive a UTF-8 round trip.
        byte[] lBytes = lOrigXml.getBytes( "UTF-8" );
        ByteArrayInputStream lBAIS = new ByteArrayInputStream(lBytes );

        InputStreamReader lIsr = new InputStreamReader(lBAIS, "utf-8");
        String lUTF8Xml = new String(lBytes, "UTF-8");
        StringReader lReader = new StringReader( lUTF8Xml );
        // Parsing from a Reader supplies characters already decoded, so the encoding in the
        // declaration is not used to decode; the test passes if build throws nothing, with the d
        // prefix bound to the DAV: namespace.
        SAXBuilder lBuilder = new SAXBuilder( );
        lBuilder.build( lReader );
        
        
    }
    
    public static Test suite ( ) 
    {
        return new TestSuite( XMLParsingTest.class );
    }    
    
}
