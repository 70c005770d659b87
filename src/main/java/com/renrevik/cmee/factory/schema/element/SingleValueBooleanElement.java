/*
 * Maps a boolean field to one self-closing xs:boolean schema element, named after the text that
 * follows the last slash of the node's xml-mapping attribute.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class SingleValueBooleanElement extends SchemaElement {

    public SingleValueBooleanElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }

    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\" type=\"xs:boolean\"/>\n" );
    }

}
