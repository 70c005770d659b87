package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A multiple-value field: any number of items, each a text limited by the item's max-length
 * (multiple-value-item) or a number in the item's range (multiple-value-numeric-item).
 */
public class MultipleValueElement extends SchemaElement {
    SchemaElement[] childElements = null;

    /**
     * The items are not editor fields of their own, so they are built here rather than through
     * getSchemaElement; each must carry the attributes its single-value counterpart reads.
     * @param n (node within the PSI template)
     */
    public MultipleValueElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
        List children = new ArrayList();
        NodeList elements = n.getChildNodes();
        for(int j=0;j<elements.getLength();j++)
        {
            Node node = elements.item(j);
            if(node instanceof Element){
                if (node.getNodeName().equals("multiple-value-numeric-item"))
                    children.add(new SingleValueNumericElement(node));
                else
                    children.add(new SingleValueElement(node));
            }
        }
        childElements = (SchemaElement[]) children.toArray(new SchemaElement[children.size()]);
    }

    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) throws Exception {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        // Any number of items, including none.
        schema.append( "       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
        for(int j=0;j<childElements.length;j++)
        {
            childElements[j].toSchema( pConn, schema );
        }
        schema.append( "       </xs:choice>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
