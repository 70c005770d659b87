/*
 * Writes a fixed schema element for a UDDI registry plugin field. The constructor names it from
 * the part of the node's xml-mapping after the last slash, and toSchema writes a complex type of
 * three string children.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class UDDIRegistryPluginElement extends SchemaElement {
    public UDDIRegistryPluginElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }
    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n");
        schema.append( "     <xs:complexType>\n" );                   
            // With sequence, registry-url, registry-name and service-key must each appear exactly
            // once, in this order.
            schema.append( "       <xs:sequence>\n" );                   
            schema.append( "         <xs:element name=\"registry-url\" type=\"xs:string\"/>\n" );          
            schema.append( "         <xs:element name=\"registry-name\" type=\"xs:string\"/>\n" );          
            schema.append( "         <xs:element name=\"service-key\" type=\"xs:string\"/>\n" );          
            schema.append( "       </xs:sequence>\n" );                   
            schema.append( "     </xs:complexType>\n" );                   
        schema.append("   </xs:element>\n");
    }


}
