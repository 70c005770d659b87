/*
 * Writes the XML Schema declaration of a requirement list plugin field into an AssetSchema. The
 * element name comes from the node and the rest is fixed text.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * The requirement list plugin: a list of requirement texts followed by a numeric coupling.
 */
public class RequirementListPluginElement extends SchemaElement {
    public RequirementListPluginElement(Node n) {
        super();
        // Only the name is taken from the node, so every such field gets the same structure.
        setElementName( getEndOfXmlMapping(n) );
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:sequence>\n" );
        schema.append( "         <xs:element name=\"requirements\">\n" );
        schema.append( "           <xs:complexType>\n" );
        schema.append( "             <xs:sequence>\n" );
        // Zero or more requirement entries: an empty requirements element is valid, but the
        // element itself must be present.
        schema.append( "               <xs:element name=\"requirement\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n" );
        schema.append( "             </xs:sequence>\n" );
        schema.append( "           </xs:complexType>\n" );
        schema.append( "         </xs:element>\n" );
        // coupling has no minOccurs, so it is required, must follow requirements in that order,
        // and holds an xs:long.
        schema.append( "         <xs:element name=\"coupling\" type=\"xs:long\"/>\n" );
        schema.append( "       </xs:sequence>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
