/*
 * Appends to an asset schema the declaration of an element holding any number of document records,
 * each made of five string children: document-name, document-xml, document-xsl, document-result
 * and document-approved. The element's name is read through the inherited getElementName.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

public class XMLTranslationPluginElement extends SchemaElement
{

    /**
     * Appends the schema definition of this element.
     * @param pConn
     * @param schema
     */
    public void toSchema(
            DBconnection pConn,
            AssetSchema  schema ) 
    {
        schema.append( "   <xs:element name=\"" + getElementName() +"\">\n" );
        schema.append( "     <xs:complexType>\n" );               
        schema.append( "       <xs:sequence>\n" );               
        // minOccurs 0 with maxOccurs unbounded lets the wrapper element validate whether it holds
        // zero, one or many document entries.
        schema.append( "       <xs:element name=\"document\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
        schema.append( "         <xs:complexType>\n" );               
        // Under xs:all each of the five children must appear exactly once, since none sets
        // minOccurs or maxOccurs, but they may come in any order.
        schema.append( "           <xs:all>\n" );               
        schema.append( "           <xs:element name=\"document-name\"     type=\"xs:string\"/>\n" );
        schema.append( "           <xs:element name=\"document-xml\"      type=\"xs:string\"/>\n" );
        schema.append( "           <xs:element name=\"document-xsl\"      type=\"xs:string\"/>\n" );
        schema.append( "           <xs:element name=\"document-result\"   type=\"xs:string\"/>\n" );
        schema.append( "           <xs:element name=\"document-approved\" type=\"xs:string\"/>\n" );
        schema.append( "           </xs:all>\n" );               
        schema.append( "         </xs:complexType>\n" );               
        schema.append( "       </xs:element>\n" );               
        schema.append( "       </xs:sequence>\n" );               
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );

    } // toSchema()
    
} // class XMLTranslationPluginElement
