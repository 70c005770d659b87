package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.cmee.factory.schema.element.utils.AcceptableValueListSimpleType;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * A single-value-list field: the chosen value as text with the id of that value (0 when nothing
 * is chosen). With an acceptable-values-id the text must be one of the list's values.
 */
public class SingleValueListElement extends SchemaElement {
    AcceptableValueListSimpleType avl = null;

    public SingleValueListElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
        avl = new AcceptableValueListSimpleType( n, getAcceptableValueFactory() );
    }

    /**
     * This method will convert this node into it's schema notation. 
     * @throws Exception 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) throws Exception {
        String base = "xs:string";
        if (avl.foundAcceptableValueList())
        {
            // Registers the list's global simple type once and derives the value from it.
            avl.toSchema( pConn, schema );
            base = avl.getName();
        }
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:simpleContent>\n" );
        schema.append( "         <xs:extension base=\"" + base + "\">\n" );
        schema.append( "           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n" );
        schema.append( "         </xs:extension>\n" );
        schema.append( "       </xs:simpleContent>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
