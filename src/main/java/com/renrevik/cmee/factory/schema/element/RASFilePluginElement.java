/*
 * Maps a file plugin field to one xs:anyURI element named from the xml-mapping text after its last
 * slash; nillable lets instance documents leave it empty with xsi:nil.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class RASFilePluginElement extends SchemaElement {
    public RASFilePluginElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }
    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\" type=\"xs:anyURI\" nillable=\"true\"/>\n");
    }
}
