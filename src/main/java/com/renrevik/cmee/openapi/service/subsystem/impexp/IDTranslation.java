package com.renrevik.cmee.openapi.service.subsystem.impexp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map of original IDs to new IDs.
 */
public class IDTranslation {
	
	// entity type -> (original ID -> new ID)
	Map moid = new HashMap();
	
	/**
	 * Map the original id to a new ID.
	 * @param pEntityType entity type, since IDs may be reused across entity types
	 * @param pOldID the ID as it comes from the import payload document
	 * @param pNewID the ID to assign to this entity after we save it
	 */
	public void mapNewID(String pEntityType, long pOldID, long pNewID) {
		Map entityIDs = null;
		
		// Every lookup in this class, not just mapNewID, adds an empty map for an unknown entity
		// type. After that, getEntityMap returns an empty map for the type instead of null.
		if ( ! moid.containsKey(pEntityType) ) { 
			moid.put(pEntityType, new HashMap());
		} 
		entityIDs = (Map) moid.get(pEntityType);
		// Mapping the same original ID again replaces the earlier new ID.
		entityIDs.put(new Long(pOldID), new Long(pNewID));
	}
	
	/**
	 * Determine whether an entity has been mapped.
	 *  
	 * @param pEntityType entity type
	 * @param pID original ID
	 * @return <code>true</code> if an entity of a particular entity type 
	 * 		and with a particular ID has already been mapped
	 */
	public boolean isEntityMapped(String pEntityType, long pID) {
		Map entityIDs = null;
		
		if ( ! moid.containsKey(pEntityType) ) { 
			moid.put(pEntityType, new HashMap());
		} 
		entityIDs = (Map) moid.get(pEntityType);
		
		return entityIDs.keySet().contains(new Long(pID));
	}
	
	/**
	 * Get the ID to use when saving an entity.
	 * @param pEntityType entity type (necessary to determine the new ID 
	 * 		of an entity)
	 * @param pOriginalID ID as it comes from the import payload document
	 * @return new ID to use when saving the entity with the given original 
	 * 	ID and entity type
	 * @throws MappedIdNotFoundException if the mapped ID cannot be found
	 */
	public long getMappedID(String pEntityType, long pOriginalID) 
			throws MappedIdNotFoundException {
		long lMappedID = 0l;
		Map entityIDs = null;
		
		if ( ! moid.containsKey(pEntityType) ) { 
			moid.put(pEntityType, new HashMap());
		} 
		entityIDs = (Map) moid.get(pEntityType);
		
		Long mappedID = (Long) entityIDs.get(new Long(pOriginalID));
		// There is no default value; an unmapped ID always throws.
		if ( mappedID == null ) {
			throw new MappedIdNotFoundException("mapped id for entitytype[" 
					+ pEntityType + "] id[" + pOriginalID + "] not found");
		} else {
			lMappedID = mappedID.longValue();
		}
		
		return lMappedID;
	}
	
	/**
	 * Determine whether a given entity has already been processed,
	 * i.e. whether its mapped ID is in the given set.
	 *  
	 * @param pProcessedSet set of processed entity IDs
	 * @param pEntityType type of the entity
	 * @param pMappedID mapped ID
	 * @return true if the entity has been processed
	 */
	public boolean isProcessed(Set pProcessedSet, String pEntityType, long pMappedID) {
		Map entityIDs = null;
		
		if ( ! moid.containsKey(pEntityType) ) { 
			moid.put(pEntityType, new HashMap());
		} 
		entityIDs = (Map) moid.get(pEntityType);

		// Iterate through map to see if (key, value) exists
		Iterator lKeys = entityIDs.keySet().iterator();
		// Linear scan over all mappings of the type. This returns true only if pMappedID is a
		// mapped value and the set contains it as a Long.
		while ( lKeys != null && lKeys.hasNext()) {
			Long lKey = (Long)lKeys.next();	
			Long lValue = (Long)entityIDs.get(lKey);
			if (lValue.longValue() == pMappedID) {
				if (pProcessedSet.contains(lValue)) {
					return true;
				}
			}
		}
		return false;
	}	
	
	/* 
	 * Goal is to find the original id based on mapped id.
	 *  
	 * @param pEntityType type of the entity
	 * @param pMappedID mapped id
	 * @return original id, or 0 if none is mapped to the given id
	 */
	public long getOriginalID(String pEntityType, long pMappedID) {
		long lOriginalID = 0l;
		Map entityIDs = null;
		
		if ( ! moid.containsKey(pEntityType) ) { 
			moid.put(pEntityType, new HashMap());
		} 
		entityIDs = (Map) moid.get(pEntityType);

		
		// Iterate through map to see if (key, value) exists
		Iterator lKeys = entityIDs.keySet().iterator();
		while ( lKeys != null && lKeys.hasNext() ) {
			Long lKey = (Long)lKeys.next();	
			Long lValue = (Long)entityIDs.get(lKey);
			// Several original IDs may share one new ID; the first one in HashMap iteration order
			// wins. The result is 0 when nothing matches, so that case looks the same as a mapped
			// original ID of 0.
			if (lValue.longValue() == pMappedID) {
				lOriginalID = lKey.longValue();
				break;
			}
		}
		return lOriginalID;
	}	
	
	// returns the original-to-new ID map for an entity type, or null if none exists
	public Map getEntityMap(String pEntityType) {
		// Unlike the other lookups, this does not create an empty map.
		return (Map) moid.get(pEntityType);
	}
	
}
