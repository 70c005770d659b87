package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * The single-registry UDDI plugin: one registry URL and one service key (the multi-registry form
 * is UDDIRegistryPluginElement).
 */
public class UDDIPluginElement extends SchemaElement {
    public UDDIPluginElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:sequence>\n" );
        schema.append( "         <xs:element name=\"registry-url\" type=\"xs:string\"/>\n" );
        schema.append( "         <xs:element name=\"service-key\" type=\"xs:string\"/>\n" );
        schema.append( "       </xs:sequence>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
