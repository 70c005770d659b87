package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.util.Results;
import com.oracle.entity.entityartifact.EntityArtifactRule;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AssetFactory implements IAssetFactory
    {
    /**
     * Used by validate to read the unique-element settings, so it must be assigned before validate
     * is called.
     */
    protected static SettingsBroker settingsBroker;
               
	/**
	 * Describes name, version and description changes between two assets. All three getters must
	 * return non-null on both assets. Changes are appended to pUpdateList, and the return value
	 * lists every entry in that list, including any it held before the call. For example, a new
	 * name "X" and version "2" gives "[Name=X, Version=2]". With no entries the result is "".
	 */
	public String diff(Asset oldasset, Asset newasset, List pUpdateList)
    {
        String lRet = "";
        
        if (oldasset.getName().compareTo(newasset.getName()) != 0)
        {
            String lChange = "Name=" + newasset.getName();
            pUpdateList.add(lChange);
        }
        if (oldasset.getVersion().compareTo(newasset.getVersion()) != 0)
        {
            String lChange = "Version=" + newasset.getVersion();
            pUpdateList.add(lChange);
        }
        if (oldasset.getDescription().compareTo(newasset.getDescription()) != 0)
        {
            String lChange = "Description modified";
            pUpdateList.add(lChange);
        }
        
        for (int i=0; i<pUpdateList.size(); i++)
        {
            lRet += pUpdateList.get(i) + ", ";
        }
        if (lRet.length() > 0)
        {
            lRet = lRet.substring(0,lRet.length() - 2);  //chop off the ', ' at the end
            lRet = "[" + lRet + "]";  //bracket on either side
        }
        return lRet;
    }
	
	public Results validate( DBconnection pConn, Object pObjectToValidate, boolean pStrict )
	{
		return validate(pConn, pObjectToValidate, null, pStrict);
	}
	
	/**
	 * Collects every problem into one Results instead of stopping at the first one. Exceptions are
	 * caught and reported as an error, so this method does not throw.
	 */
	public Results validate( DBconnection pConn, Object pObjectToValidate, AssetType pAssetType, boolean pStrict )
	{
		Results lResults = new Results();
		
		DBcursorEx cursor = null;
		DBcursorEx lActiveStatusCursor = null;
		try 
		{
		   	if (!(pObjectToValidate instanceof Asset))
		   	{
    			lResults.addError("Object", "Not instance of Asset");
		   	}
			Asset lAsset = (Asset) pObjectToValidate;
			
			
			
			// check active status of asset vs retired status of asset
			// for save operations only
			{
				lActiveStatusCursor = pConn.getNewCursor();
				String lActiveStatusQuery = "select activestatus from assets where id="+lAsset.getID();
				// Only stored assets (ID > 0) are looked up. The error needs both the stored and
				// the incoming status to be RETIRED, so an asset can still be moved into or out of
				// RETIRED.
				if(lAsset.getID() > 0 && lActiveStatusCursor.selectOne(lActiveStatusQuery))
				{
					int lActiveStatus = lActiveStatusCursor.getInt("activestatus");
					if ((lActiveStatus == ActiveStatus.RETIRED.getID()) && (lAsset.getActiveStatus() == ActiveStatus.RETIRED.getID()))
					{
						lResults.addError("ActiveStatus", "Unable to operate on asset with id='"+lAsset.getID()+"' because the asset is not of a proper active status ("+lAsset.getActiveStatus()+") to do this operation.");
					}
				}
			} 
			
			// check AssetType info for Asset and get name for error display
    		AssetType assetType = pAssetType == null ? lAsset._getType(pConn) : pAssetType;
    		lResults.setHeader("Errors on "+(assetType != null ? assetType.getName() : "Unknown Type")+" - "+lAsset.getDisplayName()+" ("+lAsset.getID()+")");
    		
    		if ( assetType == null )
    		{
    		    lResults.addError("AssetType", "The AssetType with id='"+lAsset.getTypeID()+"' does not exist");
    		} 
    				

                                    	    	
			// check the Asset's collection of Contacts
			Contact[] contacts = lAsset.getContacts();
			Map usedContacts = new HashMap( contacts.length );
			for ( int i = 0; i < contacts.length; i++ )
			{
				Long contactID = new Long( contacts[i].getID() );
				// Only contacts with a positive ID are checked for repeats. Each later copy adds
				// its own error, so three copies of one contact give two errors.
				if( contacts[i].getID() > 0 )
				{
					if ( usedContacts.containsKey( contactID ) )
					{
						lResults.addError("Contact", "'"+contacts[i].getName()+"' ("+contacts[i].getID()+") is repeated.  Contacts can only be added once to an asset");
					}
					usedContacts.put( contactID, contacts[i] );
				}
			}

			// check each Categorization list
			Iterator categorizationTypes = lAsset._getCategorizations().keySet().iterator();
			while( categorizationTypes.hasNext() )
			{
				Long categorizationTypeID = (Long) categorizationTypes.next();
				CategorizationType catType = CategorizationFactory.getInstance().getCategorizationType( pConn, categorizationTypeID.longValue() );
				// The factory no longer knows this type. The name shown in the error comes from
				// the asset's own type map, or is the numeric ID if that map has no entry either.
				if ( catType == null )
				{
					catType = (CategorizationType) lAsset._getCategorizationTypes().get( categorizationTypeID );
					lResults.addError( 	"CategorizationType", 
										"\"" + ( catType != null ? catType.getName()  : (""+categorizationTypeID) ) + 
										"\"does not exist.  It may have been deleted. This categorization type must be removed from the assettype by a registrar administrator in order to continue." ); 
				}
				else
				{
					List categorizations = (ArrayList)lAsset._getCategorizations().get( categorizationTypeID );
					if( categorizations != null && !categorizations.isEmpty() )
					{
						Iterator cats = categorizations.iterator();
						while( cats.hasNext() )
						{
							Categorization cat = (Categorization)cats.next();
							if ( CategorizationFactory.getInstance().getCategorization( pConn, cat.getID() ) == null )
							{
								lResults.addError( "Categorization", catType.getName() + " - " + 
										"\"" + cat.getName() + "\" does not exist.  It may have been deleted while you were editing this asset.  This categorization must be removed from the asset in order to continue." );
							}
						}
					}
				}
			} 

			
			if ( lAsset.getName() != null )
			{
				lAsset.setName( lAsset.getName().trim() );
			}

			if ( lAsset.getVersion() != null )
			{
				lAsset.setVersion( lAsset.getVersion().trim() );
			}
			
            // if the ID is not set, this is a new asset		
            if ( lAsset.getID() == 0 )
			{
				// ensure unique name, version
				if ( assetExists( pConn, lAsset.getName(), lAsset.getVersion() ) )
				{
					lResults.addError("Name (Version)", "'" + lAsset.getLongName() + "' is not a unique name-version pair.");
				}
				
				// ensure the AssetType is active
                AssetType lType = assetType;
                // A status above ACTIVE counts as not active, so no new asset can be created under
                // that type.
                if (lType != null && lType.getActiveStatus() > ActiveStatus.ACTIVE.getID())
                {
                    lResults.addError(lType.getEntityType(), "Unable to create asset of type \"" + lType.getName() +
                                    "\" because its status is not active");
                }
				
				// ensure ActiveStatus is valid
		    	if ( !ActiveStatus.isValidID( lAsset.getActiveStatus() ) )
		    	{
		    		lResults.addError("ActiveStatus", "Unable to create asset because its active status ("+lAsset.getActiveStatus()+") is invalid");
		    	}
			}
			else
			// otherwise this is an existing asset, make sure it exists
			{
                // ensure the asset name is not already assigned to another asset 
                if ( assetExists( pConn, lAsset.getName(), lAsset.getVersion(), lAsset.getID() ) )
                {
                    lResults.addError("Name (Version)", "Name-value pair must be unique.  '" + lAsset.getLongName() + "' already exists in the Registry.");
                }
                    
				cursor = pConn.getNewCursor();
				
				String lSql = "SELECT COUNT(ID) FROM ASSETS WHERE ID=" + lAsset.getID();
				if ( !cursor.selectOne( lSql ) )
				{
					lResults.addError("AssetID", "The asset with id='"+lAsset.getID()+"' does not exist");
				}
			}
            
			// Enforce cmee.unique-element.enable: the asset's unique element must not be used by another asset
			if ( settingsBroker.getBooleanSetting( "cmee.unique-element.enable" ) && lAsset.getUniqueElement() != null )
			{
                if ( assetUniqueElementExists( pConn, lAsset ) )
                {
                    // The editor node mapped to the unique element is used only to name the field
                    // in the message. Without it the message says "specified". If its parent is a
                    // "tab" node, the tab name is added too, e.g. "'Serial' on the 'General' tab".
                    Node lEditorNode = AssetTypeFactory.getInstance().get( pConn, lAsset.getTypeID() )
                                    .findEditorNodeByMapping("/cmee/assets/asset/mandatory-data/unique-element");
                    Node lEditorTab = (lEditorNode != null) ? lEditorNode.getParentNode() : null;

                    String lEditorDisplayName = "specified";
                    if (lEditorNode != null)
                    {
                        lEditorDisplayName = "'"+((Element)lEditorNode).getAttribute("display-name")+"'";
                        if (lEditorTab != null && lEditorTab.getNodeName().equals("tab"))
                        {
                            lEditorDisplayName = lEditorDisplayName + " on the '"+((Element)lEditorTab).getAttribute("name")+"' tab";
                        }
                    }
                    String lError = 
                        "Unable to "+((lAsset.getID() == 0) ? "create" : "save")+" asset because the additional unique element "+
                               lEditorDisplayName+ " has already been used "+
                               "by another asset" + 
                               ( ( settingsBroker.getBooleanSetting( "cmee.unique-element.per-assettype" ) ) ? " of this same type." : ".");
                              
                    lResults.addError("Unique Element", lError);
                }
            }
		} 
		catch ( Exception e ) 
		{
			e.printStackTrace();
			lResults.addError("AssetFactory", "AssetFactory.validate() threw an exception: " + e.getMessage());
		} 
		finally 
		{
            // Either cursor may be null if an exception came first. Both are cleaned up here
            // whichever branch ran.
            if ( cursor != null ) cursor.cleanup();
            if ( lActiveStatusCursor != null ) lActiveStatusCursor.cleanup();			
		}

		return lResults;
	}	
    
	/**
	 * Lifecycle status is ignored, so retired assets are included.
	 */
	public List<Asset> findRelatedAssetsByRule(DBconnection pConn, Asset pAsset, EntityArtifactRule pRule)
	{
		return findRelatedAssetsByRule(pConn, pAsset, pRule, true);
	}
	
    /**
     * Only relationship types whose name matches the rule's type, ignoring case, are searched. A
     * direction of "primary" reads the primary list, and any other value reads the secondary list.
     */
    public List<Asset> findRelatedAssetsByRule(DBconnection pConn, Asset pAsset, EntityArtifactRule pRule, boolean pIgnoreLifecycle)
    {
        Collection relationshipTypes = pAsset._getRelationshipTypes(pConn).values();
        List<Asset> lAssets = new ArrayList<Asset>();
        
        Iterator iterRelationshipTypes = relationshipTypes.iterator();
        while (iterRelationshipTypes.hasNext())
        {
            RelationshipType lType = (RelationshipType)iterRelationshipTypes.next();
            
            List<Asset> lAssetList = new ArrayList<Asset>();
            
            if (pRule.getRelationshipType().getName().equalsIgnoreCase(lType.getName()))
            {
                if (pRule.getRelationshipDirection().equalsIgnoreCase("primary"))
                {
                    lAssetList.addAll(lType._getPrimaryList(pConn));
                }
                else
                {
                    lAssetList.addAll(lType._getSecondaryList(pConn));
                }
            }
            else
            {
                continue;
            }
            
            for (Asset lAsset : lAssetList)
            {
                // If the rule has no related UUID, nothing is added, so the result is empty.
                if (pRule.getRelatedEntityUUID() != null)
                {
                    AssetType lLocalType = AssetTypeFactory.getInstance().get(pConn, lAsset.getTypeID());
                    for (EntityUUID lUUID : lLocalType.getUUIDs())
                    {
                        if (lUUID.getUUID().equals(pRule.getRelatedEntityUUID()))
                        {
                            // The contains() check keeps each related asset once across all
                            // matching relationship types. When pIgnoreLifecycle is false, only
                            // assets whose status is below RETIRED are kept.
                            if (!lAssets.contains(lAsset)) 
                            {
                            	if (pIgnoreLifecycle == true || lAsset.getActiveStatus() < ActiveStatus.RETIRED.getID())
                            	{
                            		lAssets.add(lAsset);
                            	}
                            }
                            // One UUID match on the asset's type is enough, so the rest are not
                            // checked.
                            break;
                        }
                    }                    
                }
            }
        }
        return lAssets;
    }
    
    /**
     * Every element must be a Long, or the cast throws. An empty list gives an empty array.
     */
    private Long[] listOfLongsToArray(List pListOfLongs)
    {
        Long[] lLongArray = new Long[pListOfLongs.size()];
        for (int i=0; i<pListOfLongs.size(); i++)
        {
            lLongArray[i] = (Long)pListOfLongs.get(i);
        }
        return lLongArray;
    }

    /**
     * Finds all CMEESecUsers that subscribe to this Asset.
     * 
     * @param pConn - DBConnection
     * @param pAsset - The Asset
     * @return An array of RbacRegistrySecUserBeans for each subscriber that is an asset-viewer
     * @throws Exception
     */
    public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset) throws Exception
    {
        return getSubscribers(pConn, pAsset, true);
    }
    
    
    /**
     * Finds the subscribers of this Asset who are also viewers of this Asset.
     * 
     * @param pConn dbconnection
     * @param pAsset asset object
     * @param pViewAll not used
     * @return array of RbacRegistrySecUserBeans that subscribe to this Asset
     * @throws Exception
     */
    public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset, boolean pViewAll) throws Exception
    {
        DBcursorEx lCursor = null;
        List lUsers = new ArrayList();
        List lUserIDs = new ArrayList();
        try 
        {
            lCursor = pConn.getNewCursor();
            String lSql =  "SELECT interestedentityid FROM eventhandlers "; 
            lSql += "WHERE originentityid = " + pAsset.getID() + " ";
            lSql += "AND eventtype = 'com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent' ";
            lSql += "AND originentitytype = 'com.renrevik.cmee.entity.asset.Asset' ";
            lSql += "AND interestedentitytype = 'com.renrevik.cmee.secureuser.CMEESecUser' ";    
            boolean rc = lCursor.doSelect( lSql );
            while ( rc && lCursor.fetch() ) 
            {
                long lUserID = lCursor.getLong("interestedentityid");
                // only subscribers who can view the asset, each once
                if ( AssetChecker.getInstance().canView( pConn, lUserID, pAsset ) && !lUserIDs.contains(String.valueOf(lUserID)) )
                {
                    lUserIDs.add( String.valueOf(lUserID) );
                    lUsers.add( new RbacRegistrySecUserBean( CMEESecUserFactory.getInstance().load( pConn, lUserID ) ) );
                }
            }
        }
        finally 
        {
            if (lCursor != null) lCursor.cleanup();
        }
        
        // If there are no subscribers, the array is empty, never null. Query and load exceptions
        // pass through to the caller once the cursor is cleaned up.
        RbacRegistrySecUserBean[] lUsersArray = new RbacRegistrySecUserBean[lUsers.size()];
        lUsers.toArray(lUsersArray);
        return lUsersArray;
    }
     
    /**
     * Builds the file list to save: every file of the new asset, plus each file of the old asset
     * that the user may not download, so those files survive the save even if the user left them
     * out. If anything throws, the exception is logged and pNewAsset comes back with its files
     * unchanged.
     */
    private Asset validateFileInfos( DBconnection pConn, long userid, Asset pOldAsset, Asset pNewAsset)
    {
    	try
        {
        	FileInfo[] lFileInfos = pOldAsset.getFiles();
        	List lApplyFileInfos= new ArrayList();
        	
        	// start with all files of the new asset
        	FileInfo[] newFileInfos = pNewAsset.getFiles();
        	for ( int i=0; i < newFileInfos.length; i++ )
        	{
        		lApplyFileInfos.add( newFileInfos[i] );
        	}
        	
        	for ( int i=0; i < lFileInfos.length; i++ )
        	{
    			// keep the existing files the user is not allowed to download
    			if ( ! AssetChecker.getInstance().canDownload( pConn, userid, pOldAsset, lFileInfos[i].getID()) )
    			{
    				lApplyFileInfos.add(lFileInfos[i]);
    			}
        	}
        	pNewAsset._setFiles( lApplyFileInfos );
        }
        catch(Exception e)
        {
        	DebugLog.getInstance().printStackTrace(e);
        }

        return pNewAsset;
    
    }

    /**
     * For each new file of the asset (ID=0), sets its security settings to the ones
     * already applied to it plus the default file security settings.
     * 
     * @param pAsset
     */
    public void preProcessAssetFileAccessSettings(Asset pAsset) 
    {
    	FileInfo[] lFileInfos = null;
    	FileInfo lFileInfo = null;
    	List lListFileDefaultCas = null;
		String[] lFileDefaultCas = null;
		Iterator lFileDefaultCasIterator = null;
		int i = 0;
		
		// Get File Default CAs
		lListFileDefaultCas= RBACHelper.getInstance().getDefaultSecuritySettings(2);
		lFileDefaultCas= new String[lListFileDefaultCas.size()];
		lFileDefaultCasIterator = lListFileDefaultCas.iterator();                 
		while ( lFileDefaultCasIterator.hasNext() ) 
		{
			lFileDefaultCas[i++] = ((RoleContext)lFileDefaultCasIterator.next()).getName();
		}

		// If the asset has a null file array, nothing is changed.
		lFileInfos = pAsset.getFiles();
		if (lFileInfos != null )
		{
			for(int j=0; j < lFileInfos.length; j++)
			{
	    		lFileInfo = lFileInfos[j];
			    // Stored files (ID != 0) and null entries keep their settings untouched.
			    if((lFileInfo != null) && (lFileInfo.getID() == 0)) // new files (ID = 0)
			    {
		    		List lFileCasToApply= new ArrayList();
		    		String[] lFileAppliedCas = lFileInfo.getSecuritySettings();
		    		
		    		// keep all CAs already applied to the file
		    		if ((lFileAppliedCas != null) && (lFileAppliedCas.length != 0))
		    		{
		    			for(int k=0; k< lFileAppliedCas.length; k++)
		    			{
		    				lFileCasToApply.add(lFileAppliedCas[k]);
		    			}
		    		}
		    		
	    			// add default CAs
	    			if ((lFileDefaultCas != null) && (lFileDefaultCas.length != 0))
	    			{
		    			for(int z=0; z< lFileDefaultCas.length; z++)
			    		{
	    					if (! lFileCasToApply.contains(lFileDefaultCas[z]))
			    			{
	    						lFileCasToApply.add(lFileDefaultCas[z]);
			    			}
			    		}
	    			}

		    		// now set all the CAs that were applied
		    		lFileInfo.setSecuritySettings((String[])lFileCasToApply.toArray(new String[0]));
			    } // if file did not have an id
			} // for all files in asset
		}
    }

    private void synchCas(DBconnection pConn, Asset pAsset) 
    {
        // refresh the CAs of the asset and its files from the stored settings
        try
        {
            pAsset.setCustomAccessSettings( getInstance().getSecuritySettings( pConn, pAsset ) ); 
            
            FileInfo[] lFileInfos = pAsset.getFiles();
            for ( int i = 0; i < lFileInfos.length; i++ )
            {
                FileInfo lFileInfo = lFileInfos[i];
                // The stored CAs replace the file's current ones rather than being merged. Any
                // exception is swallowed. The file being processed may then be left cleared, and
                // later files keep their earlier settings.
                lFileInfo.clearSecuritySettings();
                lFileInfo.addSecuritySettings( getInstance().getSecuritySettings( pConn, pAsset, lFileInfo.getID() ) ); 
            }
        }
        catch ( Exception e ) 
        {
        }
    }

	public List getAssetsByArtifactSFID(DBconnection pConn, String pArtifactSFID)
	{
		DBcursorEx lCursor = null;
		// don't return hashes for inactive assets
		String sql = "select assetid from assethashes, assets where hashvalue=? and fileinfoid=0 and hashtype='ARTIFACTSFID' and assets.id=assethashes.assetid and assets.activestatus<30";
		List lAssetIDs = new ArrayList();
		List lAssets = new ArrayList();
		
		try 
		{
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			// use a cursor to get back a list of assetids that corresponds to the passed in hash
			lCursor.setString(1, pArtifactSFID);
			boolean rc = lCursor.doSelect();
			while (rc && lCursor.fetch()) 
			{
				Long lAssetID = new Long(lCursor.getLong("assetid"));
				// Several hash rows can point at one asset, so each ID is kept once, in the order
				// first seen. If the query fails, the IDs read so far are still loaded.
				if (!lAssetIDs.contains(lAssetID))
				{
					lAssetIDs.add(lAssetID);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (lCursor != null) lCursor.cleanup();
		}
		
		// loop through list of assetids constructing assets from them
		for (int i=0; i<lAssetIDs.size(); i++)
		{
			try 
			{
				lAssets.add(get(pConn, ((Long)lAssetIDs.get(i)).longValue()));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return lAssets;
	}
		
	public List getAssetsByHash(DBconnection pConn, String pHash)
	{
		String[] lHashes = new String[1];
		lHashes[0] = pHash;
		return getAssetsByHashes(pConn, lHashes);
	}		

	/**
	 * A single cursor is reused and its parameter rebound for each hash. IDs from all hashes are
	 * merged without repeats, in the order first seen. A null array ends up in the catch and gives
	 * an empty list.
	 */
	public List getAssetsByHashes(DBconnection pConn, String[] pHash)
	{
		DBcursorEx lCursor = null;
		// don't return hashes for inactive assets
		String sql = "select assetid from assethashes, assets where hashvalue=? and assets.id=assethashes.assetid and assets.activestatus<30";
		List lAssetIDs = new ArrayList();
		List lAssets = new ArrayList();
		
		try 
		{
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			// use a cursor to get back a list of assetids that corresponds to the passed in hash
			for (int i=0; i<pHash.length; i++)
			{
				lCursor.setString(1, pHash[i]);
				boolean rc = lCursor.doSelect();
				while (rc && lCursor.fetch()) 
				{
					Long lAssetID = new Long(lCursor.getLong("assetid"));
					if (!lAssetIDs.contains(lAssetID))
					{
						lAssetIDs.add(lAssetID);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (lCursor != null) lCursor.cleanup();
		}
		
		// loop through list of assetids constructing assets from them
		for (int i=0; i<lAssetIDs.size(); i++)
		{
			try 
			{
				lAssets.add(get(pConn, ((Long)lAssetIDs.get(i)).longValue()));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return lAssets;
	}
		
	/**
	 * Exceptions are logged and not thrown. A failure partway through returns the assets already
	 * loaded, in name order.
	 */
	public List getBusinessAssets(DBconnection pConn) throws SQLException, Exception
	{
		DBcursorEx cursor = null;
		List lAssets = new ArrayList();
		try
        {
    		cursor = pConn.getNewCursor( "findAsset" );

			String sql = "SELECT id FROM assets WHERE assettypeid IN (SELECT assettypeid FROM assettypearchetype WHERE archetypeid = 200) AND activestatus < 30 ORDER BY name";
			boolean rc = cursor.doSelect( sql );		
			while ( rc && cursor.fetch() )
			{
				lAssets.add(get(pConn, cursor.getLong("id")));
			}
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
        }
        finally
        {
            if ( cursor != null ) cursor.cleanup();
        }
		return lAssets;
	}
}
