package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.db.DBconnection;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Merges the editor and viewer layouts of a new asset type into an existing one, and records which
 * xml mappings were added and which were ignored.
 */
public class AssetTypeMergeUtil
{
    private static Category log = Category.getInstance( AssetTypeMergeUtil.class );

	/**
	 * These lists keep growing across calls on the same instance. Nothing in this class clears
	 * them.
	 */
	public List mAddedMappings = new ArrayList();
	public List mIgnoredMappings = new ArrayList();
	
	/**
	 * Partition the fields into those to be added, those to be ignored and those already present;
	 * returns the fields in the new map but not the old map - fields to be added
	 */
	protected List getMissingFields(AssetTypeMetaData pNewMetadata, AssetTypeMetaData pExistingMetadata,
				String pType)
	{
		List lInsertList = new ArrayList(), 
			 lDeleteList = new ArrayList(), 
			 lUpdateList = new ArrayList();

		partition( pNewMetadata.getElements(pType).keySet(), pExistingMetadata.getElements(pType).keySet(), 
					lInsertList, 
					lDeleteList, 
					lUpdateList);
			
		mAddedMappings.addAll(lInsertList);
		mIgnoredMappings.addAll(lDeleteList);
		mIgnoredMappings.addAll(lUpdateList);
			
		return lInsertList;
	}

	/**
	 * Tabs are matched by name, ignoring case. With no match this returns the last child examined,
	 * or null when pGroupName has no children. processView creates a missing tab before it calls
	 * this.
	 */
	protected Element getTab(Element pTabs, String pTabName, String pGroupName)
	{
		Element lCurTab = null;

		List lTabList = pTabs.getChildren( pGroupName);
		for(int j = 0; j < lTabList.size(); j++)
		{
			lCurTab = (Element)lTabList.get(j);
			String lTabName = lCurTab.getAttributeValue("name");
        	if(lTabName.equalsIgnoreCase(pTabName))
        	{
        		break;
        	}
      	}
      	return lCurTab;
	}
	
	/**
	 * The ID arrays are sorted in place, so only the lowest IDs are compared first. An empty array
	 * throws here.
	 */
	public AssetType merge(AssetType pNewType, AssetType pTargetType) throws Exception
	{
		//check that they're not completely different
		
		//archetype ids
		long[] lNewArchetypes = pNewType.getArcheTypeIDs();
		long[] lTargetArchetypes = pTargetType.getArcheTypeIDs();
		Arrays.sort(lNewArchetypes);
		Arrays.sort(lTargetArchetypes);

		// The lowest archetype must match. The second is compared only when both types have
		// exactly two.
		if(lNewArchetypes[0] != lTargetArchetypes[0])
		{
			throw new Exception("Archetype mismatch");
		}
		else if(lNewArchetypes.length == 2 && lTargetArchetypes.length == 2)
		{
			if(lNewArchetypes[1] != lTargetArchetypes[1])
			{
				throw new Exception("Archetype mismatch");
			}
		}
		else if(lNewArchetypes.length > lTargetArchetypes.length)
		{
			// For example, new {3, 7} and target {3} leave the target with {3, 7}.
			pTargetType.setArcheTypeIDs(lNewArchetypes);//set to new arch ids if there's an additional one
		}	
			
		AssetTypeMetaData lNewMetadata = new AssetTypeMetaData(pNewType);
		AssetTypeMetaData lExistingMetadata = new AssetTypeMetaData(pTargetType);
		
		//which ones does it have which now doesn't?
		//which ones does it not have, that now does?
		//which ones does it have that are still there?
		List lInsertList = new ArrayList(), 
			 lDeleteList = new ArrayList(), 
			 lUpdateList = new ArrayList();

		partition( lNewMetadata.getElements("EDITOR").keySet(), lExistingMetadata.getElements("EDITOR").keySet(), 
					lInsertList, 
					lDeleteList, 
					lUpdateList);

		// Each call changes the target's existing layout document in place. It also detaches the
		// moved elements from the new type's document.
		pTargetType.setEditorXML( processView(lNewMetadata, lExistingMetadata, "EDITOR"));
		pTargetType.setViewerXML(processView(lNewMetadata, lExistingMetadata, "VIEWER"));		
		
		return pTargetType;
	}
	
	/**
	 * Returns true at the first material that has no stored match for its xml mapping and asset
	 * type, or whose stored name differs. A null or empty list returns false. An exception is
	 * printed and gives true.
	 */
	public boolean requiredMaterialChanged(DBconnection pConn, List pRequiredMaterials)
	{
		boolean lFound = false;
		
		try
		{
			if(pRequiredMaterials != null)
			{
				for(int i = 0; i < pRequiredMaterials.size(); i++)
				{
					RequiredMaterial lMaterial = (RequiredMaterial)pRequiredMaterials.get(i);
					RequiredMaterial lExisting = RequiredMaterialFactory.getInstance().getRequiredMaterialByXmlMapping(
								pConn, 
								lMaterial.getXMLMapping(),
								lMaterial.getAssetTypeID());
					
					if(lExisting == null)
					{
						return true;
					}
					else if( !lExisting.getName().equals(lMaterial.getName() ) )
					{
						return true;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			lFound = true;
		}
		
		return lFound;
	}
	
	/**
	 * Adds fields that exist only in the new layout to the existing layout document, placed under
	 * their tab from the new layout. Missing tabs are created as needed. An exception is printed
	 * and rethrown, so no partly merged document is returned.
	 */
	protected String processView(AssetTypeMetaData lNewMetadata, AssetTypeMetaData lExistingMetadata, String pType) throws Exception
	{
		Document originalDoc = null;
		
		try
		{
			String groupsName = lExistingMetadata.getLayout(pType).getGroupsName();
			String groupName = lExistingMetadata.getLayout(pType).getGroupName();
		
			//get list of fields that are in the new editor but not the old editor
			List lMissingFields = getMissingFields(lNewMetadata, lExistingMetadata, pType);
		
			// The LinkedHashMap keeps the new layout's tab order, so created tabs are appended in
			// that order.
			Map lTabFieldmap = new LinkedHashMap();
			Iterator lAllNewTabs = lNewMetadata.getTabs(pType).keySet().iterator();
			while(lAllNewTabs.hasNext() )
			{
				String lTabName = (String)lAllNewTabs.next();
				lTabFieldmap.put(lTabName, new ArrayList() );
			}
						
			for(int i = 0; i < lMissingFields.size(); i++)
			{
				String lTabName = lNewMetadata.getTabForElement(pType, (String)lMissingFields.get(i) );
				List lFields = (List)lTabFieldmap.get(lTabName);
				lFields.add( lMissingFields.get(i) );
				lTabFieldmap.put(lTabName, lFields);
			}

			originalDoc = lExistingMetadata.getRootDoc(pType);
			Element lCmeeElement = originalDoc.getRootElement();
			Element lTabsElement = lCmeeElement.getChild(groupsName);

			//for each tab in list of new tab names
			Iterator it = lTabFieldmap.keySet().iterator();
			while(it.hasNext() )
			{
				String lTabName = (String)it.next();
				List lFieldsInTab = (List)lTabFieldmap.get(lTabName);
				
				// Tabs without new fields are skipped, so no empty tab is ever created.
				if(lFieldsInTab.size() == 0)
				{
					continue;
				}
				
				//does this tab exist?
				Element lMatchedTab = getTab(lTabsElement, lTabName, groupName);
				boolean lTabExists = lExistingMetadata.tabExists(pType, lTabName)
					|| (lMatchedTab != null && lTabName.equalsIgnoreCase(lMatchedTab.getAttributeValue("name")));
				boolean lNotDisplayed = lTabName.equals("not-displayed");
				if(lNotDisplayed && lCmeeElement.getChild("not-displayed") == null)
				{
					lCmeeElement.addContent(new Element("not-displayed"));
				}
				
				//if not, then create one
				if(!lTabExists && !lNotDisplayed)
				{
					log.debug("the " + lTabName + " " + groupName + " needs to be created" );
					Element newTab = new Element(groupName);

					AssetTypeLayout lLayout = lNewMetadata.getLayout(pType);
					String lQuote = lTabName.indexOf('\'') >= 0 ? "\"" : "'";
					Element lGroup = XmlUtil.findXPathExpr(lLayout.getRootDoc(),  "//" + lLayout.getGroupName() + "[@name=" + lQuote + lTabName + lQuote + "]"  );
					List lAttributes = lGroup.getAttributes();
					for ( int i = 0; i < lAttributes.size(); i++ )
					{
						Attribute lAttr = (Attribute)lAttributes.get(i);
						String lName = lAttr.getName();
						String lVal = lAttr.getValue();
						if(lName.equalsIgnoreCase("id"))
						{
							// The created tab copies every attribute of the new layout's tab
							// except its id, which is set to "0".
							lVal = "0";
						}
						newTab.setAttribute(lName, lVal);
					}
					lTabsElement.addContent(newTab);	
				}
				
				//add fields from tabFieldMap to the cur tab
				Element curTab = lNotDisplayed ? lCmeeElement.getChild("not-displayed") : getTab(lTabsElement, lTabName, groupName);
				
				//add each elment in the tab
				List lElementsInNewTab = new ArrayList( (Set)lNewMetadata.getTabs(pType).get(lTabName) );
				
				log.debug("adding fields to " + curTab.getAttributeValue("name") );
				Iterator lElementNamesInNewTab = lElementsInNewTab.iterator();
				while( lElementNamesInNewTab.hasNext() )
				{
					String lElementName = (String) lElementNamesInNewTab.next();

					Element lElement = null;
					
					lElement = lExistingMetadata.getElement(pType, lElementName);
					
					//skip elements the existing layout already has
					if(lElement != null  )
					{
						continue;
					}
					
					lElement = lNewMetadata.getElement(pType, lElementName);
					log.debug( "  field(" + lElement.getAttributeValue("display-name") + "): " + lElement.getAttributeValue("xml-mapping") );
					// A JDOM element can have only one parent, so it must leave the new document
					// before it can be added here.
					lElement.detach();
					curTab.addContent(lElement);
				}
				
				// Once moved, a not-displayed element is found by the existing-layout lookup.
				// Later tabs therefore skip it, and it is added only once.
				Element notDisplayedTab = lCmeeElement.getChild("not-displayed");

				if(notDisplayedTab != null && lNewMetadata.getTabs(pType).get("not-displayed") != null)
				{
					lElementsInNewTab = new ArrayList( (Set)lNewMetadata.getTabs(pType).get("not-displayed") );
					
					log.debug("adding fields to " + curTab.getAttributeValue("name") );
					lElementNamesInNewTab = lElementsInNewTab.iterator();
					while( lElementNamesInNewTab.hasNext() )
					{
						String lElementName = (String) lElementNamesInNewTab.next();
	
						Element lElement = null;
						
						lElement = lExistingMetadata.getElement(pType, lElementName);
						
						//skip elements the existing layout already has
						if(lElement != null  )
						{
							continue;
						}
						
						lElement = lNewMetadata.getElement(pType, lElementName);
						log.debug( "  field(" + lElement.getAttributeValue("display-name") + "): " + lElement.getAttributeValue("xml-mapping") );
						lElement.detach();
						notDisplayedTab.addContent(lElement);
					}
				}
			}
			
			log.debug( XmlUtil.createXmlString(originalDoc) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		return XmlUtil.createXmlString(originalDoc);
	}
	
	/**
	 * splits the entries into those only in the old set (delete), those in both (update)
	 * and those only in the new set (insert)
	 */
    protected void partition( Set newList, Set oldList,
                                List insertList, List deleteList, List updateList )
    {
        insertList.clear();
        deleteList.clear();
        updateList.clear();

        // build up list of files to delete
        Iterator oldItr = oldList.iterator();
        while ( oldItr.hasNext() )
        {
            Object thisFile = oldItr.next();
            if ( newList.contains(thisFile) )
                continue;

            deleteList.add ( thisFile );
        }
        // build up list of files that will be inserted or updated
        Iterator newItr = newList.iterator();
        while ( newItr.hasNext() )
        {
            Object thisFile = newItr.next();
            if ( oldList.contains(thisFile) )
            {
                updateList.add( thisFile );
            }
            else
            {
                insertList.add( thisFile );
            }
        }
    }
}
