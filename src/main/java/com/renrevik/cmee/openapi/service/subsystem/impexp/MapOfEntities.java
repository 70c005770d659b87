package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This object will track a list of entities internally. It is used during
 * import and export to keep track of all items.
 */
public class MapOfEntities {

    Properties mProps=null;
	Map mEntities=null;
	Map mRelationships=null;
	/**
	 * Lookup keys are entity type + "_" + key, for example "asset_42". Relationship lookup keys
	 * use type + ":" + pair key. The lists in mEntities keep insertion order, and the lookup maps
	 * detect duplicates.
	 */
	Map mEntitiesLookup=null;
	Map mRelationshipsLookup=null;
		
	public static final String ENTITY_NAME_ASSET="asset";
	public static final String ENTITY_NAME_ASSETTYPE="assetType";
	public static final String ENTITY_NAME_RELATIONSHIPTYPE="relationshipType";
	public static final String ENTITY_NAME_ACCEPTABLEVALUELIST="acceptableValueList";
	public static final String ENTITY_NAME_REQUIREDMATERIAL="requiredMaterial";

	/**
 * MapOfEntities Constructor
 * 
 */
public MapOfEntities() {
		super();
		// create the hash of List of Entities.
		mEntities=new HashMap();
		mRelationships=new HashMap();
		// used as for lookup of items
		mEntitiesLookup=new HashMap();
		mRelationshipsLookup=new HashMap();
	}

	/**
 * MapOfEntities Clear all data from the MapOfEntities
 * 
 */
	public void clear(){
		mEntities.clear();
		mRelationships.clear();
		mEntitiesLookup.clear();
		mRelationshipsLookup.clear();
	}


	/**
 * MapOfEntities Exposure of underlying keyset
 * 
 * @return Set 
 * 
 */
	public Set getEntityTypes(){
		return mEntities.keySet();
	}

	
	
	/**
 * MapOfEntities Exposure of lists contained is map
 * 
 * @param String pEntityType  
 * 
 * @return List 
 * 
 */
	public List getEntities(String pEntityType){
		return (List)mEntities.get(pEntityType);
	}
	
	
	/**
 * MapOfEntities get Entity Used for entity lookup
 * 
 * @param String pEntityType  
 * @param long pID  
 * 
 * @return IEntity 
 * 
 */
	public IEntity getEntity(String pEntityType,long pID){
		// The long overload finds an entity only if its key is the decimal form of the ID, for
		// example 42 matches key "42".
		return getEntity(pEntityType, Long.toString(pID));
	}

	/**
 * MapOfEntities get Entity Lookup method
 * 
 * @param String pEntityType  
 * @param String pKey  
 * 
 * @return IEntity 
 * 
 */
	public IEntity getEntity(String pEntityType,String pKey){
		return(IEntity)mEntitiesLookup.get(pEntityType+"_"+pKey);
	}

	
	/**
 * MapOfEntities Add Entites to MapOfEntities
 * 
 * @param List pEntityList  
 * 
 */
	public void addEntities(List pEntityList){
		Iterator it = pEntityList.iterator();
		while (it.hasNext()){
			IEntity entity=(IEntity)it.next();
			addEntity(entity);
		}
	}

	/**
 * MapOfEntities Add Entity to MapOfEntities
 * 
 * @param IEntity pEntity  
 * 
 */
	public void addEntity(IEntity pEntity){
		//If not present in Map add hash list and the entity.  If hashlist present 
		//get the hashlist and add entity to list
		String lEntityType=pEntity.getEntityType();
		// The type list is created even when the entity turns out to be a duplicate. If an entity
		// with the same type and key is already present, the first one is kept and this one is
		// ignored.
		if (!mEntities.containsKey(lEntityType)){
			mEntities.put(lEntityType,new ArrayList());
		}
		if (!mEntitiesLookup.containsKey(pEntity.getEntityType()+"_"+pEntity.getKey())){

			List lEntities=(List)mEntities.get(lEntityType);
			lEntities.add(pEntity);
			mEntitiesLookup.put(pEntity.getEntityType()+"_"+pEntity.getKey(),pEntity);
		}
	}

	/**
 * MapOfEntities Replace entity
 * 
 * @param Long pKey  
 * @param IEntity pEntity  
 * 
 */
	public void replaceEntity(Long pKey, IEntity pEntity){
		
		// Unlike addEntity, this always appends, so the list can hold both the old and the new
		// entity. Only the lookup under pKey points to the new one, and pKey need not equal
		// pEntity.getKey().
		String lEntityType=pEntity.getEntityType();
		if (!mEntities.containsKey(lEntityType)){
			mEntities.put(lEntityType, new ArrayList());
		}
		List lEntities=(List)mEntities.get(lEntityType);
		lEntities.add(pEntity);
		mEntitiesLookup.put(pEntity.getEntityType()+"_"+pKey,pEntity);
	
	}
	
	/**
 * MapOfEntities has Entity
 * 
 * @param IEntity pEntity  
 * 
 * @return boolean 
 * 
 */
	public boolean hasEntity(IEntity pEntity){
		return hasEntity(pEntity.getEntityType(),pEntity.getKey());
	}

	/**
 * MapOfEntities has Entity
 * 
 * @param String pEntityType  
 * @param long pID   
 * 
 * @return boolean 
 * 
 */
	public boolean hasEntity(String pEntityType,long pID){
		return hasEntity(pEntityType,""+pID);
	}

	
	/**
 * MapOfEntities has Entity
 * 
 * @param String pEntityType  
 * @param String pKey  
 * 
 * @return boolean 
 * 
 */
	public boolean hasEntity(String pEntityType,String pKey){
		return getEntity(pEntityType,pKey)!=null;
	}

	
	/**
 * MapOfEntities Add Relationship in MapOfEntities
 * 
 * @param String pRelationshipType  
 * @param EntityPair pPair  
 * 
 * @throws OpenAPIException 
 * 
 */
	public void addRelationship(String pRelationshipType, EntityPair pPair) throws OpenAPIException{
		
		// Both ends of the pair must already be added: a missing source gives 10400 and a missing
		// target gives 10401. A pair already recorded under the same relationship type is ignored.
		if (!hasEntity(pPair.getSourceEntityType(),pPair.getSourceEntityKey())){
			throw new OpenAPIException(OAPIMessages.ERR_IMPEXP_MOE_RELATIONSHIP_SOURCE_DOES_NOT_EXIST);
		}

		if (!hasEntity(pPair.getTargetEntityType(),pPair.getTargetEntityKey())){
			throw new OpenAPIException(OAPIMessages.ERR_IMPEXP_MOE_RELATIONSHIP_TARGET_DOES_NOT_EXIST);
		}

		

		if (!mRelationships.containsKey(pRelationshipType)){
			mRelationships.put(pRelationshipType,new ArrayList());
		}
		if (!mRelationshipsLookup.containsKey(pRelationshipType+":"+pPair.getKey())){
		
			List lRelationships=(List)mRelationships.get(pRelationshipType);
			lRelationships.add(pPair);
			mRelationshipsLookup.put(pRelationshipType+":"+pPair.getKey(),pPair);
		}
	}

	
	/**
 * MapOfEntities Get total count of entities
 * 
 * @return int 
 * 
 */
	public int getEntityCount(){
		// This sums the list sizes. Because addEntity skips duplicates, the total counts distinct
		// keys unless replaceEntity has appended extra entries.
		int ret=0;
		Iterator lValueKeys=mEntities.values().iterator();
		while (lValueKeys.hasNext()){
			List lValue=(List)lValueKeys.next();
			ret+=lValue.size();
		}
		
		return ret;
	}


	/**
 * MapOfEntities get Entity Count by EntityType
 * 
 * @param String pEntityType  
 * 
 * @return int 
 * 
 */
	public int getEntityCount(String pEntityType){
		int ret=0;
		if (mEntities.containsKey(pEntityType)){
			ret=((List)mEntities.get(pEntityType)).size();
		}

		return ret;
	}


	/**
 * MapOfEntities get Relationship Count
 * 
 * @return int 
 * 
 */
	public int getRelationshipCount(){
		int ret=0;
		Iterator lValueKeys=mRelationships.values().iterator();
		while (lValueKeys.hasNext()){
			List lValue=(List)lValueKeys.next();
			ret+=lValue.size();
		}

		return ret;
	}
	
	/**
 * MapOfEntities return Map of MapOfEntities
 * 
 * @return Map 
 * 
 */
	public Map getMapEntities(){
		// Returns the live map, so changes made by the caller affect this object.
		return mEntities;
	}

	/**
 * MapOfEntities return Map of Relationships
 * 
 * @return Map 
 * 
 */
	public Map getRelationships(){
		return mRelationships;
	}
	

	/**
 * MapOfEntities calculate Entity Hash - entity type name for an entity class
 * 
 * @param Class pEntityType  
 * 
 * @return String 
 * 
 */
	public static final String calculateEntityHash(Class pEntityType){
		String ret=null;
		// Reads the type name from a new instance created by the no-arg constructor. Vendor is
		// reached only when the class is not an IEntity. The result is null when instantiation
		// fails or the class matches neither branch.
		if (IEntity.class.isAssignableFrom(pEntityType)){
			try{
                IEntity lInstance=(IEntity)pEntityType.newInstance();
				ret=lInstance.getEntityType();
			} catch(Exception e){
                DebugLog.getInstance().printStackTrace(e);
				ret=null;
			}
		} else if (Vendor.class.equals(pEntityType)){
			ret="vendor";
		}
		return ret;
		
	}
	
	/**
 * MapOfEntities get all metadata associated with IEntity
 * 
 * @param IEntity pEntity  
 * 
 * @return List 
 * 
 */
	public List getMetadata(IEntity pEntity){
		List lEntities=getEntities(new MetadataEntryImpl().getEntityType());
		List lRet=new ArrayList();
		if(lEntities!=null){
			Iterator lIter= lEntities.iterator();
			while(lIter.hasNext()){
				IMetadataEntry lMetadataEntry=(IMetadataEntry)lIter.next();
				// Both the ID and the entity type must match, so entries for different types that
				// share an ID are not mixed.
				if(lMetadataEntry.getEntityID()==pEntity.getID() && 
				   lMetadataEntry.getEntityTypeDef().equals(pEntity.getEntityType())){
					lRet.add(lMetadataEntry);
				}
			}
		}
		return lRet;
	}
	
	
	/**
 * MapOfEntities get all metadata entries of type associated with entity
 * 
 * @param IEntity pEntity  
 * @param IMetadataEntryType pMetadataEntryType  
 * 
 * @return List 
 * 
 */
	public List getMetadata(IEntity pEntity, IMetadataEntryType pMetadataEntryType){
		List lEntities=getEntities(new MetadataEntryImpl().getEntityType());
		List lRet=new ArrayList();
		if(lEntities!=null){
			Iterator lIter= lEntities.iterator();
			while(lIter.hasNext()){
				IMetadataEntry lMetadataEntry=(IMetadataEntry)lIter.next();
				if(lMetadataEntry.getEntityID()==pEntity.getID() && 
				   lMetadataEntry.getEntityTypeDef().equals(pEntity.getEntityType())&&
				   lMetadataEntry.getEntryType().equals(pMetadataEntryType.getName())){
					lRet.add(lMetadataEntry);
				}
			}
		}
		return lRet;
	}

	
	/**
 * MapOfEntities Get All Metadata of type
 * 
 * @param IMetadataEntryType pMetadataEntryType  
 * 
 * @return List 
 * 
 */
	public List getMetadata(IMetadataEntryType pMetadataEntryType){
		List lEntities=getEntities(new MetadataEntryImpl().getEntityType());
		List lRet=new ArrayList();
		if(lEntities!=null){
			Iterator lIter= lEntities.iterator();
			while(lIter.hasNext()){
				IMetadataEntry lMetadataEntry=(IMetadataEntry)lIter.next();
				if(lMetadataEntry.getEntryType().equals(pMetadataEntryType.getName())){
					lRet.add(lMetadataEntry);
				}
			}
		}
		return lRet;
	}

    public void setProperties(Properties pProps){
        mProps=pProps;
    }

    public Properties getProperties(){
        return mProps;
    }

    public boolean hasProperties(){
        return (mProps!=null);
    }

    public void addProperty(String pKey, String pVal){
        // Properties are created lazily, so hasProperties stays false until the first property is
        // added.
        if (mProps==null){
            mProps=new Properties();
        }
        mProps.put(pKey, pVal);
    }

    public String getProperty(String pKey){
        String lVal=null;
        if (mProps!=null){
            lVal=mProps.getProperty(pKey);
        }
        return lVal;
    }

}
