/*
 * Maps a url field to a plain xs:string element rather than xs:anyURI, so any text validates; the
 * name is the xml-mapping text after the last slash.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class UrlElement extends SchemaElement {

    public UrlElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }

    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\" type=\"xs:string\"/>\n" );
    }

}
