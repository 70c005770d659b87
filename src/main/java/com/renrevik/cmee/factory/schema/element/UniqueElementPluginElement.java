package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

/**
 * The unique element of an asset. Unlike the other plugins it lives in mandatory-data, where the
 * asset writes it as text with the id of its stored value.
 */
public class UniqueElementPluginElement extends SchemaElement {
    public UniqueElementPluginElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
    }

    public String getAssetChildNode() {
        return AssetSchema.ASSETNODE_RELATIONALDATA;
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        // mandatory-data is an xs:all, so the element may occur once at most; an asset without a
        // unique value leaves it out.
        schema.append( "   <xs:element name=\"" + getElementName() + "\" minOccurs=\"0\">\n" );
        schema.append( "     <xs:complexType>\n" );
        schema.append( "       <xs:simpleContent>\n" );
        schema.append( "         <xs:extension base=\"xs:string\">\n" );
        schema.append( "           <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>\n" );
        schema.append( "         </xs:extension>\n" );
        schema.append( "       </xs:simpleContent>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
