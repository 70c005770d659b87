/*
 * Process-wide cache of entities in three levels: lowercased entity type name to entity id to a
 * filter string to the entity, with the empty string as the unfiltered entry. The shared instance
 * is created when the class loads, and its enabled flag is read once from GenevaResources; when
 * disabled, add stores nothing and get always misses, though the remove methods still act on the
 * maps.
 */
package com.renrevik.geneva.entity;

import com.renrevik.geneva.util.GenevaResources;

import java.util.TreeMap;

public class EntityCache
{
	
	/**
	 * The <code>EntityCache</code> instance
	 */
	private static EntityCache instance = new EntityCache();
	protected TreeMap entitytypes = new TreeMap();
	
	/**
	 * Flag indicating whether caching is enabled or not
	 */
	protected boolean enabled = true;
	
	
	public EntityCache()
	{
		// Only a value equal to true ignoring case enables caching; e.g. "yes" disables it.
		enabled = GenevaResources.get("cache.enabled", "true").equalsIgnoreCase("true");
	}
	
	public static EntityCache getInstance()
	{
		return instance;
	}

	public TreeMap getEntityMap(String theEntityType)
	{
		String entitytype = null;
		
		
		if(theEntityType == null)
		{
			return null;
		}
		
		// Lowercasing makes "Asset" and "ASSET" share one map.
		entitytype = theEntityType.toLowerCase();

		if(!this.entitytypes.containsKey(entitytype.toLowerCase()))
		{
			// Looking up an unknown type creates and stores an empty map, so reads and removes
			// also add type entries.
			this.entitytypes.put(entitytype, new TreeMap());
		}
		
		
		return (TreeMap)this.entitytypes.get(entitytype);
		
	}
	
	public void remove()
	{
		this.entitytypes.clear();
	}
	
	public void remove(String theEntityType)
	{
		TreeMap entityMap = this.getEntityMap(theEntityType);
		if(entityMap != null)
		{
			entityMap.clear();
		}
	}

	public void remove(String theEntityType, long id)
	{
		TreeMap entityMap = this.getEntityMap(theEntityType);
		if(entityMap != null)
		{
			Long entityID = new Long(id);
			if(entityMap.containsKey(entityID))
			{
				entityMap.remove(entityID);
			}
		}
		
	}
	
	public IEntity get(String theEntityType, long id)
	{
		return this.get(theEntityType, id, "");
	}



	public IEntity get(String theEntityType, long id, String filterstr)
	{
		if(!this.enabled)
		{
			return null;
		}
		Long entityKey = new Long(id);
		TreeMap entityMap = this.getEntityMap(theEntityType);
		if(entityMap == null || !entityMap.containsKey(entityKey))
		{
			return null;
		}
		// A missing filter is a miss, e.g. an entity cached under "" is not returned for the
		// filter "active".
		TreeMap filterMap = (TreeMap)entityMap.get(entityKey);
		if(!filterMap.containsKey(filterstr))
		{
			return null;
		}
		return (IEntity)filterMap.get(filterstr);
		
	}



	public void add(String theEntityType, IEntity entity)
	{
		this.add(theEntityType, entity, "");
	}


	public void add(String theEntityType, IEntity entity, String filterstr)
	{
		if(!this.enabled)
		{
			
			return;
		}
		
		TreeMap entityMap = this.getEntityMap(theEntityType);
		if(entityMap != null)
		{
			Long entityKey = new Long(entity.getID());
			if(!entityMap.containsKey(entityKey))
			{
				entityMap.put(entityKey, new TreeMap());
			}
			
			TreeMap filterMap;
			filterMap = (TreeMap)entityMap.get(entityKey);
			if(filterMap == null)
			{
				filterMap = new TreeMap();
				entityMap.put(entityKey, filterMap);
			}
			if(filterMap.containsKey(filterstr))
			{
				filterMap.remove(filterstr);
			}
			// Adding again with the same id and filter replaces the earlier entity.
			filterMap.put(filterstr, entity);
		}
		
	}


}
