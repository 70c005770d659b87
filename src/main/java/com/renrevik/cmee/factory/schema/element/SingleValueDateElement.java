/*
 * Maps a date field to a plain xs:string schema element, so the schema enforces no date format;
 * the name is the xml-mapping text after its last slash.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class SingleValueDateElement extends SchemaElement {

    public SingleValueDateElement(Node n) {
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
