package com.renrevik.registry.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that add related asset IDs to the primary or secondary ID lists of an asset's
 * relationship types. Every method except mergeRelationships catches all exceptions, prints
 * them and rethrows them wrapped in a RuntimeException.
 */
public class RelationshipHelper
{	
	private static Category sLog = Category.getInstance(RelationshipHelper.class);

	/**
	 * Fetches the relationship type with the given ID and makes it the asset's only type, with
	 * pRelatedIDs as its primary or secondary list. Returns pAsset. A failed step is rethrown
	 * as a RuntimeException.
	 */
	public static Asset addRelationshipTypes(DBconnection pConn, Asset pAsset, String pType, long pRelationshipTypeID, Long[] pRelatedIDs)
	{
		try
		{			
			RelationshipType lRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipTypeID);
		
			// Any value other than "PRIMARY" or "SECONDARY" still installs the type, just without
			// pRelatedIDs. A null pType throws before the asset is touched, and the catch rethrows
			// it.
			if(pType.equals("PRIMARY"))
			{ 
				lRelType.setPrimaryIDs(pRelatedIDs); 
			}
			else if(pType.equals("SECONDARY"))
			{
				lRelType.setSecondaryIDs(pRelatedIDs);
			}
			RelationshipType[] lTypes = {lRelType} ;
			// This replaces every relationship type already on the asset with this single one.
			// addPrimaryRelationshipToAsset and addSecondaryRelationshipToAsset keep the others.
			pAsset.setRelationshipTypes(lTypes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return pAsset;
	}

	/**
	 * Copies every primary and secondary ID from the imported asset's types into pExisting, one ID
	 * at a time, so IDs it already holds are not duplicated. There is no catch here. A null types
	 * array, a null ID array or a null entry throws to the caller, possibly after earlier IDs were
	 * already merged.
	 */
	public static void mergeRelationships(DBconnection pConn, Asset pExisting, Asset pImportedEntity)
	{
		RelationshipType[] lRelationshipTypes = pImportedEntity.getRelationshipTypes();
		for(int i = 0; i < lRelationshipTypes.length; i++)
		{
			RelationshipType lRelationshipType = lRelationshipTypes[i];

			// Walk through the Primary Relationships and add each ID to the existing asset.
			Long[] pIDs = lRelationshipType.getPrimaryIDs();
			for(int j = 0; j < pIDs.length; j++)
			{
			    long lAssetID = pIDs[j];
			    // The helper returns the asset it was given, so pExisting keeps pointing at the
			    // caller's object.
			    pExisting = RelationshipHelper.addPrimaryRelationshipToAsset(pConn, pExisting, lAssetID, lRelationshipType.getID());	    
			}

			// Walk through the Secondary Relationships and add each ID to the existing asset.
			Long[] sIDs = lRelationshipType.getSecondaryIDs();
			for(int j = 0; j < sIDs.length; j++)
			{
			    long lAssetID = sIDs[j];
			    pExisting = RelationshipHelper.addSecondaryRelationshipToAsset(pConn, pExisting, lAssetID, lRelationshipType.getID());
			}
		}
	}
        
	/**
	 * Adds pRelatedAssetID to the secondary list of the asset's type whose ID is
	 * pRelationshipType. If the asset has no such type, the type is fetched through the factory
	 * and appended holding just that ID. Example: secondary IDs {3, 5} plus 7 gives {3, 5, 7},
	 * while plus 5 leaves {3, 5}.
	 */
	public static Asset addSecondaryRelationshipToAsset(DBconnection pConn, Asset pAsset, long pRelatedAssetID, long pRelationshipType)
	{

		try
		{
			RelationshipType[] lRelationshipTypes = pAsset.getRelationshipTypes();
		
			boolean hasRelationship = false;
			// The types array must be non-null. A null array throws here and ends in the catch
			// with the asset unchanged. The loop has no break, so every entry with a matching ID
			// gets the new ID.
			for(int i = 0; i < lRelationshipTypes.length; i++)
			{
				// Check to see if we find the relationship in question.
				if(lRelationshipTypes[i].getID() == pRelationshipType)
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = lRelationshipTypes[i].getSecondaryIDs();
					// Copied into a list so the ID can be appended. contains compares Long values
					// with equals, so a repeated ID is kept once, and existing IDs keep their
					// order.
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset ID '" + pRelatedAssetID + "' with relationship type '" + lRelationshipTypes[i].getDisplaySecondary() + "' to Asset '" + pAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pRelatedAssetID)))
						newIDs.add(new Long(pRelatedAssetID));
					
					// Now set the new ids back into the asset's relationship list.
					lRelationshipTypes[i].setSecondaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				}
			} // end for

			// If we didn't have that "2ndary" rel. type, then add it to the Asset / Service.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipType);
        
				// Add our new ID.
				Long lIDs[] = {new Long(pRelatedAssetID)};
				lNewRelType.setSecondaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lRelationshipTypes != null) && (lRelationshipTypes.length != 0))
				{
					// Grows the array by one and puts the new type last. For example, two existing
					// types become three, with the new one at index 2.
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lRelationshipTypes.length + 1];
					for(int i = 0; i < lRelationshipTypes.length; i++)
					{
						lNewRelationshipTypes[i] = lRelationshipTypes[i];
					}
					lNewRelationshipTypes[lRelationshipTypes.length] = lNewRelType;
					lRelationshipTypes = lNewRelationshipTypes;
				}
				else
				{
					// This is the first relationship.  Make a new array.
					lRelationshipTypes = new RelationshipType[1];
					lRelationshipTypes[0] = lNewRelType;
				}
                            
				// Log
				sLog.debug("Adding Asset ID '" + pRelatedAssetID + "' with relationship type '" + lNewRelType.getDisplaySecondary() + "' to Asset '" + pAsset.getName() + "'");
			} // end if

			// Set the asset back...            
			pAsset.setRelationshipTypes(lRelationshipTypes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// The same asset comes back when no exception was raised above.
		return pAsset;
	}
	
	/**
	 * Same as addSecondaryRelationshipToAsset, but works on the primary ID list and
	 * getDisplayPrimary.
	 */
	public static Asset addPrimaryRelationshipToAsset(DBconnection pConn, Asset pAsset, long pRelatedAssetID, long pRelationshipType)
	{

		try
		{
			RelationshipType[] lRelationshipTypes = pAsset.getRelationshipTypes();
		
			boolean hasRelationship = false;
			// The types array must be non-null. A null array throws here and leaves the asset
			// unchanged. Every entry with a matching ID is updated.
			for(int i = 0; i < lRelationshipTypes.length; i++)
			{
				// Check to see if we find the relationship in question.
				if(lRelationshipTypes[i].getID() == pRelationshipType)
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = lRelationshipTypes[i].getPrimaryIDs();
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset ID '" + pRelatedAssetID + "' with relationship type '" + lRelationshipTypes[i].getDisplayPrimary() + "' to Asset '" + pAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pRelatedAssetID)))
						newIDs.add(new Long(pRelatedAssetID));
					
					// Now set the new ids back into the asset's relationship list.
					lRelationshipTypes[i].setPrimaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				}
			} // end for

			// If we didn't have that "1ary" rel. type, then add it to the Asset / Service.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipType);
        
				// Add our new ID.
				Long lIDs[] = {new Long(pRelatedAssetID)};
				lNewRelType.setPrimaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lRelationshipTypes != null) && (lRelationshipTypes.length != 0))
				{
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lRelationshipTypes.length + 1];
					for(int i = 0; i < lRelationshipTypes.length; i++)
					{
						lNewRelationshipTypes[i] = lRelationshipTypes[i];
					}
					lNewRelationshipTypes[lRelationshipTypes.length] = lNewRelType;
					lRelationshipTypes = lNewRelationshipTypes;
				}
				else
				{
					// This is the first relationship.  Make a new array.
					lRelationshipTypes = new RelationshipType[1];
					lRelationshipTypes[0] = lNewRelType;
				}
                            
				// Log
				sLog.debug("Adding Asset ID '" + pRelatedAssetID + "' with relationship type '" + lNewRelType.getDisplayPrimary() + "' to Asset '" + pAsset.getName() + "'");
			} // end if

			// Set the asset back...            
			pAsset.setRelationshipTypes(lRelationshipTypes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return pAsset;
		
	}

	/**
	 * Links the two assets both ways under one relationship type. The target's ID goes into the
	 * source's secondary list, and the source's ID into the target's primary list. pConn is used
	 * only to fetch the type for an asset that lacks it.
	 */
	public static void addRelationshipToAssets(DBconnection pConn, Asset pSourceAsset, Asset pTargetAsset, long pRelationshipType)
	{

		try
		{
			// Update the source asset.
			RelationshipType[] lSourceRelationships = pSourceAsset.getRelationshipTypes();
		
			// Find out if we have an existing relationship that has some related assets already.
			boolean hasRelationship = false;
			for(int i = 0; i < lSourceRelationships.length; i++)
			{
				// Check to see if we find the relationship in question.  
				if(lSourceRelationships[i].getID() == pRelationshipType)
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = null;
					IDs = lSourceRelationships[i].getSecondaryIDs();
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset '" + pTargetAsset.getName() + "' with relationship type '" + lSourceRelationships[i].getDisplaySecondary() + "' to Asset '" + pSourceAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pTargetAsset.getID())))
						newIDs.add(new Long(pTargetAsset.getID()));
					
					// Now set the new ids back into the asset's relationship list.
					lSourceRelationships[i].setSecondaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				} // end - if - found relationship
			}

			// If we didn't have that "2ndary" rel. type, then add it to the Asset / Service.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipType);
        
				// Add our new ID.
				Long lIDs[] = {new Long(pTargetAsset.getID())};
				lNewRelType.setSecondaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lSourceRelationships != null) && (lSourceRelationships.length != 0))
				{
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lSourceRelationships.length + 1];
					for(int i = 0; i < lSourceRelationships.length; i++)
					{
						lNewRelationshipTypes[i] = lSourceRelationships[i];
					}
					lNewRelationshipTypes[lSourceRelationships.length] = lNewRelType;
					lSourceRelationships = lNewRelationshipTypes;
				} // end if the object isn't null
				else
				{
					// This is the first relationship.  Make a new array.
					lSourceRelationships = new RelationshipType[1];
					lSourceRelationships[0] = lNewRelType;
				} // end init of object
                            
				// Log
				sLog.debug("Adding Asset '" + pTargetAsset.getName() + "' with relationship type '" + lNewRelType.getDisplaySecondary() + "' to Asset '" + pSourceAsset.getName() + "'");
			} // end - if - check if source asset has a relationship of the given type.

			// Set the object back...            
			pSourceAsset.setRelationshipTypes(lSourceRelationships);
                
			// ---------------------------------------------------------------- //
                
			// Grab the set of relationship types from the target asset.
			RelationshipType[] lTargetRelationships = pTargetAsset.getRelationshipTypes();
		
			// Find out if we have an existing primary relationship that has some related assets already.
			hasRelationship = false;
			// The source half is already applied at this point. If anything from here on throws,
			// the catch does not undo it, and the link exists only on the source side.
			for(int i = 0; i < lTargetRelationships.length; i++)
			{
				// Check to see if we find the relationship in question.
				if(lTargetRelationships[i].getID() == pRelationshipType)
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = null;
					IDs = lTargetRelationships[i].getPrimaryIDs();
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset '" + pSourceAsset.getName() + "' with relationship type '" + lTargetRelationships[i].getDisplayPrimary() + "' to Asset '" + pTargetAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pSourceAsset.getID())))
						newIDs.add(new Long(pSourceAsset.getID()));
					
					// Now set the new ids back into the asset's relationship list.
					lTargetRelationships[i].setPrimaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				} // end - if - found the relationship
			}

			// If we didn't have that "1ary" rel. type, then add it to the Target Asset.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipType);
        
				// Add our new ID.
				Long lIDs[] = {new Long(pSourceAsset.getID())};
				lNewRelType.setPrimaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lTargetRelationships != null) && (lTargetRelationships.length != 0))
				{
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lTargetRelationships.length + 1];
					for(int i = 0; i < lTargetRelationships.length; i++)
					{
						lNewRelationshipTypes[i] = lTargetRelationships[i];
					}
					lNewRelationshipTypes[lTargetRelationships.length] = lNewRelType;
					lTargetRelationships = lNewRelationshipTypes;
				}
				else
				{
					// This is the first relationship.  Make a new array.
					lTargetRelationships = new RelationshipType[1];
					lTargetRelationships[0] = lNewRelType;
				}
                            
				// Log
				sLog.debug("Adding Asset '" + pSourceAsset.getName() + "' with relationship type '" + lNewRelType.getDisplayPrimary() + "' to Asset '" + pTargetAsset.getName() + "'");
			} // end - if - check if target asset has a relationship of the given type.

			// Set the asset back...            
			pTargetAsset.setRelationshipTypes(lTargetRelationships);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	} // end method

	/** This method links the source and target assets with the given
	 *  relationship type: the target becomes a secondary of the source and
	 *  the source a primary of the target.
	 */
	public static void addRelationshipToAssets(Asset pSourceAsset, Asset pTargetAsset, RelationshipType pRelType)
	{

		// Unlike the overload taking a connection, no lookup is made. A type missing on either
		// asset is built from a clone of pRelType.
		try
		{
			// Update the source asset.
			RelationshipType[] lSourceRelationships = pSourceAsset.getRelationshipTypes();
		
			// Find out if we have an existing relationship that has some related assets already.
			boolean hasRelationship = false;
			for(int i = 0; i < lSourceRelationships.length; i++)
			{
				// Check to see if we find the relationship in question.  
				if(lSourceRelationships[i].getID() == pRelType.getID())
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = null;
					IDs = lSourceRelationships[i].getSecondaryIDs();
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset '" + pTargetAsset.getName() + "' with relationship type '" + lSourceRelationships[i].getDisplaySecondary() + "' to Asset '" + pSourceAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pTargetAsset.getID())))
						newIDs.add(new Long(pTargetAsset.getID()));
					
					// Now set the new ids back into the asset's relationship list.
					lSourceRelationships[i].setSecondaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				} // end - if - found relationship
			}

			// If we didn't have that "2ndary" rel. type, then add it to the Asset / Service.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = (RelationshipType)pRelType.clone();
        
				// Add our new ID.
				Long lIDs[] = {new Long(pTargetAsset.getID())};
				// The clone, not pRelType, receives the ID and is added, so the source and target
				// never hold the same instance as each other or as pRelType.
				lNewRelType.setSecondaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lSourceRelationships != null) && (lSourceRelationships.length != 0))
				{
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lSourceRelationships.length + 1];
					for(int i = 0; i < lSourceRelationships.length; i++)
					{
						lNewRelationshipTypes[i] = lSourceRelationships[i];
					}
					lNewRelationshipTypes[lSourceRelationships.length] = lNewRelType;
					lSourceRelationships = lNewRelationshipTypes;
				} // end if the object isn't null
				else
				{
					// This is the first relationship.  Make a new array.
					lSourceRelationships = new RelationshipType[1];
					lSourceRelationships[0] = lNewRelType;
				} // end init of object
                            
				// Log
				sLog.debug("Adding Asset '" + pTargetAsset.getName() + "' with relationship type '" + lNewRelType.getDisplaySecondary() + "' to Asset '" + pSourceAsset.getName() + "'");
			} // end - if - check if source asset has a relationship of the given type.

			// Set the object back...            
			pSourceAsset.setRelationshipTypes(lSourceRelationships);
                
			// ---------------------------------------------------------------- //
                
			// Grab the set of relationship types from the target asset.
			RelationshipType[] lTargetRelationships = pTargetAsset.getRelationshipTypes();
		
			// Find out if we have an existing primary relationship that has some related assets already.
			hasRelationship = false;
			for(int i = 0; i < lTargetRelationships.length; i++)
			{
				// Check to see if we find the relationship in question.
				if(lTargetRelationships[i].getID() == pRelType.getID())
				{
					// Create a new list of IDs that is consistent with our existing list. Then we'll
					// add a new ID.
					Long[] IDs = null;
					IDs = lTargetRelationships[i].getPrimaryIDs();
					List newIDs = new ArrayList();
					for(int j = 0; j < IDs.length; j++)
						newIDs.add(IDs[j]);

					sLog.debug("Adding Asset '" + pSourceAsset.getName() + "' with relationship type '" + lTargetRelationships[i].getDisplayPrimary() + "' to Asset '" + pTargetAsset.getName() + "'");

					// Add the new ID (if it doesn't already exist.)
					if(!newIDs.contains(new Long(pSourceAsset.getID())))
						newIDs.add(new Long(pSourceAsset.getID()));
					
					// Now set the new ids back into the asset's relationship list.
					lTargetRelationships[i].setPrimaryIDs((Long[]) newIDs.toArray(new Long[newIDs.size()]));
					hasRelationship = true;
				} // end - if - found the relationship
			}

			// If we didn't have that "1ary" rel. type, then add it to the Target Asset.
			if(!hasRelationship)
			{
				// Set up a new relationship type.
				RelationshipType lNewRelType = (RelationshipType)pRelType.clone();
        
				// Add our new ID.
				Long lIDs[] = {new Long(pSourceAsset.getID())};
				lNewRelType.setPrimaryIDs(lIDs);

				// Create an expanded array containing all of the relationship types.
				if((lTargetRelationships != null) && (lTargetRelationships.length != 0))
				{
					RelationshipType[] lNewRelationshipTypes = new RelationshipType[lTargetRelationships.length + 1];
					for(int i = 0; i < lTargetRelationships.length; i++)
					{
						lNewRelationshipTypes[i] = lTargetRelationships[i];
					}
					lNewRelationshipTypes[lTargetRelationships.length] = lNewRelType;
					lTargetRelationships = lNewRelationshipTypes;
				}
				else
				{
					// This is the first relationship.  Make a new array.
					lTargetRelationships = new RelationshipType[1];
					lTargetRelationships[0] = lNewRelType;
				}
                            
				// Log
				sLog.debug("Adding Asset '" + pSourceAsset.getName() + "' with relationship type '" + lNewRelType.getDisplayPrimary() + "' to Asset '" + pTargetAsset.getName() + "'");
			} // end - if - check if target asset has a relationship of the given type.

			// Set the asset back...            
			pTargetAsset.setRelationshipTypes(lTargetRelationships);
		}
		catch(Exception e)
		{
			// This also covers a failed clone. As in the other overload, the source may already
			// hold the link when the target half fails.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	} // end method

}
