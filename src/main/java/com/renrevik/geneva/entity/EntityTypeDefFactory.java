package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cached EntityType factory. Provides access to 
 * entity type definitions via cache.
 *
 * @see EntityTypeDef
 */
public class EntityTypeDefFactory {
	// Entity types
	public static long ENTITY_TYPE_ASSET = 100;   // asset
	public static long ENTITY_TYPE_PROJECT = 200; // project
	public static long ENTITY_TYPE_SAVEDSEARCH = 300; // saved search
	public static long ENTITY_TYPE_CMFENTRY = 400; // cmf entry
	public static long ENTITY_TYPE_METADATAENTRY = 500; // metadata entry
	public static long ENTITY_TYPE_ASSETTYPE = 600; // asset type
	public static long ENTITY_TYPE_IMPEXPJOB = 700; // impexp job

	protected Map cache = new HashMap();
	protected Map nameCache = new HashMap();


	// Singleton
	protected static EntityTypeDefFactory instance = null;

	/**
	 * Get singleton instance
	 * @return factory instance
	 */
	public static synchronized EntityTypeDefFactory getInstance() {
		if (EntityTypeDefFactory.instance == null) {
			EntityTypeDefFactory.instance = new EntityTypeDefFactory();
		}
		return EntityTypeDefFactory.instance;
	}


	public long getEntityTypeDefID(String pName) {
		IEntityTypeDef lDef = getEntityTypeDef(pName);
		// Throws NullPointerException when no definition has this name.
		return lDef.getID();
	}

	public static String getCacheName() {
		return "EntityTypeDef";
	}


	/**
	 * Loads every definition once; the caches are not refreshed afterwards unless entries are
	 * added or removed.
	 */
	protected EntityTypeDefFactory() {
		// load from database
		loadEntityTypeDefs();
	}

	/**
	 * key must be a Long, or the cast in the loop throws ClassCastException.
	 */
	public synchronized void removeFromCache(Object key) {
		cache.remove(key);

		// Have to loop through to find key in name cache
		Iterator it = nameCache.values().iterator();
		String lName = null;
		while (it.hasNext()) {
			EntityTypeDef lDef = (EntityTypeDef) it.next();
			if (lDef.getID() == ((Long) key).longValue()) {
				lName = lDef.getName();
				break;
			}
		}

		// When no definition has this id, lName stays null and nothing is removed from nameCache.
		nameCache.remove(lName);
	}


	protected synchronized void addToCache(Object obj) {
		if (obj == null) {
			return;
		}

		EntityTypeDef lDef = (EntityTypeDef) obj;

		cache.put(new Long(lDef.getID()), lDef);
		// A later definition with the same name replaces the earlier one in nameCache, while both
		// stay in cache under their ids.
		nameCache.put(lDef.getName(), lDef);
	}


	/**
	 * Get the entity type definition for the specified
	 * entity type id.
	 *
	 * @param pID the entity id
	 * @return the entity type def, null if none
	 */
	public synchronized IEntityTypeDef getEntityTypeDef(long pID) {
		return (IEntityTypeDef) cache.get(new Long(pID));
	}

	/**
	 * Get the entity type definition for the specified
	 * entity type name.
	 *
	 * @param pName the entity name
	 * @return the entity type def, null if none
	 */
	public synchronized IEntityTypeDef getEntityTypeDef(String pName) {
		return (IEntityTypeDef) nameCache.get(pName);
	}


	/**
	 * Get all entity type definitions.
	 *
	 * @return entity type definitions, empty if none
	 */
	public synchronized List getEntityTypeDefs() {
		// A copy of the cached definitions, in HashMap order rather than id order.
		return new ArrayList(cache.values());
	}

	/**
	 * Retrieve entity type definitions into the cache.
	 */
	public List loadEntityTypeDefs() {
		List lEntityTypeDefs = new ArrayList();

		DBconnection conn = null;
		DBcursorEx cursor = null;
		try {
			conn = new DBconnection(getClass().getName());
			cursor = conn.getNewCursor();

			String sql = "" +
					"select id, name, classname, factoryname from entitytypedefs order by id";

			boolean rc = cursor.doSelect(sql);
			if (!rc) {
				throw new SQLException("Cannot read the entity type definitions");
			}
			// Rows are added to the caches one by one, so a failure partway keeps the rows already
			// read.
			while (rc && cursor.fetch()) {
				EntityTypeDef def = new EntityTypeDef();
				def.setID(cursor.getLong("id"));
				def.setName(cursor.getString("name"));
				def.setEntityClassname(cursor.getString("classname"));
				def.setFactoryClassname(cursor.getString("factoryname"));

				// Add to the map
				addToCache(def);
				lEntityTypeDefs.add(def);
			}

		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Cursor and connection are cleaned up on both the success and the exception path.
			if (cursor != null) {
				cursor.cleanup();
			}
			if (conn != null) {
				conn.cleanup();
			}

		}

		return lEntityTypeDefs;
	}
}
