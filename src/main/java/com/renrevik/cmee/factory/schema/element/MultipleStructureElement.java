package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents an node of template definition.  It will do it's best to represent it's children.  It will also create
 * the proper schema notation. 
 */
public class MultipleStructureElement extends SchemaElement {
    /**
     * itemElement is the multiple-structure-item child found last during construction; toSchema
     * takes the repeating element's name from its xml-mapping.
     */
    Element itemElement = null;
    SchemaElement[] childElements = null;
    Category  log = Category.getInstance(MultipleStructureElement.class.getName()); 
    
    /**
     * This constructor takes a node and stores it at an object that knows how to convert itself in an XML Schema and
     * all of its children too. 
     * @param n
     * @throws Exception
     */
    public MultipleStructureElement(Node n) throws Exception {
        super();
        setElementName( getEndOfXmlMapping(n) );
        List childElements = new ArrayList();

        NodeList elements = n.getChildNodes();
        
        //Collect the element children of the item element.
        ArrayList elementsArrayList = new ArrayList();
        // Only multiple-structure-item children count as items. If several are present, all their
        // element children are merged into one list and itemElement ends up as the last one.
        for(int j=0;j<elements.getLength();j++){
            Node node = elements.item(j);
                if(node instanceof Element){
                    getXmlMapping((Element)node);
                    if (!isItemElement(n, (Element)node)) continue;
                    
                    itemElement = (Element)node;
                    NodeList elements2 = node.getChildNodes();
                    
                    for(int jj=0;jj<elements2.getLength();jj++){
                        Node node2 = elements2.item(jj);
                        if(node2 instanceof Element)
                            elementsArrayList.add(node2);
                    }
            }
        }
        
        //Turn the list of children nodes into an array of schema elements. 
        for(int j=0; j< elementsArrayList.size(); j++)
        {
            Node elementNode2 = (Node)elementsArrayList.get(j);
            // Each grandchild goes through the shared factory, so an unknown node type makes this
            // constructor throw. Null results, such as mandatory-data entries, are dropped.
            SchemaElement myElement = getSchemaElement(elementNode2);
            if (myElement != null)
                childElements.add(myElement);
        }
        
        //Convert the Array List into the array of children nodes. 
        SchemaElement[] children = new SchemaElement[childElements.size()];
        childElements.toArray( children );
        
        setChildElements( children );        

    }
    
    
    
    
    
    
    /**
     * This method will convert this node into it's schema notation. 
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) throws Exception {
        schema.append( "   <xs:element name=\"" + getElementName() + "\">\n" );
        //      default complexType
        schema.append( "     <xs:complexType>\n" );            
        schema.append( "       <xs:sequence>\n" );
        
        if (getXmlMapping(itemElement) != null)
        {
            // Wrap the children in a repeating item element.
            schema.append( "         <xs:element name=\"" + getEndOfXmlMapping(itemElement) + "\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n" );
                schema.append( "           <xs:complexType>\n" );
                SchemaElement[] children = getChildElements();
                if (children.length == 0)
                {
                    // An item without children gets an empty sequence.
                    schema.append( "             <xs:sequence/>\n" );
                } else
                {
                    // xs:all lets each child element appear at most once, in any order.
                    schema.append( "             <xs:all>\n" );
                    for (int j = 0; j < children.length; j++)
                    {
                        // Children write their declarations straight into the same buffer, so they
                        // must be emitted between the opening and closing xs:all.
                        children[j].toSchema( pConn, schema );
                    }
                    schema.append( "             </xs:all>\n" );
                }
                schema.append( "           </xs:complexType>\n" );
            schema.append( "         </xs:element>\n" );
        }
        schema.append( "       </xs:sequence>\n" );
        schema.append( "     </xs:complexType>\n" );
        schema.append("   </xs:element>\n");
    }
    

    
    
    
    
    
    
    public SchemaElement[] getChildElements() {
        return childElements;
    }
    public void setChildElements(SchemaElement[] childElements) {
        this.childElements = childElements;
    }








    
    
    /*
     * Detect whether the childNode is in fact the element with child nodes defining a new item. 
     */
    private boolean isItemElement(Node n, Element element)
    {
        boolean lRet = false;
        String childName = element.getNodeName();
        String childMapping = getXmlMapping(element);

        log.debug( "Child name='" + childName + "' xmlmapping='" + childMapping + "' | Node name='" + n.getNodeName() + "' getEndOfXmlMapping(n)='" + getEndOfXmlMapping(n) + "'" );
        // These checks only log. The return value depends on the node name alone, compared
        // case-insensitively.
        if ((childMapping != null && childMapping.equals(getEndOfXmlMapping(n)) && (!childName.equalsIgnoreCase("multiple-structure-item")))) {
            log.warn("XML-Mapping matches, but child is not a 'multiple-structure-item'.  Unexpected child node name is '" + childName + "'.");
        } else if (((childMapping == null || !childMapping.equals(getEndOfXmlMapping(n))) && (childName.equalsIgnoreCase("multiple-structure-item") ))) {
        }
        
        
        if (childName.equalsIgnoreCase("multiple-structure-item")) {
            // A second item node is accepted with a warning rather than rejected.
            if (itemElement != null )
            {
                log.warn("More than one 'multiple-structure-item' node was found for node '" + getElementName() + "'.  Unsure if this is valid?");
            }
            lRet = true;
        }

        return lRet;
    }










}
