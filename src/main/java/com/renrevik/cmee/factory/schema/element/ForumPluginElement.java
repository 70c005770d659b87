/*
 * Writes a fixed schema element for a forum plugin field. The constructor names it from the node's
 * xml-mapping, and toSchema writes a complex type holding forum-name, messages-displayed and
 * forum-key.
 */
package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class ForumPluginElement extends SchemaElement {
    public ForumPluginElement(Node n) {
        super();
        // For an xml-mapping of a/b/forum the name is forum; a mapping with no slash is used
        // whole, since lastIndexOf gives -1.
        setElementName( getEndOfXmlMapping(n) );
    }
    
    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        //      default complexType
        schema.append( "     <xs:complexType>" );
        // The sequence requires each child exactly once, in the order written.
        schema.append( "       <xs:sequence>" );                   
        schema.append( "         <xs:element name=\"forum-name\" type=\"xs:string\"/>" );          
        schema.append( "         <xs:element name=\"messages-displayed\" type=\"xs:boolean\"/>" );        
        schema.append( "         <xs:element name=\"forum-key\" type=\"xs:string\"/>" );        
        schema.append( "       </xs:sequence>" );
        schema.append( "     </xs:complexType>" );        
        
        schema.append("   </xs:element>");

    }
}
