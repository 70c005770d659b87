package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * One item of a multiple-value-list: text with an optional id. Its parent list sets the
 * acceptable value type the text must match, if the list has one.
 */
public class MultipleValueListItemElement extends SchemaElement {

    public MultipleValueListItemElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        String base = hasAcceptableValueList() ? getAcceptableValueListName() : "xs:string";
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:simpleContent>\n" );
        schema.append( "         <xs:extension base=\"" + base + "\">\n" );
        schema.append( "           <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>\n" );
        schema.append( "         </xs:extension>\n" );
        schema.append( "       </xs:simpleContent>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
