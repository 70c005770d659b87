/*
 * Declares a schema element that carries only three string attributes (display-name, viewer-uuid
 * and xml-mapping) and no child content; its name is set in the constructor from the editor node
 * through getEndOfXmlMapping.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class XSLTCMFViewerElement extends SchemaElement
{
        public XSLTCMFViewerElement(
            Node     n ){
            setElementName( getEndOfXmlMapping( n ) );
        }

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
            schema.append( "     <xs:complexType>\n");
            // None of the attributes sets use="required", so each is optional and an element with
            // no attributes at all still validates.
            schema.append( "       <xs:attribute name=\"display-name\" type=\"xs:string\"/>\n" );
            schema.append( "       <xs:attribute name=\"viewer-uuid\" type=\"xs:string\"/>\n" );
            schema.append( "       <xs:attribute name=\"xml-mapping\" type=\"xs:string\"/>\n" );
            schema.append( "     </xs:complexType>\n" );
            schema.append( "   </xs:element>\n" );
    
        } // toSchema()
        
} // class XSLTCMFViewerElement
