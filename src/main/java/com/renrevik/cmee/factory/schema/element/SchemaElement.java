package com.renrevik.cmee.factory.schema.element;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.factory.IAcceptableValueFactory;
import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every schema element built from a definition node. Subclasses take their name from the
 * tail of the node's xml-mapping and append their own XSD text to the shared AssetSchema buffer.
 */
public abstract class SchemaElement {

    protected String elementName = null;
    
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    public String getElementName() {
        return elementName;
    }

    /**
     * A parent list element sets this before the child's toSchema runs; null means no acceptable
     * value list applies.
     */
    private String AcceptableValueListName = null;
    public void setAcceptableValueListName(String name) {
        AcceptableValueListName = name;
    }
    public String getAcceptableValueListName() {
        return AcceptableValueListName;
    }
    public boolean hasAcceptableValueList() {
        return AcceptableValueListName != null;
    }

    

    
    /**
     * This will return the xsd element notation for the element it is called from.  This is an abstract method
     * which will need to be overriden for each element. 
     * @param pConn
     * @param schema
     * @throws NumberFormatException
     * @throws Exception
     */
    public abstract void toSchema(DBconnection pConn, AssetSchema schema) throws NumberFormatException, Exception;

    
    
    
    /**
     * This is the starting method called at a static level to get a set of schema elements 
     * that represent the asset type's schema
     * @param editorXML
     * @return
     * @throws Exception
     */
    public static SchemaElement[] getSchemaElements(String editorXML)
    throws Exception
    {
       
        // The document root must have a child named tabs, and only the first such child is read.
        XQLTool xqlTool = new XQLTool();
        xqlTool.setXML(editorXML);
        Document doc = xqlTool.getDocument();
        Element root = doc.getDocumentElement();
        Node tabs = null;
        for(int i=0; i<root.getChildNodes().getLength(); i++){
            if(root.getChildNodes().item(i).getNodeName().equals("tabs")){
                tabs = root.getChildNodes().item(i);
                break;
            }
        }
        
        NodeList tabList = tabs.getChildNodes();
        ArrayList tabArrayList = new ArrayList(); 
        for(int i=0; i<tabList.getLength(); i++){
            // DOM returns null attributes for text, comment and other non-element nodes, so this
            // keeps only the tab elements.
            if(tabList.item(i).getAttributes() != null){
                tabArrayList.add(tabList.item(i));
            }
        }
        
        List schemaElements = new ArrayList();
        for(int i=0; i<tabArrayList.size(); i++)
        {
            Node tabNode = (Node)tabArrayList.get(i);
            NodeList elements = tabNode.getChildNodes();
            ArrayList elementsArrayList = new ArrayList();
            for(int j=0;j<elements.getLength();j++){
                    if(elements.item(j) instanceof Element){
                    elementsArrayList.add(elements.item(j));
                }
            }
            // Result order follows tab order, then document order within each tab. Null results
            // from the factory are left out.
            for(int j=0; j<elementsArrayList.size(); j++)
            {
                Node elementNode = (Node)elementsArrayList.get(j);
                SchemaElement myElement = getSchemaElement( elementNode );
                if (myElement != null)
                    schemaElements.add(myElement);
            }
        }
        SchemaElement[] elements = new SchemaElement[schemaElements.size()];
        schemaElements.toArray(elements);
        
        return elements;
    }
    
    
    
    /**
     * Based upon the node name of each DOM definition node in the PSI, this static
     * method will delegate creation of the correct schema element
     * @param elementNode
     * @return
     * @throws Exception
     */
    protected static SchemaElement getSchemaElement( Node elementNode )
    throws Exception
    {
        SchemaElement se = null;
        String elementType = elementNode.getNodeName();

        // Every definition node must carry an xml-mapping attribute.
        String myXmlMapping = elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();
        // A mapping containing mandatory-data skips the regular types. Plugins go to the
        // relational lookup, and everything else yields null and is left out of the schema.
        if (myXmlMapping.indexOf("mandatory-data") >= 0)
        {
            if( elementType.equals("plugin") ) {
                return getRelationalPluginSchemaElement( elementNode );
            }
            return null;
        }
        
        
        if( elementType.equals("single-value") ) {
            se = (SchemaElement) new SingleValueElement( elementNode );   
        } else if( elementType.equals("single-value-numeric") ) {
            se = (SchemaElement) new SingleValueNumericElement( elementNode );   
        } else if( elementType.equals("single-value-date") ) {
            se = (SchemaElement) new SingleValueDateElement( elementNode );
        } else if( elementType.equals("single-value-boolean") ) {
            se = (SchemaElement) new SingleValueBooleanElement( elementNode );
        } else if( elementType.equals("single-value-list") ) {
            se = (SchemaElement) new SingleValueListElement( elementNode );
        } else if( elementType.equals("url") ) {
            se = (SchemaElement) new UrlElement( elementNode );
        } else if( elementType.equals("multiple-value") ) {
            se = (SchemaElement) new MultipleValueElement( elementNode );                                                   
        } else if( elementType.equals("multiple-value-list") ) {
            se = (SchemaElement) new MultipleValueListElement( elementNode );                                                   
        } else if( elementType.equals("multiple-value-list-item") ) {
            se = (SchemaElement) new MultipleValueListItemElement( elementNode );                                                   
        } else if( elementType.equals("multiple-structure") ) {
            se = (SchemaElement) new MultipleStructureElement( elementNode );                                                   
        } else if( elementType.equals("multiple-structure-item") ) {
            se = (SchemaElement) new MultipleStructureItemElement( elementNode );                                                   
        } else if( elementType.equals("plugin") ) {
            // Plugins return directly, because the classname attribute, not the node name, selects
            // their element type.
            return getPluginSchemaElement( elementNode );                                                   
        } else if( elementType.equals("xslt-cm-value") ) {
            se = (SchemaElement) new XSLTCMFViewerElement( elementNode );                                                   
        } else {
            // An unrecognised node type is logged and then aborts the whole build with an
            // exception.
            String error = "AssetSchema.getSchemaElement does not understand the element \"" + elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue() + "\" " +
                            "of type \"" + elementType + "\".  It has been omitted from the the schema.\n";                                                   
            DebugLog.getInstance().log( error );
            throw new Exception( error );
        }
        
        return se;
    }
    
    
    
    /**
     * Based upon the "classname" attribute present on a DOM definition node of type plugin, this method will delegate
     * the create of the appropriate schema element
     * @param elementNode
     * @return
     * @throws Exception
     */
    private static SchemaElement getPluginSchemaElement( Node elementNode ) 
    throws Exception
    {
        SchemaElement se = null;
        
        // Plugin nodes must carry a classname attribute. The match is exact and case-sensitive,
        // and an unknown class aborts the build.
        String myClassName = elementNode.getAttributes().getNamedItem("classname").getNodeValue();            
        if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.RequirementListPlugin") ) {
            se = new RequirementListPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.RASFilePlugin") ) {
            se = new RASFilePluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.UDDIPlugin") ) {
            se = new UDDIPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.RequiredDocumentPlugin") ) {
            se = new RequiredDocumentPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.AddJarIntrospectionPlugin") ) {
            se = new AddJarIntrospectionPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.UDDIRegistryPlugin") ) {
            se = new UDDIRegistryPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.XMLTranslationPlugin") ) {
            se = new AddJarIntrospectionPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.ForumPlugin") ) {
            se = new ForumPluginElement( elementNode );           
        } else if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.WSDLIntrospectionPlugin") ) {
            se = new WSDLIntrospectionPluginElement( elementNode );           
        } else {
            String error = "AssetSchema.getPluginSchemaElement does not understand the plugin \"" + myClassName + "\".  It has been omitted from the the schema.\n";
            DebugLog.getInstance().log( error );
            throw new Exception( error );
        }
                
        return se;
    }
    
    
    
    /**
     * Based upon the "classname" attribute present on a mandatory-data DOM definition node of type plugin, this method
     * will delegate the create of the appropriate schema element, or return null if the plugin is not known
     * @param elementNode
     * @return
     * @throws Exception
     */
    private static SchemaElement getRelationalPluginSchemaElement( Node elementNode ) 
    throws Exception
    {
        SchemaElement se = null;
        
        // Only UniqueElementPlugin produces an element here. Any other class returns null, which
        // callers drop.
        String myClassName = elementNode.getAttributes().getNamedItem("classname").getNodeValue();            
        if( myClassName.equals("com.renrevik.cmee.enterprise.plugin.samples.UniqueElementPlugin") ) {
            se = new UniqueElementPluginElement( elementNode );           
        }
                
        return se;
    }



    
    
    
    
    
    
    
    /**
     * Returns the name of the asset child node that holds the custom data.
     * @return
     */
    public String getAssetChildNode() {
        // A fixed name that is the same for every element.
        return "custom-data";
    }
    
    

    
    /**
     * This will get the xml-mapping attribute of the node passed in, or an empty string if there is none
     * @param node
     * @return
     */
    public String getXmlMapping(Node node)
    {
        // Never returns null. A null node, absent attributes or a missing xml-mapping all yield
        // the empty string.
        String lRet = "";
        if ((node != null) && (node.getAttributes() != null) && (node.getAttributes().getNamedItem("xml-mapping") != null) && 
            (node.getAttributes().getNamedItem("xml-mapping").getNodeValue() != null))
        lRet = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
        return lRet;
    }
    
    
    
    
    
    
    /**
     * This will get everything after the last '/' and return uses as a reference as the name of the schema element
     * @param elementNode
     * @return
     */
    protected String getEndOfXmlMapping(Node elementNode){
        // The node must have an xml-mapping attribute. Example: "custom-data/contact/email" gives
        // "email". With no slash, lastIndexOf is -1, so the whole value is kept. A trailing slash
        // gives an empty name.
        String myXmlMapping2 = elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();
        return myXmlMapping2.substring( myXmlMapping2.lastIndexOf( "/" ) + 1 );
    }// end getEndOfXmlMapping
    
    
    
    
    /**
     * Static, so a mock applies to every element in the process until it is set back to null.
     */
    private static IAcceptableValueFactory mockacceptablevaluefactory = null;
    // Used for unit testing.
    public static void setMockAcceptableValueFactory(IAcceptableValueFactory fact)
    {
        mockacceptablevaluefactory = fact;
    }


    /**
     * Since getSchemaElements is a static function, these elements and any sub elements
     * should make use of this method to get the AcceptableValueFactory instance, as
     * it can check for a mock version.
     * @return AcceptableValueFactory
     */
    public IAcceptableValueFactory getAcceptableValueFactory()
    {
        // Checked on every call, so a mock set after elements are built still takes effect on
        // later calls.
        if (mockacceptablevaluefactory != null)
        {
            return mockacceptablevaluefactory;
        }
        else
            return AcceptableValueFactory.getInstance();
    }
    
}
