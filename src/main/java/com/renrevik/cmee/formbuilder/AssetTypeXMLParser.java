package com.renrevik.cmee.formbuilder;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.asset.AssetType;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AssetTypeXMLParser{
	
	private FormTab[] formtabs = new FormTab[0];
	private AssetType assetType;

	
	public AssetTypeXMLParser(AssetType assetType) throws Exception{
		this(assetType,true);
	}
	
	/**
	 * With load false the parser keeps an empty tab array until setFormTabs is called.
	 */
	public AssetTypeXMLParser(AssetType assetType, boolean load) throws Exception{
		this.assetType = assetType;
		if (load)
			load( assetType );
	}
	
	
	/**
	 * Parses the assetType editor xml and instantiates all of the form tabs, and their associated FormElements.
	 * @param a
	 * @throws Exception
	 */
	private void load( AssetType a ) throws Exception{
		DOMParser parser = new DOMParser();
		XQLHelper.setIncludeIgnorableWhitespace( parser, false );
		// do not resolve external entities or DTDs
		parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		// Turning off the entity features alone does not stop Xerces from fetching an external DTD
		// subset named in a DOCTYPE. This flag stops that too.
		parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		
		if (a.getEditorXML() != null){
	
			InputSource in = new InputSource( new StringReader( a.getEditorXML() ) );
			parser.parse( in );
			Document doc = parser.getDocument();
			
			Element root = doc.getDocumentElement();
			
			//Locates the tabs node that is a direct child of the root
            Node tabs = null;
            // getElementsByTagName searches all descendants, so the parent check picks the tabs
            // node directly under the root, not nested ones.
            for( int i=0; i<root.getElementsByTagName("tabs").getLength(); i++ ) {
                if( root.getElementsByTagName("tabs").item(i).getParentNode().equals(root)) {
        	        tabs = root.getElementsByTagName("tabs").item(i);
        	        break;
        	    }
            }
            
			NodeList tabList = tabs.getChildNodes();
            
            //Grab tab nodes only
            ArrayList tabArrayList = new ArrayList();
            for (int i=  0;i< tabList.getLength();i++){
                // In DOM only element nodes have an attribute map, so this skips whitespace, text
                // and comment nodes.
                if (tabList.item(i).getAttributes() != null)
                    tabArrayList.add(tabList.item(i));
            }
            
			formtabs = new FormTab[tabArrayList.size()];
                        
			//Reads in each tab
			for (int i=0; i<tabArrayList.size();i++){
			    formtabs[i] = new FormTab();
                Node tabNode = (Node)tabArrayList.get(i);
				// Every tab needs a name attribute and an id attribute. The id must parse as a
				// long, or loading stops with an exception.
				formtabs[i].setName(tabNode.getAttributes().getNamedItem("name").getNodeValue());	
				formtabs[i].setID(Long.parseLong(tabNode.getAttributes().getNamedItem("id").getNodeValue()));	

				
				NodeList elements = tabNode.getChildNodes();				
			
				//For each tab, this instantiates it's form elements							
				for (int j=0;j<elements.getLength();j++){
					if (elements.item(j) instanceof Element)
					{
						Element elementNode = (Element)elements.item(j);						
						String nodeName = elementNode.getNodeName();
						
						// Unknown element names and elements that fail to build come back as null
						// and are left out of the tab.
						FormElement formElement = FormElementFactory.getFormElement(elementNode);
						if (formElement != null)
							formtabs[i].addFormElement(formElement);
					}
				}
			}
		}
		
		
	}
	
	/**
	 * A reference to the Asset Type object.
	 * @return AssetType
	 */
	public AssetType getAssetType(){
		return assetType;
	}


	public FormTab[] getFormTabs() {
		return formtabs;
	}
	
	public void setFormTabs(FormTab[] f){
		this.formtabs = f;
	}
}
