/*
 * Emits an XML Schema declaration for an element whose content is a sequence holding one string
 * child named importjobid; the element's name is set in the constructor from the editor node
 * through getEndOfXmlMapping.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class WSDLIntrospectionPluginElement extends SchemaElement
{
        public WSDLIntrospectionPluginElement(
            Node     n ){
            setElementName( getEndOfXmlMapping( n ) );
        }

        /**
         * Appends the schema definition of this element.
         * @param pConn
         * @param schema
         * @throws NumberFormatException
         * @throws Exception
         */
        public void toSchema(
                DBconnection pConn,
                AssetSchema  schema )  throws NumberFormatException, Exception {
                
            // Only this opening tag is followed by a line break; the rest of the declaration is
            // appended as one run, which does not change what the schema means.
            schema.append( "   <xs:element name=\"" + getElementName() +"\">\n" );
            schema.append( "     <xs:complexType>" );
            schema.append( "       <xs:sequence>" );
            schema.append( "         <xs:element name=\"importjobid\" type=\"xs:string\"/>" );
            schema.append( "       </xs:sequence>" );
            schema.append( "     </xs:complexType>" );
            schema.append( "   </xs:element>" );

        } // end of toSchema
    
} // end class WSDLIntrospectionPluginElement
