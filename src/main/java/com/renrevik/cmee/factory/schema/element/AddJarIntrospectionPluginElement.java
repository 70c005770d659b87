/*
 * Writes the XML Schema declaration of a jar introspection plugin field into an AssetSchema. The
 * constructor keeps only an element name taken from the node's xml mapping. toSchema then appends
 * a fixed block of text, so two instances differ in their output only by that name.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * The jar introspection plugin: the classes found in the jar, each with its name and whether it
 * is shown, followed by the granularity, which may be nil.
 */
public class AddJarIntrospectionPluginElement extends SchemaElement {
    public AddJarIntrospectionPluginElement(Node n) {
        super();
        // The element name is the only thing read from the node; its children and attributes have
        // no effect on the schema.
        setElementName( getEndOfXmlMapping(n) );
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:sequence>\n" );
        schema.append( "         <xs:element name=\"classes\">\n" );
        schema.append( "           <xs:complexType>\n" );
        schema.append( "             <xs:sequence>\n" );
        // With minOccurs 0 and no upper bound, the classes element may be empty or hold any number
        // of class entries, each a classname followed by a visible flag.
        schema.append( "               <xs:element name=\"class\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
        schema.append( "                 <xs:complexType>\n" );
        schema.append( "                   <xs:sequence>\n" );
        schema.append( "                     <xs:element name=\"classname\" type=\"xs:string\"/>\n" );
        schema.append( "                     <xs:element name=\"visible\" type=\"xs:boolean\"/>\n" );
        schema.append( "                   </xs:sequence>\n" );
        schema.append( "                 </xs:complexType>\n" );
        schema.append( "               </xs:element>\n" );
        schema.append( "             </xs:sequence>\n" );
        schema.append( "           </xs:complexType>\n" );
        schema.append( "         </xs:element>\n" );
        // nillable lets an instance give granularity as xsi:nil="true" instead of a value, but the
        // element itself must still be present, after classes.
        schema.append( "         <xs:element name=\"granularity\" type=\"xs:string\" nillable=\"true\"/>\n" );
        schema.append( "       </xs:sequence>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
