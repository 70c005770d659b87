package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.cmee.factory.schema.element.utils.AcceptableValueListSimpleType;
import com.renrevik.db.DBconnection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultipleValueListElement extends SchemaElement {
    SchemaElement[] childElements = null;    
    AcceptableValueListSimpleType avl = null;
    /**
     * This XML Schema element build's upon the SchemaElement based class.  It represents a PSI node
     * @param n (node within the PSI template)
     * @throws Exception 
     */
    public MultipleValueListElement(Node n) throws Exception {
        super();
        setElementName( getEndOfXmlMapping(n) );
        List childElements = new ArrayList();
        NodeList elements = n.getChildNodes();
        
        // Every element child goes through the shared factory, so an unknown node type makes this
        // constructor throw.
        for(int j=0;j<elements.getLength();j++)
        {
            Node node = elements.item(j);
            if(node instanceof Element){
                SchemaElement myElement = getSchemaElement(node);
                if (myElement != null)
                    childElements.add(myElement);
            }
        }
        SchemaElement[] children = new SchemaElement[childElements.size()];
        childElements.toArray( children );
        setChildElements( children );
        
        // Built after the children so toSchema can pass its type name to each of them.
        avl = new AcceptableValueListSimpleType( n, getAcceptableValueFactory() );
    }
    
    /**
     * This method will convert this node into it's schema notation. 
     * @throws Exception 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) throws Exception {
        // The acceptable-value type is appended before the opening tag, so its text sits outside
        // this element's declaration rather than inside it.
        avl.toSchema( pConn, schema );
        
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        schema.append( "     <xs:complexType>\n" );
        // Allows any number of children, in any order, including none.
        schema.append( "       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
        SchemaElement[] child = getChildElements();
        for(int j=0;j<child.length;j++)
        {
            //create a specific simple type for this choice if they have an acceptable value list.
            if (avl.foundAcceptableValueList())
            {
                //set the name of the simple type.
                child[j].setAcceptableValueListName( avl.getName() );
            }
            // The list name is set before the child writes itself, so it is in place when the
            // child's toSchema runs.
            child[j].toSchema( pConn, schema );
        }
        schema.append( "       </xs:choice>\n" );
        // An instance may carry an optional id attribute of type xs:long.
        schema.append( "       <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append("   </xs:element>\n");
    }
    
    
    
    public SchemaElement[] getChildElements() {
        return childElements;
    }
    public void setChildElements(SchemaElement[] childElements) {
        this.childElements = childElements;
    }
}
