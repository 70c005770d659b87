package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A multiple-structure-item met on its own (MultipleStructureElement writes the items it holds
 * itself): one element whose children are the item's fields, each once, in any order.
 */
public class MultipleStructureItemElement extends SchemaElement {
    SchemaElement[] childElements = null;

    public MultipleStructureItemElement(Node n) throws Exception {
        super();
        setElementName( getEndOfXmlMapping(n) );
        List children = new ArrayList();
        NodeList elements = n.getChildNodes();
        for(int j=0;j<elements.getLength();j++)
        {
            Node node = elements.item(j);
            if(node instanceof Element){
                // Unknown node types make getSchemaElement throw; mandatory-data fields give null.
                SchemaElement myElement = getSchemaElement(node);
                if (myElement != null)
                    children.add(myElement);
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
        if (childElements.length == 0)
        {
            schema.append( "       <xs:sequence/>\n" );
        } else
        {
            schema.append( "       <xs:all>\n" );
            for (int j = 0; j < childElements.length; j++)
            {
                childElements[j].toSchema( pConn, schema );
            }
            schema.append( "       </xs:all>\n" );
        }
        schema.append( "     </xs:complexType>\n" );
        schema.append( "   </xs:element>\n" );
    }
}
