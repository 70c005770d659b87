package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * The required document plugin: any number of documents, each in the form of the global document
 * element that AssetSchemaGenerator declares.
 */
public class RequiredDocumentPluginElement extends SchemaElement {
    public RequiredDocumentPluginElement(Node n) {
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
        schema.append( "         <xs:element ref=\"document\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n" );
        schema.append( "       </xs:sequence>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
