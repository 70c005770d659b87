package com.renrevik.cmee.factory;

import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * AssetTypeLayout parses XML configurations into Element objects and manages them by tabs.
 * 
 */
abstract class AssetTypeLayout 
{

	/**
	 * Maps a tab name to the Set of xml-mapping names filed under it.
	 */
	protected Map mTabs;
	/**
	 * Maps an xml-mapping to the List of every field element that uses it, because one mapping can
	 * occur in several tabs.
	 */
	protected Map mElements;
	/**
	 * Maps an xml-mapping to a single tab. If a mapping occurs in several tabs, the last one read
	 * wins.
	 */
	protected Map mElementsXtabs;
	
	public Document mRootDoc = null;
											
	/**
	 * The maps stay null until init is called.
	 */
	public AssetTypeLayout( ) 
	{		                
	}

	public AssetTypeLayout( String pXML )
	{                           	
		init( pXML );
	}
	
	/**
	 * returns the XML
	 * @return Document
	 */
	public Document getRootDoc() 
	{
		return mRootDoc;
	}
	

	/**
	 * sets the XML
	 * @param pRoot
	 */
	public void setRootDoc(Document pRoot) 
	{
		mRootDoc = pRoot;
	}
	
	
	/**
	 * when looking to add template properties, this method relates the elements to their
	 * respective tab
	 * @param pElementName
	 * @param pTabName
	 */
	protected void addElementToTab( String pElementName, String pTabName ) 
	{
		Set lElements = null;

        if (!mTabs.containsKey( pTabName ))
        {
        	mTabs.put( pTabName, new HashSet() );
        }
        lElements = (Set)mTabs.get( pTabName );
        lElements.add( pElementName );
        mTabs.put( pTabName, lElements );
        mElementsXtabs.put( pElementName, pTabName );
	}


	protected abstract String getGroupsName();
	protected abstract String getGroupName();


	/**
	 * init - Load properties into Maps for easier access.
	 * @param pXML
	 */
	public void init( String pXML )
	{
		// Every call resets all three maps, so the previous layout is dropped. The linked maps
		// keep document order for tabs and elements.
		mElements = new LinkedHashMap();
		mElementsXtabs = new HashMap();
		mTabs = new LinkedHashMap();
		
		setRootDoc(XmlUtil.createDocument(pXML));
		
		try
	    {
			// If the groups element is missing, a NullPointerException is thrown here and
			// swallowed below. Any failure leaves only what was loaded before it.
			Element lCmeeElement = getRootDoc().getRootElement(); 
			Element lTabsElement = lCmeeElement.getChild( getGroupsName() );
		
			List lTabList = lTabsElement.getChildren( getGroupName() );
			for( int j = 0; j < lTabList.size(); j++ )
			{
				Element tab = (Element)lTabList.get(j);
				String lTabName = tab.getAttributeValue( "name" );
			
				List lElements = tab.getChildren();
				for( int k = 0; k < lElements.size(); k++ )
				{
					Element lField  = (Element)lElements.get(k);
				
					// A field without an xml-mapping attribute is filed under a null key.
					String lXMLMapping = lField.getAttributeValue( "xml-mapping" );
					if( !mElements.containsKey( lXMLMapping ) )
					{
						mElements.put( lXMLMapping, new ArrayList() );
					}
					List list = (ArrayList)mElements.get( lXMLMapping );
					list.add( lField );
					mElements.put( lXMLMapping, list );

					addElementToTab( lXMLMapping, lTabName );
				}
			}
			
			Element lNotDisplayedElements = lCmeeElement.getChild( "not-displayed" );
			if( lNotDisplayedElements != null )
			{
				List lElements = lNotDisplayedElements.getChildren();
				for( int k = 0; k < lElements.size(); k++ )
				{
					Element lField  = (Element)lElements.get(k);
				
					String lXMLMapping = lField.getAttributeValue( "xml-mapping" );
					if( !mElements.containsKey( lXMLMapping ) )
					{
						mElements.put( lXMLMapping, new ArrayList() );
					}
					List list = (ArrayList)mElements.get( lXMLMapping );
					list.add( lField );
					mElements.put( lXMLMapping, list );

					// Hidden fields are filed under a pseudo-tab, so tabExists("not-displayed") is
					// true whenever that section exists.
					addElementToTab( lXMLMapping, "not-displayed" );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * getElements - Return all elements
	 * @return Map
	 */
	public Map getElements( ) 
	{
		// Returns the live map, not a copy, so changes made by a caller alter this layout.
		return mElements;
	}

	
	/**
	 * tabExists - whether a tab with the given name is known
	 * @param pTabName
	 * @return
	 */
	public boolean tabExists( String pTabName )
	{
		return mTabs.containsKey( pTabName );
	}
	
	
	public String getTabForElement( String lElement )
	{
		return (String)mElementsXtabs.get( lElement );
	}
	
	
	/**	getTabs
	 * @return Map
	 */
	public Map getTabs()
	{
		return mTabs;
	}
	
}//--EOF AssetTypeLayout
