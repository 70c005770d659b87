/*
 * Holds the editor and viewer layouts of one asset type, keyed by LAYOUT_EDITOR and LAYOUT_VIEWER,
 * and forwards each lookup to the layout picked by pType. The AssetType constructor parses both
 * XML strings of the type into layout objects. Any pType other than the two keys finds no layout,
 * so getLayout returns null and the other lookups throw.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class AssetTypeMetaData
{
	public static final String LAYOUT_EDITOR = "EDITOR";
	public static final String LAYOUT_VIEWER = "VIEWER";
	Map mLayouts = new HashMap();

	/**
	 * Leaves the layout map empty, so every lookup finds no layout until entries are put into
	 * mLayouts.
	 */
	public AssetTypeMetaData()
	{
	
	}

	public AssetTypeMetaData(AssetType pAssetType)
	{
		AssetTypeLayout lEditor = new EditorLayout( pAssetType.getEditorXML() );
		AssetTypeLayout lViewer = new ViewerLayout( pAssetType.getViewerXML() );
		
		mLayouts.put(LAYOUT_EDITOR, lEditor);
		mLayouts.put(LAYOUT_VIEWER, lViewer);
	}
	
	public AssetTypeLayout getLayout(String pType)
	{
		return (AssetTypeLayout)mLayouts.get(pType);
	}

	public Document getRootDoc(String pType)
	{
		AssetTypeLayout lLayout = (AssetTypeLayout)mLayouts.get(pType);
		return lLayout.getRootDoc();
	}

	public boolean tabExists(String pType, String pTabName)
	{
		//determine which layout
		//check in the layout map
		AssetTypeLayout lLayout = (AssetTypeLayout)mLayouts.get(pType);
		return lLayout.tabExists(pTabName);
	}
	
	//from the layout, get the map of elements
	public Map getElements(String pType)
	{
		AssetTypeLayout lLayout = (AssetTypeLayout)mLayouts.get(pType);
		return lLayout.getElements();
	}

	public String getTabForElement(String pType, String pElementName)
	{
		AssetTypeLayout lLayout = (AssetTypeLayout)mLayouts.get(pType);
		return lLayout.getTabForElement(pElementName);
	}
	
	public Map getTabs(String pType)
	{
		return ((AssetTypeLayout)mLayouts.get(pType)).getTabs();
	}

	public Set getTabNames(String pType)
	{
		return ((AssetTypeLayout)mLayouts.get(pType)).getTabs().keySet();
	}	

	public Element getElement(String pType, String pXMLMapping)
	{
		AssetTypeLayout lLayout = (AssetTypeLayout)mLayouts.get(pType);
		// Searches the whole layout document for an element whose xml-mapping attribute equals
		// pXMLMapping, whichever tab holds it.
		return XmlUtil.findXPathExpr(lLayout.getRootDoc(), "//*[@xml-mapping='" + pXMLMapping + "']");
	}	
}
