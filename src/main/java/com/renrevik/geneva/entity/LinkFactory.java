package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.util.interfaces.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LinkFactory implements Factory {
	
	/**
	 * Remove all links that reference the object specified by the params
	 * and all other links of the same type back to the param
	 * 
	 * @param pConn
	 * @param linkedType
	 * @param linkedKey
	 */
	public int removeAll(DBconnection pConn, String linkedType, long linkedKey) {
		DBcursorEx cursor = null;
		String sql = null;
		boolean rc = false;
	  ArrayList linkedEntityTypes = new ArrayList();	

		int numRecords = 0;
		try {
			cursor = pConn.getCursor();

			sql = "select linkedentitytype from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			rc = cursor.doSelect(sql);

			while (rc && cursor.fetch()) {
			  String linkedEntityType = cursor.getString("linkedentitytype");
			  if (!linkedEntityTypes.contains(linkedEntityType)) {
			    linkedEntityTypes.add(linkedEntityType);
			  }
			}

			sql = "delete from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			numRecords += cursor.doSQL(sql);
			for (int i = 0; i < linkedEntityTypes.size(); i++) {
  			sql = "delete from " + linksTable((String)linkedEntityTypes.get(i)) + " where linkedentityid=" + cursor.format(linkedKey) + " and linkedentitytype=" + cursor.format(linkedType.toLowerCase());
  			numRecords += cursor.doSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return numRecords;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return numRecords;
	}

	/**
	 * Remove all links that reference the object specified by the params
	 * to the same entity type as entityType
	 * and all other links of the same type back to the param
	 * 
	 * @param pConn
	 * @param linkedType
	 * @param linkedKey
	 * @param entityType
	 */
	public int removeAll(DBconnection pConn, String linkedType, long linkedKey, String entityType) {
		DBcursorEx cursor = null;
		String sql = null;
		boolean rc = false;
		int numRecords = 0;
	  ArrayList linkedEntityTypes = new ArrayList();	
		try {
			cursor = pConn.getCursor();

			sql = "delete from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey) + " and linkedentitytype=" + cursor.format(entityType.toLowerCase());
			numRecords += cursor.doSQL(sql);
			sql = "delete from " + linksTable(entityType) + " where linkedentityid=" + cursor.format(linkedKey) + " and linkedentitytype=" + cursor.format(linkedType.toLowerCase());
			numRecords += cursor.doSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return numRecords;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return numRecords;
	}

	/**
	 * Remove all links that reference the object specified by the params
	 * entity specified by the entityType and contained in the collection of entity keys
	 * and all other reverse links of the same type back to the param object
	 * 
	 * @param pConn			DB Connection
	 * @param linkedType	entity type param
	 * @param linkedKey		entity key param
	 * @param entityType	entity type to remove
	 * @param entityKeys	keys to remove
	 */
	public int removeLinks(DBconnection pConn, String linkedType, long linkedKey, String entityType, Collection entityKeys) {
		int numRecords = 0;
		if ((entityKeys == null) || (entityKeys.size() == 0)) {
			return numRecords;
		}
		
		DBcursorEx cursor = null;
		String sql = null;
		try {
			cursor = pConn.getCursor();
			sql = "delete from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			sql = sql + " and linkedentitytype=" + cursor.format(entityType.toLowerCase());
			sql = sql + " and linkedentityid in (";
			Iterator iter = entityKeys.iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				sql = sql + cursor.format(key);
				if (iter.hasNext()) {
					sql = sql + ", ";
				}
			}
			sql = sql + ")";
			numRecords = cursor.doSQL(sql);
			
			sql = "delete from " + linksTable(entityType) + " where linkedentityid=" + cursor.format(linkedKey);
			sql = sql + " and linkedentitytype=" + cursor.format(linkedType.toLowerCase());
			sql = sql + " and entityid in (";
			iter = entityKeys.iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				sql = sql + cursor.format(key);
				if (iter.hasNext()) {
					sql = sql + ", ";
				}
			}
			sql = sql + ")";
			numRecords += cursor.doSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return numRecords;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return numRecords;
	}
	
	/**
	 * Create link between two entities in the links table
	 * 
	 * @param pConn				db connection
	 * @param linkedType		entity type param
	 * @param linkedKey			entity key param
	 * @param entityType		entity type to add
	 * @param entityKey			key to add
	 * @return					number of records added
	 */
	public int addLink(DBconnection pConn, String linkedType, long linkedKey, String entityType, long entityKey) {
		ArrayList entityKeys = new ArrayList();
		entityKeys.add(String.valueOf(entityKey));
		
		return addLinks(pConn, linkedType, linkedKey, entityType, entityKeys);
	}
	
	/**
	 * Create links between an entity and other entities in the links table
	 * 
	 * @param pConn				db connection
	 * @param linkedType		entity type param
	 * @param linkedKey			entity key param
	 * @param entityType		entity type to add
	 * @param entityKeys		keys to add
	 * @return					number of records added
	 */
	public int addLinks(DBconnection pConn, String linkedType, long linkedKey, String entityType, Collection entityKeys) {
		int numRecords = 0;
		if ((entityKeys == null) || (entityKeys.size() == 0)) {
			return numRecords;
		}
		
		DBcursorEx cursor = null;
		int numKeys = 0;
		try {
			cursor = pConn.getCursor();
			
			String selectsql = "select count(*) as acount from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			selectsql = selectsql + " and linkedEntityType=" + cursor.format(entityType.toLowerCase()) + " and linkedEntityID=";
			
			String insertsql = "insert into " + linksTable(linkedType) + "(entityid, linkedentitytype, id, linkedentityid) values (";
			insertsql = insertsql + cursor.format(linkedKey) + ", ";
			insertsql = insertsql + cursor.format(entityType.toLowerCase()) + ", ";
			
			boolean rc;
			Iterator iter = entityKeys.iterator();
			while (iter.hasNext()) {
				long numlinks = 0;
				String key = (String)iter.next();

				// don't link to oneself
				if (linkedType.equals(entityType) && (linkedKey == Long.parseLong(key))) {
					continue;
				}

				String formattedKey = cursor.format(Long.parseLong(key));

				// check to see if the link is already there
				String sql2 = selectsql + formattedKey;
				rc = cursor.doSelect(sql2);
				while (rc && cursor.fetch()) {
					numlinks += cursor.getLong("acount");
				}
				if (numlinks == 0) {
					numRecords += cursor.doSQL(insertsql + cursor.format(pConn.getNextID("GEN_LINKS")) + ", " + formattedKey + ")");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to add links", e);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return numRecords;
	}
	
	/**
	 * Get the number of links from an entity type to other entities
	 * 
	 * @param pConn				db connection
	 * @param linkedType		entity type param
	 * @param linkedKey			entity key param
	 * @param returnType		entity type to link to
	 */
	public int getLinkCount(DBconnection pConn, String linkedType, long linkedKey, String returnType) {
		DBcursorEx cursor = null;
		String sql = null;
		boolean rc = false;
		int count = 0;
		try {
			cursor = pConn.getCursor();

			sql = "select count(*) as acount from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			sql += " and linkedentitytype=" + cursor.format(returnType.toLowerCase());
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				count = cursor.getInt("acount");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return count;
	}
	
	/**
	 * Get all the links from an entity type to other entities
	 * 
	 * @param pConn				db connection
	 * @param linkedType		entity type param
	 * @param linkedKey			entity key param
	 */
	public Map getLinks(DBconnection pConn, String linkedType, long linkedKey) {
		Map linkedEntities = new TreeMap();
		DBcursorEx cursor = null;
		String sql = null;
		boolean rc = false;
		ArrayList dataset = new ArrayList();
		try {
			cursor = pConn.getCursor();

			sql = "select linkedentitytype, linkedentityid from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				String linkedentitytype = cursor.getString("linkedentitytype");
				String linkedentityid = cursor.getString("linkedentityid");
				ArrayList ids = (ArrayList)linkedEntities.get(linkedentitytype);
				if (ids == null) {
					ids = new ArrayList();
					linkedEntities.put(linkedentitytype, ids);
				}
				ids.add(linkedentityid);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return linkedEntities;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return linkedEntities;
	}
	
	/**
	 * Get all the links from an entity type to other entities
	 * 
	 * @param pConn				db connection
	 * @param linkedType		entity type param
	 * @param linkedKey			entity key param
	 * @param returnType		entity type to link to
	 */
	public ArrayList getLinks(DBconnection pConn, String linkedType, long linkedKey, String returnType) {
		DBcursorEx cursor = null;
		String sql = null;
		boolean rc = false;
		ArrayList dataset = new ArrayList();
		try {
			cursor = pConn.getCursor();

			sql = "select linkedentityid as akey from " + linksTable(linkedType) + " where entityid=" + cursor.format(linkedKey);
			sql += " and linkedentitytype=" + cursor.format(returnType.toLowerCase());
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
			  dataset.add(cursor.getString("akey"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return dataset;
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return dataset;
	}
	
	/**
	 * Build the links table name for an entity type; the type goes into
	 * the SQL text as is, so only plain identifier characters are accepted
	 */
	private static String linksTable(String type) {
		if (type == null || !type.matches("\\w+")) {
			throw new IllegalArgumentException("Invalid entity type: " + type);
		}
		return "gen" + type + "_links";
	}

  public static void main(String[] args) {
  }
}
