/*
 * Loads, caches, saves and deletes hierarchical categorizations and the categorization types that
 * group them, building SQL by hand and running it through cursors taken from the caller's
 * DBconnection. A single instance, created in the static initializer, holds two caches keyed by
 * Long ID and scoped by the connection's transaction. getCategorization and getCategorizationType
 * fill those caches on a miss and return clones; the save and delete methods evict entries after
 * writing. Saving a categorization also rewrites categorizationsindex, which pairs each
 * categorization with itself and every ancestor, and the assigned-only queries join through that
 * table. Trees are assembled by recursive per-parent queries.
 */
package com.renrevik.cmee.factory;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.query.ISearchTermMapper;
import com.renrevik.geneva.query.ISearchTermMapping;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.SearchTermMapping;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.geneva.query.util.QueryUtil;
import com.renrevik.util.Results;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements ISearchTermMapper so that findCategorizationTypes can pass this factory to
 * QueryUtil.generateWhereSQL when turning a search term group into a where clause.
 */
public class CategorizationFactory
	implements ICategorizationFactory, ISearchTermMapper
{
	/**
	 * Set once by the static initializer and returned by getInstance; the protected constructor
	 * limits further instances to this package and subclasses.
	 */
	protected static CategorizationFactory instance = null;
	/**
	 * caches the values for the list of Categorizations and 
	 * categorizations created on the fly.
	 */
	protected ICache categorizationCache;
	/**
	 * caches the categorizationType objects as they are found.
	 */
	protected ICache categorizationTypeCache;
	/**
	 * quick access to see if Categorization caching is turned on or not.
	 */
	protected final boolean cacheEnabled = 
			SettingsBroker.getInstance().getBooleanSetting(
					"cmee.server.cache.categorizations") && 
			SettingsBroker.getInstance().getBooleanSetting(
					"cmee.server.cache.systemwide");

    protected static Map sMappings = new HashMap();

	/**
	 * sMappings is initialised at its declaration, which comes before this block, so it is already
	 * a map when the 'name' entry is put.
	 */
	static
    {
        instance = new CategorizationFactory();

        sMappings.put("name", new SearchTermMapping("name", "name"));
    }

    public static CategorizationFactory getInstance()
    {
        return instance;
    }

    /**
     * Both caches are obtained by name from CacheFactory. cacheEnabled has already been computed
     * by its field initializer before this body runs, so categorization caching follows the
     * settings as they were at construction, and both the per-type and systemwide settings must be
     * true.
     */
    protected CategorizationFactory()
	{
		categorizationCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.Categorization");
		categorizationTypeCache = 
				CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.CategorizationType");
	}
	/**
	* Removes a Categorization from the cache
	* @param pConn DBConnection
	* @param key ID of the Categorization to remove from the cache
	*/
	public synchronized void removeCategorizationFromCache(DBconnection pConn, Object key)
	{
		// Eviction is skipped when caching is off, because addCategorizationToCache is gated by
		// the same final flag and never stored anything; a null connection passes a null
		// transaction to the cache.
		if(key != null && cacheEnabled)
		{
		   categorizationCache.remove(pConn == null ? null : pConn.getTransaction(), key);
		}
	}
	/**
	* Adds the specified Categorization to the cache and stores it against the specified key.
	* @param pConn DBConnection
	* @param key ID of the Categorization to add to the cache
	* @param value categorization to add to the cache
	*/
	protected synchronized void addCategorizationToCache(DBconnection pConn, Object key, Object value)
	{
		if(key != null && value != null && cacheEnabled)
		{
			// An existing entry is kept rather than overwritten, so a value already cached for the
			// transaction wins over the one passed here.
			if(!categorizationCache.containsKey(pConn == null ? null : pConn.getTransaction(), key))
			{
		        categorizationCache.put(pConn == null ? null : pConn.getTransaction(), key, value);				
			}
		}
	}
	/**
	* Clears all Categorization objects from the cache
	*/
	public synchronized void clearCategorizationCache()
	{
		categorizationCache.clear();
	}
	/**
	 * Reports whether categorizationtypes holds a row with id pID, using selectOne on a fresh
	 * cursor; database errors propagate to the caller after the cursor is cleaned up.
	 */
	public boolean exists(DBconnection pConn, long pID) throws Exception
	{
		boolean lExist = false;
		
		String lSQL = "";
		DBcursorEx lCursor = null;
		
		try
		{
			lCursor = pConn.getNewCursor();
	
			lSQL = "SELECT id FROM categorizationtypes WHERE id = " + pID;
			if(lCursor.selectOne(lSQL))
			{
				lExist = true;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(lCursor != null)
			{
				lCursor.cleanup();
			}
		}

		return lExist;
	}

	/**
	 * Serves from the categorization cache when possible; on a miss it loads from the database and
	 * offers the result to the cache, which ignores nulls and does nothing while caching is
	 * disabled. A missing row gives null; otherwise the caller receives a clone instead of the
	 * cached object, so changes to the result are made on a separate object.
	 */
	public Categorization getCategorization(DBconnection conn, long id)
	{
		Categorization cat = null;
		Long categorizationid = new Long(id);

		cat = (Categorization) categorizationCache.get(conn == null ? null : conn.getTransaction(), categorizationid);
		if(cat == null)
		{
            cat = loadCategorization(conn, id);
            addCategorizationToCache(conn, categorizationid, cat);
		}
		if(cat == null)
		{
		    return cat;
		}
		return (Categorization)cat.clone();
	} 

	/**
	 * Reads one categorizations row directly, bypassing the cache. No matching row, or any
	 * exception (which is logged), yields null; if several rows matched, the last one fetched
	 * would be returned.
	 */
	public Categorization loadCategorization(DBconnection conn, long id)
	{
		DBcursorEx cursor = null;
		Categorization categorization = null;
        try
		{
            cursor = conn.getNewCursor();

			String sql = "select superid, typeid, name, description, activestatus "
				+"from categorizations where id="+cursor.format(id);

			boolean rc = cursor.doSelect(sql);

			while(rc && cursor.fetch())
			{
				categorization = new Categorization();
				categorization.setID(id);
				categorization.setName(cursor.getString("name"));
				categorization.setDescription(cursor.getString("description"));
				// A parent ID of 0 is treated as 'no parent' throughout this class, and saving
				// writes SQL null for it.
				categorization.setParentID(cursor.getLong("superid"));
				categorization.setTypeID(cursor.getLong("typeid"));
				categorization.setActiveStatus(cursor.getInt("activestatus")); 
			}
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			categorization = null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}
		return categorization;
	}

	public boolean saveCategorization(DBconnection conn, Categorization cat)
	{
		return saveCategorization(conn, cat, false);
	}

	/**
	 * Inserts the categorization when its ID is not positive, otherwise updates only the columns
	 * that differ from the stored copy. Whenever a row was written, its ancestor index is rebuilt,
	 * and if the parent changed every descendant's index is rebuilt too. With fulltree, children
	 * are then saved recursively after inheriting this categorization's type, its ID as parent,
	 * and a positive active status. Any exception is logged and reported as false.
	 */
	public boolean saveCategorization(DBconnection conn, Categorization cat, boolean fulltree)
	{
		DBcursorEx cursor = null;
		Categorization oldCat = null;

		StringBuffer sql = new StringBuffer();
		boolean modified = false;

		long catid = 0;
		try
		{
			cursor = conn.getNewCursor();
			// The new ID is set on cat before the insert runs, so cat keeps that ID even if the
			// insert or a later step fails and false is returned.
			if(cat.getID() <= 0)
			{
                catid = conn.getNextID("CATEGORIZATIONS");
				cat.setID(catid);
				
                sql.append("insert into categorizations (id, superid, typeid, name, ").append("description, activestatus) values (");
                sql.append(cursor.format(catid)).append(", ");
                // A parent ID of 0 is stored as SQL null, marking a root; any other value is
                // written as the superid.
                if(cat.getParentID() == 0)
                {
                    sql.append("null, ");
                }
                else
                {
                    sql.append(cursor.format(cat.getParentID())).append(", ");
                }
                sql.append(cursor.format(cat.getTypeID())).append(", ");
                sql.append(cursor.format(cat.getName())).append(", ");
                sql.append(cursor.format(cat.getDescription())).append(", ");
                sql.append(cursor.format(cat.getActiveStatus())).append(")");
				
				cursor.doSQL(sql.toString());
				
				modified = true;
			}
			else
			{
				catid = cat.getID();

				// oldCat comes from getCategorization, so it may be the cached copy; its values
				// decide which columns appear in the UPDATE.
				oldCat = getCategorization(conn, catid);

				// The branches cover becoming a root (null is written only if there was a parent),
				// gaining a parent after being a root, and moving between two parents. Example:
				// old parent 0 and new parent 5 take the second branch and append superid set to
				// 5.
				if(cat.getParentID() == 0)
				{
					if(oldCat.getParentID() > 0)
					{
						sql.append("superid=null").append(", ");
					}
				}
				else if(oldCat.getParentID() == 0)
				{
					sql.append("superid=").append(cursor.format(cat.getParentID())).append(", ");
				}
				else if(oldCat.getParentID() != cat.getParentID())
				{
					sql.append("superid=").append(cursor.format(cat.getParentID())).append(", ");
				}
				if(cat.getTypeID() != oldCat.getTypeID())
				{
					sql.append("typeid=").append(cursor.format(cat.getTypeID())).append(", ");
				}
				if(!cat.getName().equals(oldCat.getName()))
				{
					sql.append("name=").append(cursor.format(cat.getName())).append(", ");
				}
				if(!cat.getDescription().equals(oldCat.getDescription()))
				{
					sql.append("description=").append(cursor.format(cat.getDescription())).append(", ");
				}
				if(cat.getActiveStatus() != oldCat.getActiveStatus())
				{
					sql.append("activestatus=").append(cursor.format(cat.getActiveStatus())).append(", ");
				}
				// Each changed column was appended with a trailing ', ', so two characters are
				// dropped before the where clause; 'name=..., typeid=3, ' becomes 'name=...,
				// typeid=3'. When nothing changed no UPDATE is sent and modified stays false,
				// which also skips the index rebuild.
				if(sql.length() > 0)
				{
					
					String sqlstr = "";
					sqlstr = "UPDATE CATEGORIZATIONS SET "+sql.substring(0,sql.length()-", ".length())
									+" where id="+cursor.format(catid);
					
					int intRes = cursor.doSQL(sqlstr);
					// Any update count other than one throws, which the outer catch turns into a
					// false return.
					if(intRes != 1)
					{
						throw new Exception("Unable to update Categorization record");
					}
					
					modified = true;
				}
			}
			if(modified)
			{
				// Old rows indexing this categorization are removed before the ancestor chain is
				// reinserted, so an ancestor from a previous parent does not remain.
				sql = new StringBuffer();
				sql.append("delete from categorizationsindex where indexedid=").append(cursor.format(catid));
				cursor.doSQL(sql.toString());

				// The walk starts with cat itself, giving it a self row, then follows parent IDs
				// through getCategorization. Example: cat 7 under 4 under root 1 yields rows
				// (7,7), (4,7) and (1,7). A failing insert is logged and skipped, and the walk
				// continues upward.
				Categorization next = cat;
				while(next != null)
				{
				    try
                    {
	    				sql = new StringBuffer();
	    				sql.append("insert into categorizationsindex (catid, indexedid) values (")
	    					.append(cursor.format(next.getID())).append(",")
	    					.append(catid).append(")");
	    				cursor.doSQL(sql.toString());
                    }
                    catch(SQLException sqe)
                    {
                        DebugLog.getInstance().printStackTrace(sqe);
                    }
					if(next.getParentID() > 0)
					{
						next = getCategorization(conn, next.getParentID());
					}
					else
					{
						next = null;
					}
				}
				// Evicting here, before descendants are reindexed, makes their ancestor walks load
				// this categorization's new parent from the database instead of a cached copy that
				// still has the old parent.
				removeCategorizationFromCache(conn, new Long(catid));
				// When the parent changed, descendants are reindexed so their rows list the new
				// ancestors.
				if(oldCat != null && oldCat.getParentID() != cat.getParentID())
				{
					// Descendants are found through the index itself: rows whose catid is this
					// categorization, excluding its own self row. Their IDs are read into a list
					// before any reindexing, so the select is fully consumed before the shared
					// cursor is given new statements.
					List lDescendants = new ArrayList();
					cursor.setSqlstmt("select indexedid from categorizationsindex where catid=? and indexedid<>?");
					cursor.setLong(1, catid);
					cursor.setLong(2, catid);
					boolean lRc = cursor.doSelect();
					while(lRc && cursor.fetch())
					{
						lDescendants.add(new Long(cursor.getLong("indexedid")));
					}
					for(int i = 0; i < lDescendants.size(); i++)
					{
						reindexCategorization(conn, cursor, ((Long)lDescendants.get(i)).longValue());
					}
				}
			}

			if(fulltree)
			{
				Categorization childCat;
				// Children are saved even when this categorization itself was unchanged, so a
				// full-tree save always visits every node.
				Iterator iter = cat._getChildren().iterator();
				while(iter.hasNext())
				{
					childCat = (Categorization)iter.next();
					childCat.setTypeID(cat.getTypeID());
					childCat.setParentID(cat.getID());
					// Only a positive active status is pushed down; with 0 or less each child
					// keeps its own.
					if(cat.getActiveStatus()>0){
                    	childCat.setActiveStatus(cat.getActiveStatus());
					}

					// A failed child save returns false, which this level turns into an exception
					// and then into its own false, so the failure reaches the top call; rows
					// already written by earlier children are not undone here.
					if(!saveCategorization(conn, childCat, fulltree))
					{
						throw new Exception("Unable to save Categorization");
					}
				}
			}

			// Evicted when this row and its index were rewritten, and again after the children
			// are saved.
			if (modified)
			{
				removeCategorizationFromCache(conn, new Long(cat.getID()));
			}
			
			if (cursor != null)
			{
				cursor.cleanup();
			}            
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
			}
		}
		return true;
	}

	/**
	 * Rebuilds the index rows for categorization pID on the caller's cursor: deletes every row
	 * indexing pID, then inserts (ancestor, pID) for pID itself and each ancestor up to a root.
	 * Unlike the loop in saveCategorization, insert errors are not caught, so a failure propagates
	 * and makes saveCategorization return false.
	 */
	private void reindexCategorization(DBconnection conn, DBcursorEx cursor, long pID) throws Exception
	{
		cursor.setSqlstmt("delete from categorizationsindex where indexedid=?");
		cursor.setLong(1, pID);
		cursor.doSQL();
		Categorization next = getCategorization(conn, pID);
		cursor.setSqlstmt("insert into categorizationsindex (catid, indexedid) values (?,?)");
		while(next != null)
		{
			cursor.setLong(1, next.getID());
			cursor.setLong(2, pID);
			cursor.doSQL();
			next = next.getParentID() > 0 ? getCategorization(conn, next.getParentID()) : null;
		}
	}
	/**
	 * Removes a categorization type from the cache
	 * @param pConn DBConnection 
	 * @param key ID of the categorization type to remove from the cache.
	 */
	public synchronized void removeCategorizationTypeFromCache(DBconnection pConn, Object key)
	{     
        // Removal is not gated by the cache settings and is attempted on every call.
        categorizationTypeCache.remove(pConn == null ? null : pConn.getTransaction(), key);
	}
	/**
	* Adds the specified categorization type to the cache and stores it against the specified key.
	* @param pConn DBConnection 
	* @param key ID of the categorization type to add to the cache
	* @param value categorization type to add to the cache
	*/
	protected synchronized void addCategorizationTypeToCache(DBconnection pConn, Object key, Object value)
	{
		// Unlike the categorization cache, the type-cache settings are read from SettingsBroker on
		// every add, so changing them takes effect without a new factory instance.
		if(key != null && value != null && SettingsBroker.getInstance().getBooleanSetting(
					"cmee.server.cache.categorizationtypes") && SettingsBroker.getInstance().getBooleanSetting(
							"cmee.server.cache.systemwide"))
		{
		    if(!categorizationTypeCache.containsKey(pConn == null ? null : pConn.getTransaction(), key))
			{
				categorizationTypeCache.put(pConn == null ? null : pConn.getTransaction(), key, value);				
			}
		}
	}
	/**
	* Clears all categorization type objects from the cache
	*/
	public synchronized void clearCategorizationTypeCache()
	{
		categorizationTypeCache.clear();
	}

	/**
	 * Whether the key is cached decides the path: when it is absent the type is loaded and offered
	 * to the cache; when present but mapped to null the type is reloaded without being cached
	 * again. A null result is returned as is, any other as a clone.
	 */
	public CategorizationType getCategorizationType(DBconnection conn, long id)
	{
		CategorizationType cat = null;
		Long categorizationTypeid = new Long(id); 

		if(!categorizationTypeCache.containsKey(conn == null ? null : conn.getTransaction(), categorizationTypeid))
		{
            cat = loadCategorizationType(conn, id);
			addCategorizationTypeToCache(conn, categorizationTypeid, cat);
        }
		else
		{
			cat = (CategorizationType) categorizationTypeCache.get(conn == null ? null : conn.getTransaction(), categorizationTypeid);
			if(cat == null)
			{
				cat = loadCategorizationType(conn, id);
			}
		}
		if(cat == null)
		{
		    return cat;
		}
		return (CategorizationType)cat.clone();
	}

	public CategorizationType loadCategorizationType(DBconnection conn, long id)
	{
		return loadCategorizationType(conn, id, false);
	}

	/**
	 * Loads the type's columns, optionally its full categorization tree, and then its external IDs
	 * from cattypeexternalidindex into a String array. Any exception is logged and gives null.
	 */
	public CategorizationType loadCategorizationType(DBconnection conn, long id, boolean fulltree)
	{
		DBcursorEx cursor = null;
		CategorizationType categorizationType = null;
		
		String sql = "";
		boolean rc;
		
		try
		{
			cursor = conn.getNewCursor();
			categorizationType = new CategorizationType();
			sql = "select name, displaysingular, displayplural, custom, systemonly, "
				+ "assetassignable, projectassignable, flat, exclusiveassign from categorizationtypes where id="
				+ cursor.format(id);

			rc = cursor.doSelect(sql);

			while(rc && cursor.fetch())
			{
				categorizationType.setID(id);
				categorizationType.setName(cursor.getString("name"));
				categorizationType.setDisplaySingular(cursor.getString("displaysingular"));
				categorizationType.setDisplayPlural(cursor.getString("displayplural"));
				categorizationType.setCustom(cursor.getBoolean("custom"));
				categorizationType.setSystemOnly(cursor.getBoolean("systemonly"));
				categorizationType.setAssetAssignable(cursor.getBoolean("assetassignable"));
				categorizationType.setProjectAssignable(cursor.getBoolean("projectassignable"));
				categorizationType.setFlat(cursor.getBoolean("flat"));
				categorizationType.setExclusiveAssign(cursor.getBoolean("exclusiveassign"));

				if(fulltree)
				{
                    categorizationType._setCategorizations(
                            loadCategorizationsFullTree(conn, id));
				}
			}
			// setID is only called inside the fetch loop, so an ID still at 0 here means no row
			// was fetched, and null is returned before external IDs are queried.
			if(categorizationType.getID() == 0)
            {
                return null;
            }
			// Load external ID Index
			sql = "SELECT externalid FROM cattypeexternalidindex WHERE cattypeid = " + id;
			rc = cursor.doSelect(sql);
			List lExternalIDs = new ArrayList();
			while (rc && cursor.fetch())
			{
				lExternalIDs.add(cursor.getString("externalid"));
			}
			categorizationType.setExternalIDs((String[])lExternalIDs.toArray(new String[0]));
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			return null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
			}
		}
		return categorizationType;
	}

	/**
	 * Exact, case-insensitive lookup returning the first match or null; when several types share a
	 * name, which comes first depends on the database's row order.
	 */
	public CategorizationType findCategorizationType(DBconnection conn, String name)
	{
        CategorizationType[] ret = findCategorizationType(conn, name, true);
        if(ret != null && ret.length > 0)
        {
            return ret[0];
        }
        return null;
	}

    /**
     * Builds the where clause from pQuery through QueryUtil with this factory as the term mapper,
     * then loads each matched type directly without the cache. Errors are logged and whatever was
     * collected so far is returned.
     */
    public CategorizationType[] findCategorizationTypes(DBconnection pConn, SearchTermGroup pQuery)
    {
        DBcursorEx lCursor = null;
        List lRet = new ArrayList();
        try
        {
            lCursor = pConn.getNewCursor();
            
            String lSql = "select id from categorizationtypes ";
            lSql += QueryUtil.generateWhereSQL(lCursor, pQuery, this);
            
            boolean rc = lCursor.doSelect(lSql);
            while(rc && lCursor.fetch())
            {
                lRet.add(loadCategorizationType(pConn, lCursor.getLong("id")));
            }            
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
        }
        finally
        {
            if(lCursor != null)
            {
                lCursor.cleanup();
            }
        }
        return (CategorizationType[])lRet.toArray(new CategorizationType[0]);
    }
    /**
     * @see com.renrevik.geneva.query.ISearchTermMapper#getSearchTermMapping(com.renrevik.geneva.query.terms.SearchTerm)
     */
    public ISearchTermMapping getSearchTermMapping(SearchTerm pSearchTerm)
    {
        return null;
    }
    /**
     * @see com.renrevik.geneva.query.ISearchTermMapper#getSearchTermMapping(java.lang.String)
     */
    public ISearchTermMapping getSearchTermMapping(String pKey)
    {
        return null;
    }
    /**
     * @see com.renrevik.geneva.query.ISearchTermMapper#getSearchTermMappings()
     */
    public Map getSearchTermMappings()
    {
        return null;
    }

	/**
	 * With exact set, the lowercased column is compared to the lowercased name. Otherwise a
	 * non-empty name becomes a contains pattern, so 'col' gives like '%col%', and a null or empty
	 * name drops the where clause so every type is returned. A null name with exact set throws
	 * inside the try and yields an empty array.
	 */
	public CategorizationType[] findCategorizationType(DBconnection conn, String name, boolean exact)
	{
		DBcursorEx cursor = null;
        List ret = new ArrayList();

		try
		{
			cursor = conn.getNewCursor();
			String sql = "select id from categorizationtypes";

			if(exact)
			{
				sql += " where {fn LCASE(name)} = "+cursor.format(name.toLowerCase());
			}
			else
			{
                if(name != null && !name.equals(""))
                {
                    sql += " where {fn LCASE(name)} like "+cursor.format("%"+name.toLowerCase()+"%");
                }
			}
			boolean rc = cursor.doSelect(sql);

			while(rc && cursor.fetch())
			{
				ret.add(loadCategorizationType(conn, cursor.getLong("id")));
			}
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if(cursor != null)
            {
                cursor.cleanup();
            }
		}
		return (CategorizationType[])ret.toArray(new CategorizationType[0]);
	}

	/**
	 * Builds nested subqueries from a path of names with the last name outermost. For
	 * {"A","B","C"} and type T it selects ids named C whose superid is among ids named B whose
	 * superid is among ids of typeid T named A, so only the first level is tied to the type. An
	 * empty array makes new String[-1] throw.
	 */
	private String getFindCategorizationSQL(String[] names, long pTypeID, DBcursorEx cursor)
	{
		if(names.length == 1)
		{
			return "select id from categorizations where typeid = "+cursor.format(pTypeID)+" and name = "+cursor.format(names[0]);
		}
		else
		{
			String[] subset = new String[names.length-1];
			System.arraycopy(names, 0, subset, 0, subset.length);

			return "select id from categorizations where name = "+cursor.format(names[names.length-1])
					+" and superid in ("+getFindCategorizationSQL(subset, pTypeID, cursor)+")";
		}
	}

	/**
	 * Returns the first categorization matching the name path, loaded directly rather than through
	 * the cache, or null when nothing matches or the lookup throws.
	 */
	public Categorization findCategorization(DBconnection conn, long pTypeID, String[] names)
	{
        DBcursorEx cursor = null;
		try
		{
			cursor = conn.getNewCursor();
			
			String sql = getFindCategorizationSQL(names, pTypeID, cursor); 

			boolean rc = cursor.doSelect(sql);
			if(rc && cursor.fetch())
			{
				return loadCategorization(conn, cursor.getLong("id"));
			}
		}
		catch (Exception e)
		{
					DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if(cursor != null)
            {
                cursor.cleanup();
            }
		}
		return null;
	}

	
	public void saveCategorizationType(DBconnection conn, CategorizationType type) throws Exception
	{
		saveCategorizationType(conn, type, false);
	}

	/**
	 * Trims and validates the names, then inserts the type or updates only its changed columns,
	 * syncs its external IDs, and with fulltree saves its categorization tree and deletes stored
	 * categorizations missing from the new tree. Exceptions are logged and rethrown, so unlike
	 * saveCategorization failures reach the caller.
	 */
	public void saveCategorizationType(DBconnection conn, CategorizationType type, boolean fulltree) throws Exception
	{
		DBcursorEx cursor = null;
		DBcursorEx lCursor = null;
		StringBuffer sql = new StringBuffer();
		CategorizationType oldType = null;

		boolean modified = false;

		List insert = new ArrayList();
		List delete = new ArrayList();
		List update = new ArrayList();

		try
		{
			
			// Trimming happens before validation, so a name made only of spaces fails the required
			// check; a null name or display field throws here.
			type.setName(type.getName().trim());
			type.setDisplayPlural(type.getDisplayPlural().trim());
			type.setDisplaySingular(type.getDisplaySingular().trim());
			type.setExternalIDs(type.getExternalIDs());

			if(type.getName().length() == 0)
			{
				throw new Exception("Name is a required field");
			}

			if (type.getName().startsWith("-"))
			{
				throw new Exception("Name must not begin with a hyphen");
			}

			if (!XQLHelper.isSafeForNodeName(type.getName()))
			{
				throw new Exception("Name must contain only alpha characters and hyphens");
			}

			if(type.getDisplaySingular().trim().length() == 0)
			{
				throw new Exception("Display Singular is a required field");
			}

			if(type.getDisplayPlural().trim().length() == 0)
			{
				throw new Exception("Display Plural is a required field");
			}

			cursor = conn.getNewCursor();

			List oldCategorizations = new ArrayList();
			long id = type.getID();
			if(id <= 0)
			{
                id = conn.getNextID("CATEGORIZATIONTYPES");
				type.setID(id);

				sql.append("INSERT INTO CATEGORIZATIONTYPES (ID, NAME, DISPLAYSINGULAR, ").append("DISPLAYPLURAL, CUSTOM, SYSTEMONLY, ASSETASSIGNABLE, PROJECTASSIGNABLE, FLAT, EXCLUSIVEASSIGN) VALUES (");
				sql.append(cursor.format(id)).append(", ");
				sql.append(cursor.format(type.getName())).append(", ");
				sql.append(cursor.format(type.getDisplaySingular())).append(", ");
				sql.append(cursor.format(type.getDisplayPlural())).append(", ");
				sql.append(cursor.format(type.isCustom())).append(", ");
				sql.append(cursor.format(type.isSystemOnly())).append(", ");
				sql.append(cursor.format(type.isAssetAssignable())).append(", ");
				sql.append(cursor.format(type.isProjectAssignable())).append(", ");
				sql.append(cursor.format(type.isFlat())).append(", ");
				sql.append(cursor.format(type.isExclusiveAssign()));

				sql.append(")");
				
                int intRes = cursor.doSQL(sql.toString());
				if(intRes != 1)
				{
					throw new Exception("Unable to insert Categorization Type record");
				}

				modified = true;
			}
			else
			{
				// oldType may come from the cache, while oldCategorizations is taken from a fresh
				// full-tree load, so the later comparison sees the stored tree.
				oldType = getCategorizationType(conn, id);
				oldCategorizations = loadCategorizationType(conn, id, true)._getFlattenedCategorizations();

				if(!type.getName().equals(oldType.getName()))
				{
					sql.append("name=").append(cursor.format(type.getName())).append(", ");
				}
				if(!type.getDisplaySingular().equals(oldType.getDisplaySingular()))
				{
					sql.append("displaysingular=").append(cursor.format(type.getDisplaySingular())).append(", ");
				}
				if(!type.getDisplayPlural().equals(oldType.getDisplayPlural()))
				{
					sql.append("displayplural=").append(cursor.format(type.getDisplayPlural())).append(", ");
				}
				if(type.isCustom() != oldType.isCustom())
				{
					sql.append("custom=").append(cursor.format(type.isCustom())).append(", ");
				}
				if(type.isSystemOnly() != oldType.isSystemOnly())
				{
					sql.append("systemonly=").append(cursor.format(type.isSystemOnly())).append(", ");
				}
				if(type.isAssetAssignable() != oldType.isAssetAssignable())
				{
					sql.append("assetassignable=").append(cursor.format(type.isAssetAssignable())).append(", ");
				}
				if(type.isProjectAssignable() != oldType.isProjectAssignable())
				{
					sql.append("projectassignable=").append(cursor.format(type.isProjectAssignable())).append(", ");
				}
				if(type.isFlat() != oldType.isFlat())
				{
					sql.append("flat=").append(cursor.format(type.isFlat())).append(", ");
				}
				if(type.isExclusiveAssign() != oldType.isExclusiveAssign())
				{
					sql.append("exclusiveassign=").append(cursor.format(type.isExclusiveAssign())).append(", ");
				}
				// Same trailing ', ' trimming as in saveCategorization; when nothing changed no
				// UPDATE is sent.
				if(sql.length() > 0)
				{
					String sqlstr = "";

					sqlstr = "UPDATE CATEGORIZATIONTYPES SET "+sql.substring(0,sql.length()-", ".length())
									+" where id="+cursor.format(id);

					int intRes = cursor.doSQL(sqlstr);
					if(intRes != 1)
					{
						throw new Exception("Unable to update Categorization Type record");
					}

					modified = true;
				}
			}

			List oldExternalIDList = new ArrayList();
			// Arrays.asList lets partition compare the two ID arrays with contains; partition only
			// clears and fills its three output lists and leaves these two unchanged.
			List newExternalIDList = Arrays.asList(type.getExternalIDs());
			// For a new type oldType is null, so the old list stays empty and every external ID is
			// inserted.
			if (oldType != null)
			{
				oldExternalIDList = Arrays.asList(oldType.getExternalIDs());
			}
			// Build the lists of data rows to insert, delete, and update
			// (update not applicable as this table is only composed of key fields)
			partition(newExternalIDList, oldExternalIDList, insert, delete, update);

			// Handle inserts
			Iterator it = null;
			// All new external IDs are sent as one batch on a prepared cursor from the native
			// connection, which is cleaned up right after executing; the delete block below reuses
			// the same variable.
			if(insert.size() > 0)
			{
				it = insert.iterator();
				String sqlstr = "insert into cattypeexternalidindex (cattypeid, externalid) values (?, ?)";
				lCursor = conn.getNativeConnection().prepareCursor(sqlstr);
				String externalID;

				while (it.hasNext())
				{
					externalID = (String)it.next();
					lCursor.setLong(1, id);
					lCursor.setString(2, externalID);
					lCursor.addBatch();
				}

				lCursor.executeBatch();
				lCursor.cleanup();

				modified = true;
			}

			// Handle deletes
			if (delete.size() > 0)
			{
				it = delete.iterator();
				String sqlstr = "delete from cattypeexternalidindex where cattypeid=? and externalid=?";
				lCursor = conn.getNativeConnection().prepareCursor(sqlstr);
				String externalID;

				while (it.hasNext())
				{
					externalID = (String)it.next();
					lCursor.setLong(1, id);
					lCursor.setString(2, externalID);
					lCursor.addBatch();
				}
				lCursor.executeBatch();
				lCursor.cleanup(); 

				modified = true;
			}

			// Each top-level categorization is made a root of this type before its recursive save,
			// which passes the type on to its children.
			if(fulltree && type._getCategorizations() != null)
			{
				Categorization cat;
				Iterator iter = type._getCategorizations().iterator();
				while(iter.hasNext())
				{
					cat = (Categorization)iter.next();
					cat.setParentID(0);
					cat.setTypeID(type.getID());

					if(!saveCategorization(conn, cat, fulltree))
					{
						throw new Exception("Unable to save Categorization");
					}
				}
            
				// Stored categorizations are matched against the new tree with List.contains,
				// which uses Categorization.equals; those not found are deleted in one call that
				// also removes their links and index rows.
				List newCategorizations = type._getFlattenedCategorizations();
				Categorization thisOldCat;
				Iterator oldCatsItr = oldCategorizations.iterator();
				List toDelete = new ArrayList();
				while (oldCatsItr.hasNext())
				{
					thisOldCat = (Categorization)oldCatsItr.next();
					if (!newCategorizations.contains(thisOldCat))
					{
						toDelete.add(thisOldCat);
					}
				}
				if(toDelete.size() > 0)
				{	
					Categorization[] toDeleteArray = new Categorization[toDelete.size()];
					toDelete.toArray(toDeleteArray);
					deleteCategorizations(conn, toDeleteArray);
				}
			}

			// modified covers only the type row and external IDs; the categorization saves above
			// evict their own cache entries.
			if(modified)
			{
				removeCategorizationTypeFromCache(conn, new Long(type.getID()));
			}
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}

		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
			}

			if(lCursor != null)
			{
				lCursor.cleanup();
			}
		}
	}

	/**
	 * Splits items by membership: old items absent from new go to deleteList, new items also in
	 * old go to updateList, the remaining new items go to insertList. Example: old [a, b] and new
	 * [b, c] give delete [a], update [b], insert [c]. The outputs are cleared first, and a
	 * duplicate in newList is added once per occurrence.
	 */
	protected void partition(List newList, List oldList, List insertList, List deleteList, List updateList)
	{
		insertList.clear();
		deleteList.clear();
		updateList.clear();

		Object thisFile;
		Iterator oldFilesItr = oldList.iterator();
		while (oldFilesItr.hasNext())
		{
			thisFile = oldFilesItr.next();
			if (!newList.contains(thisFile))
			{
				deleteList.add(thisFile);
			}
		}

		Iterator newFilesItr = newList.iterator();
		while (newFilesItr.hasNext())
		{
			thisFile = newFilesItr.next();
			if (oldList.contains(thisFile))
			{
				updateList.add(thisFile);
			}
			else
				insertList.add(thisFile);
		}

		return;
	}

	public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID)
	{
		return loadCategorizationsFullTree(conn, categorizationTypeID, 0);        
    }

	public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID, long parentID)
	{
        return loadCategorizationsFullTree(conn, categorizationTypeID, parentID, false);
	}

    /**
     * Loads one level with getCategorizations and recurses for each entry's children through the
     * three-argument overload, so assignedOnly filters only the top level and deeper levels
     * include unassigned children.
     */
    public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID, long parentID,
		boolean assignedOnly)
    {
		DBcursorEx cursor = null;
		List categorizations = new ArrayList();
		
		categorizations = getCategorizations(conn,categorizationTypeID,parentID,assignedOnly);

		Categorization cat;
		Iterator iter = categorizations.iterator();
		while(iter.hasNext())
		{
			cat = (Categorization)iter.next();

			cat._setChildren(loadCategorizationsFullTree(conn, categorizationTypeID, cat.getID()));
		}
		return categorizations;
	}

	/**
	 * Appends IDs depth-first, each parent before its children, into pCats and returns it.
	 * Example: roots 1 (children 2 and 3) and 4 give [1, 2, 3, 4]. As in the full-tree loader,
	 * assignedOnly applies only to the first level.
	 */
	public List loadCategorizationsFullTreeIDs(List pCats, DBconnection conn, long categorizationTypeID, long parentID,
			boolean assignedOnly)
	{	    	    
		List categorizations = new ArrayList();
		categorizations = getCategorizations(conn,categorizationTypeID,parentID,assignedOnly);

		Iterator iter = categorizations.iterator();
		while(iter.hasNext())
		{
			Categorization cat = (Categorization)iter.next();
			pCats.add(new Long(cat.getID()));
			pCats = loadCategorizationsFullTreeIDs(pCats, conn, categorizationTypeID, cat.getID(), false);
		}
		return pCats;
	}
	public List getCategorizationTypes(DBconnection conn)
	{	    
		return getCategorizationTypes(conn, false, false);
	}
	
	/**
	 * Returns only Asset assignable categorizations in display singular order 
	 */
	public List getAssetAssignableCategorizationTypes(DBconnection conn)
	{
	    return getCategorizationTypes(conn, true, false);
	}
	
	/**
	 * Returns only Project assignable categorizations in display singular order 
	 */
	public List getProjectAssignableCategorizationTypes(DBconnection conn)
	{
	    return getCategorizationTypes(conn, false, true);
	}
    /**
     * Builds an optional where clause from the flags; with both set it joins the two conditions
     * with 'and'. Types are fetched through the cache and, after the SQL ordering by
     * displaysingular, sorted again with Collections.sort using the types' own ordering. On error
     * the types gathered so far are returned.
     */
    public List getCategorizationTypes(DBconnection conn,
		    boolean assetAssignableOnly,
		    boolean projectAssignableOnly)
	{
		DBcursorEx cursor = null;
		ArrayList categorizationTypes = new ArrayList();

		try
		{
			cursor = conn.getNewCursor();

			String assignableClause = "";
			if(assetAssignableOnly)
			{
				assignableClause += (assignableClause.equals("") ? "" : " and ") + " assetassignable=" + cursor.format(true);            
			}
			
			if(projectAssignableOnly)
			{
				assignableClause += (assignableClause.equals("") ? "" : " and ") + " projectassignable=" + cursor.format(true);            
			}			
			String sql = "select id from categorizationtypes "
					+  (assignableClause.equals("") ? "" : "where " + assignableClause + " ")
					+  "order by displaysingular";			
		
			boolean rc = cursor.doSelect(sql); 
			while(rc && cursor.fetch())
			{
				long id = cursor.getLong("id");
				categorizationTypes.add(getCategorizationType(conn, id));
			}
			Collections.sort(categorizationTypes);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			return categorizationTypes;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}
	
		return categorizationTypes;
	}

	/**
	 * Scans every type in the order getCategorizationTypes gives and returns the first whose name
	 * matches ignoring case, or null.
	 */
	public CategorizationType getCategorizationType(DBconnection pConn, String name)
	{
   		Iterator categorizationTypesItr = getCategorizationTypes(pConn).iterator();
		CategorizationType thisCatType;
		while (categorizationTypesItr.hasNext())
		{
			thisCatType = (CategorizationType)categorizationTypesItr.next();
			if (thisCatType.getName().equalsIgnoreCase(name))
			{
				return thisCatType;
			}
		}

		return null;
	}

	public List getCategorizations(DBconnection conn, long cattypeid)
	{
		return getCategorizations(conn,cattypeid,0,false);
	}

	public List getCategorizations(DBconnection conn, long cattypeid, boolean assignedOnly)
	{
		return getCategorizations(conn,cattypeid,0,assignedOnly);
	}
	
	/**
	 * Passes assettypeid 0, which the five-argument version treats as no asset-type filter.
	 */
	public List getCategorizations(DBconnection conn, long cattypeid, long superid, boolean assignedOnly)
	{
	    return getCategorizations(conn, cattypeid, superid, 0, assignedOnly);
	}
	/**
	 * Returns categorizations of a type directly under superid, where 0 selects roots (superid is
	 * null). assettypeid only matters with assignedOnly. Then a categorization qualifies when an
	 * index row links it, as ancestor, to a categorization assigned to a non-deleted asset,
	 * optionally of assettypeid; since saving gives each categorization a self row, direct
	 * assignments count too.
	 */
	public List getCategorizations(DBconnection conn, long cattypeid, long superid, long assettypeid, boolean assignedOnly)
	{
		DBcursorEx cursor = null;
		String sql = "";
		ArrayList categorizations = new ArrayList();

		try
		{
			// Registered-only filtering is dropped only when both in-progress settings are true;
			// otherwise an asset counts only with a registering user and a registration date.
			boolean showRegisteredOnly = true;
			if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress"))
			{
				if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible"))
				{
					showRegisteredOnly = false;
				}
			}
            if(assignedOnly == true)
            {
                if(assettypeid > 0)
				{
                    if(superid == 0)
                    {
						sql = "select distinct c.id as id from categorizations c, categorizationsindex ci, assetcategorizations ac, assets a ";
						sql += "where c.typeid = ? and c.superid is null";
						sql += " and c.id=ci.catid and ci.indexedid=ac.catid and a.id=ac.assetid and a.activestatus <"+ActiveStatus.DELETED.getID();
						if(showRegisteredOnly)
						{
							sql+=" and (a.registeredbyid is not null and a.registereddate is not null)";
						}
						sql+= " and a.assettypeid= ?";
						cursor = conn.getNativeConnection().prepareCursor(sql);
                    	cursor.setLong(1, cattypeid);
                    	cursor.setLong(2, assettypeid);
                    }
                    else
                    {
						sql = "select distinct c.id as id from categorizations c, categorizationsindex ci, assetcategorizations ac, assets a ";
						sql += "where c.typeid = ? and c.superid = ?";
						sql += " and c.id=ci.catid and ci.indexedid=ac.catid and a.id=ac.assetid and a.activestatus <"+ActiveStatus.DELETED.getID();
						if(showRegisteredOnly)
						{
							sql+=" and (a.registeredbyid is not null and a.registereddate is not null)";
						}
						sql+= " and a.assettypeid= ?";
						cursor = conn.getNativeConnection().prepareCursor(sql);
                    	cursor.setLong(1, cattypeid);
                    	cursor.setLong(2, superid);
                    	cursor.setLong(3, assettypeid);
                    }
				}
				else
				{
                    if(superid == 0)
                    {
						sql = "select distinct c.id as id from categorizations c, categorizationsindex ci, assetcategorizations ac, assets a ";
						sql += "where c.typeid = ? and c.superid  is null";
						sql += " and c.id=ci.catid and ci.indexedid=ac.catid and a.id=ac.assetid and a.activestatus <"+ActiveStatus.DELETED.getID();
						if(showRegisteredOnly)
						{
							sql+=" and (a.registeredbyid is not null and a.registereddate is not null)";
						}
						cursor = conn.getNativeConnection().prepareCursor(sql);
                    	cursor.setLong(1, cattypeid);
                    }
                    else
                    {
						sql = "select distinct c.id as id from categorizations c, categorizationsindex ci, assetcategorizations ac, assets a ";
						sql += "where c.typeid = ? and c.superid = ?";
						sql += " and c.id=ci.catid and ci.indexedid=ac.catid and a.id=ac.assetid and a.activestatus <"+ActiveStatus.DELETED.getID();
						if(showRegisteredOnly)
						{
							sql+=" and (a.registeredbyid is not null and a.registereddate is not null)";
						}
						cursor = conn.getNativeConnection().prepareCursor(sql);
                    	cursor.setLong(1, cattypeid);
                    	cursor.setLong(2, superid);
                    }
				}            
            }
            else
            {
                if(superid == 0)
                {
                    sql = "select distinct c.id as id from categorizations c";
                    sql += " where c.typeid = ? and c.superid  is null";
					cursor = conn.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1, cattypeid);
                }
                else
                {
                    sql = "select distinct c.id as id from categorizations c";
                    sql += " where c.typeid = ? and c.superid = ?";
					cursor = conn.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1, cattypeid);
                    cursor.setLong(2, superid);
                }
            }
            // Each id goes through getCategorization, so the list holds cached clones, and it is
            // sorted by the categorizations' own ordering before returning.
            boolean rc = cursor.doSelect();	
			ResultSet rs = cursor.getResultSet();
            while(rc && rs.next())
            {
                long id = rs.getLong("id");
				categorizations.add(getCategorization(conn, id));
            }
			Collections.sort(categorizations);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			return categorizations;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}

		return categorizations;
	}
	/**
	 * Builds the visible tree of a type from direct assignments to non-deleted assets, optionally
	 * of one asset type; unlike getCategorizations it neither joins through categorizationsindex
	 * nor applies the registered-only filter. Each assigned categorization and all its ancestors
	 * are collected, then linked into a tree whose sorted roots are returned.
	 */
	public List getAssignedCategorizationsFullTree(DBconnection conn, long cattypeid, long assettypeid)
	{
		DBcursorEx cursor = null;
		String sql = "";
		ArrayList categorizations = new ArrayList();

		try
		{
					sql = "select distinct c.id as id from categorizations c, assetcategorizations ac, assets a ";
						sql += "where c.typeid = ? ";
						sql += " and c.id=ac.catid and a.id=ac.assetid and a.activestatus <"+ActiveStatus.DELETED.getID();
						if(assettypeid>0)
						{
							sql+= " and a.assettypeid= ?";
						}
						cursor = conn.getNativeConnection().prepareCursor(sql);
						
                    	cursor.setLong(1, cattypeid);
						if(assettypeid>0)
						{
							cursor.setLong(2, assettypeid);
						}
		
            boolean rc = cursor.doSelect();	
			Map visibleCatMap = new HashMap();
			ResultSet rs = cursor.getResultSet();
			while(rc && rs.next())
			{
				Long thisCatID = new Long(rs.getLong("id"));
				// Walks up from each assigned categorization, storing it and its ancestors, and
				// stops at a root or at an ID already in the map, whose ancestors an earlier walk
				// stored. Example: assigned 9 under 5 under root 2, then assigned 6 under 5: the
				// second walk stores 6 and stops at 5.
				while (thisCatID > 0 && !visibleCatMap.containsKey(thisCatID)) 
				{
					Categorization thisCat = getCategorization(conn, thisCatID.longValue());
					visibleCatMap.put(thisCatID, thisCat);
					if (thisCat.getParentID() == 0)
					{
						thisCatID = new Long(0);
					}
					else
					{
						Categorization superCat = getInstance().getCategorization(conn, thisCat.getParentID());
						thisCatID = new Long(superCat.getID());
					}
				}
			}

			// Every non-root in the map has its parent in the map, because the walk above stored
			// whole ancestor chains. HashMap order is arbitrary, so each parent's children are
			// re-sorted after every addition and the roots are sorted at the end.
			Iterator catItr = visibleCatMap.values().iterator();
			while (catItr.hasNext())
			{
				Categorization thisCat = (Categorization)catItr.next();
				if (thisCat.getParentID() == 0)
				{
					categorizations.add(thisCat);
				}
				else
				{
					Categorization superCat = getInstance().getCategorization(conn, thisCat.getParentID());
					// The parent is fetched only for its ID as a map key; the child is attached to
					// the map's own copy of the parent, which is the object that ends up in the
					// returned tree.
					Categorization parentCat = (Categorization)visibleCatMap.get(new Long(superCat.getID()));
                    parentCat.addChildItem(thisCat);

                    List lTemp = parentCat._getChildren();
                    Collections.sort(lTemp);
                    parentCat._setChildren(lTemp);
				}
			}

			Collections.sort(categorizations);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			return categorizations;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}

		return categorizations;        
    }
	/**
	 * Refuses the type set as cmee.assettab.default-categorization. It deletes links, index rows,
	 * categorizations and external IDs, then the type row, which must match exactly one row. On
	 * failure it tries a rollback on the native connection, ignores rollback errors, and rethrows.
	 * The type is evicted from the type cache and the categorization cache is cleared.
	 */
	public boolean deleteCategorizationType(DBconnection conn, long id)
		throws Exception
	{
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		boolean ret = false;
		int intRes = 0;

		try
		{
		    if(id == SettingsBroker.getInstance().getLongSetting(
                            "cmee.assettab.default-categorization"))
            {
                throw new Exception("A server error has occurred: This is the default browse categorization and cannot be deleted without first selecting another categorization as the default in system settings.");
            }
            
				cursor = conn.getNewCursor();

				// Link tables are cleared first, then index rows in both directions, while the
				// categorizations still exist for the subqueries to select their IDs; the
				// categorizations, external IDs and finally the type row follow.
				sql.append("delete from assetcategorizations where catid in (select id from categorizations where typeid=")
				.append(cursor.format(id)).append(")");
					intRes = cursor.doSQL(sql.toString());
				
					sql = new StringBuffer();
					sql.append("delete from usercategorizations where catid in (select id from categorizations where typeid=")
				.append(cursor.format(id)).append(")");
					intRes = cursor.doSQL(sql.toString());
				
					sql = new StringBuffer();
					sql.append("delete from projectcategorizations where catid in (select id from categorizations where typeid=")
					.append(cursor.format(id)).append(")");
					intRes = cursor.doSQL(sql.toString());
				
					sql = new StringBuffer();
				sql.append("delete from categorizationsindex where indexedid in (select id from categorizations where typeid=")
					.append(cursor.format(id)).append(")");
				intRes = cursor.doSQL(sql.toString());
				
					sql = new StringBuffer();
				sql.append("delete from categorizationsindex where catid in (select id from categorizations where typeid=")
				.append(cursor.format(id)).append(")");
					intRes = cursor.doSQL(sql.toString());
					
					sql = new StringBuffer();
					sql.append("delete from categorizations where typeid=").append(cursor.format(id));
					intRes = cursor.doSQL(sql.toString());
				
				sql = new StringBuffer();
				sql.append("delete from cattypeexternalidindex where cattypeid=").append(cursor.format(id));
				intRes = cursor.doSQL(sql.toString());
					
					sql = new StringBuffer();
					sql.append("delete from categorizationtypes where id=").append(cursor.format(id));
					
					intRes = cursor.doSQL(sql.toString());
					// Only the type-row delete is checked; the earlier statements may affect any
					// number of rows, including none.
					if(intRes != 1)
					{
						throw new Exception("Unable to delete Categorization type record");
					}

				// Clearing the whole categorization cache covers every categorization of the type
				// without reading their IDs.
				removeCategorizationTypeFromCache(conn, new Long(id));
				clearCategorizationCache();

				ret = true;
		}
		catch(Exception e) 
			{
				try 
				{
				    conn.getNativeConnection().rollback();				
				}
				catch(Exception sqe) 
				{ 
                    // Swallow this
				}
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}
		return ret;
	}

	/**
	 * Deletes the given categorizations in batches of at most 1000 IDs, each batch removing asset,
	 * user and project links and index rows in both directions before the categorization rows. An
	 * empty array runs no statement and returns true. A batch that removes a different number of
	 * rows than its size throws, so later batches are not attempted while earlier ones stay
	 * deleted.
	 */
	public boolean deleteCategorizations(DBconnection conn, Categorization[] cats)
		throws Exception
	{
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		int intRes = 0;
		
		int max = cats.length;

        // handle massive deletes  
		for(int i = 0; i < max; i += 1000) 
		{
			// Because i stays below max, beginRange equals i, and endRange is the batch's last
			// index. Example: 2500 items give ranges 0-999, 1000-1999 and 2000-2499.
			int beginRange = i % max;
			int endRange = (beginRange + 999 < max) ? beginRange + 999 : beginRange + (max - beginRange) - 1;
			
			// handle 1000 at a time
		    StringBuffer deleteList = new StringBuffer("(");
			for(int j = beginRange; j <= endRange; j++ )
			{
				deleteList.append(cats[j].getID());
				if(j < endRange)
				{
				    deleteList.append(",");
				}
			}
			deleteList.append(")");

        try 
			{
				cursor = conn.getNewCursor();

				sql = new StringBuffer();
				sql.append("delete from assetcategorizations where catid in ").append(deleteList);
				intRes = cursor.doSQL(sql.toString());

				sql = new StringBuffer();
				sql.append("delete from usercategorizations where catid in ").append(deleteList);
				intRes = cursor.doSQL(sql.toString());
				
				sql = new StringBuffer();
				sql.append("delete from projectcategorizations where catid in").append(deleteList);
				intRes = cursor.doSQL(sql.toString());
				
				sql = new StringBuffer();
				sql.append("delete from categorizationsindex where indexedid in ").append(deleteList);
				intRes = cursor.doSQL(sql.toString());
				
				sql = new StringBuffer();
				sql.append("delete from categorizationsindex where catid in ").append(deleteList);    
				intRes = cursor.doSQL(sql.toString());
				
				sql = new StringBuffer();
				sql.append("delete from categorizations where id in ").append(deleteList);    
				intRes = cursor.doSQL(sql.toString());
				if(intRes != endRange - beginRange + 1)
				{
					throw new Exception("Unable to delete Categorizations");
				}

			}
			catch (Exception e)
			{
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
			finally
			{
				// Each batch's finally evicts every categorization in the whole array from the
				// cache, whether or not that batch succeeded.
				for (int k = 0; k < cats.length; k++)
				{
					removeCategorizationFromCache(conn, new Long(cats[k].getID()));
				}
			
				if (cursor != null)
				{
					cursor.cleanup();
				}
			}
		
		}

			return true;
		}

	/**
	 * Replaces the list's contents with the array's elements in order.
	 */
	public void setCategorizations(List cats, Categorization[] categorizations)
	{
		cats.clear();

		for (int i = 0; i < categorizations.length; i++)
		{
			cats.add(categorizations[i]);
		}
	}

	/**
	 * Considers only root categorizations of the type, since this getCategorizations overload
	 * selects superid null. With active set, those whose isDeleted reports true are dropped; the
	 * rest keep their sorted order.
	 */
	public Categorization[] getAllCategorizations(DBconnection pConn, long catTypeID, boolean active)
	{
		int count = 0;
		List catList = new ArrayList();

		Categorization cat;
		Iterator catIter = this.getInstance().getCategorizations(pConn, catTypeID).iterator();
		while (catIter.hasNext())
		{
			cat = (Categorization)catIter.next();
			if (active)
			{
				if(!cat.isDeleted(pConn))
				{
					catList.add(cat);
				}
			}
			else
			{
				catList.add(cat);
			}
		}

		Categorization[] categorizations = new Categorization[catList.size()];
		Iterator catListIter = catList.iterator();
		while (catListIter.hasNext())
		{
			categorizations[count] = (Categorization)catListIter.next();
			count++;
		}

		return categorizations;
	}
	/**
	 * Collects the IDs of types whose assetassignable flag is true, through a prepared statement;
	 * on error the stack trace is printed and the IDs gathered so far are returned.
	 */
	public List getAllCategorizationTypeIDs(DBconnection pConn)
	{
		DBcursorEx cursor = null;
		List lCatTypeIDs = new ArrayList();
		try
		{
			String sql = "select id from categorizationtypes where assetassignable=?";
			cursor = pConn.getNativeConnection().prepareCursor(sql);
			cursor.setBoolean(1, true);
			boolean rc = cursor.doSelect();
			while(rc && cursor.fetch())
			{
				long lID = cursor.getLong("id");
				lCatTypeIDs.add(new Long(lID));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return lCatTypeIDs;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.cleanup();
			}
		}
		return lCatTypeIDs;
	}
	/**
	 * Flattens the whole tree of type pID parent-first. With active set, a deleted root is skipped
	 * with its subtree, and listCategorization prunes any deleted node's subtree the same way.
	 * Example: root A with children B (deleted) and C, where B has child D: active gives [A, C].
	 */
	public Categorization[] getCategorizationsFullTree(DBconnection pConn, long pID, boolean active)
	{
		int count = 0;
		
		List catList = new ArrayList();
		Categorization[] catFullTree = null;
		Categorization cats;
		List childList;
		Categorization cat;
		Iterator childIter;
		Iterator iterCategorizations = this.getInstance().loadCategorizationsFullTree(pConn, pID).iterator();

		while (iterCategorizations.hasNext())
		{
			cats = (Categorization)iterCategorizations.next();

			if (active)
			{
				if(!cats.isDeleted(pConn))
				{
					childList = listCategorization(pConn, cats, active);
					childIter = childList.iterator();
					while (childIter.hasNext())
					{	
						cat = (Categorization)childIter.next();
						catList.add(cat);
					}
				}
			}
			else
			{
				childList = listCategorization(pConn, cats, active);
				childIter = childList.iterator();
				while (childIter.hasNext())
				{	
					cat = (Categorization)childIter.next();

					catList.add(cat);
				}
			}
		}

		catFullTree = new Categorization[catList.size()];
		Iterator catListIter = catList.iterator();
		while (catListIter.hasNext())
		{
			catFullTree[count] = (Categorization)catListIter.next();
			count++;
		}

		return catFullTree;
	}
	/**
	 * Returns cat followed by its descendants, depth-first in child-list order; with active set, a
	 * deleted cat yields an empty list and hides its whole subtree.
	 */
	private List listCategorization(DBconnection pConn, Categorization cat, boolean active)
	{
		List ret = new ArrayList();

		if (active)
		{
			if(!cat.isDeleted(pConn))
			{
				ret.add(cat);
				if (!cat._getChildren().isEmpty())
				{
					Categorization kid;
					Iterator kids = cat._getChildren().iterator();
					while(kids.hasNext())
					{
						kid = (Categorization)kids.next();
						ret.addAll(listCategorization(pConn, kid, active));
					}
				}
			}
		}
		else
		{
			ret.add(cat);
			if (!cat._getChildren().isEmpty())
			{
				Categorization kid;
				Iterator kids = cat._getChildren().iterator();
				while(kids.hasNext())
				{
					kid = (Categorization)kids.next();
					ret.addAll(listCategorization(pConn, kid, active));
				}
    		}
		}

		return ret;
	}
	/**
	 * Same traversal as listCategorization but without cat itself; with active set, a deleted cat
	 * yields no children at all.
	 */
	public Categorization[] getChildren(DBconnection pConn, Categorization cat, boolean active)
	{
		List ret = new ArrayList();

		if (active)
		{
			if (!cat.isDeleted(pConn))
			{
				if (!cat._getChildren().isEmpty())
				{
					Categorization kid;
					Iterator kids = cat._getChildren().iterator();
					while(kids.hasNext())
					{
						kid = (Categorization)kids.next();
						ret.addAll(listCategorization(pConn, kid, active));
					}
				}
			}
		}
		else
		{
			if (!cat._getChildren().isEmpty())
			{
				Categorization kid;
				Iterator kids = cat._getChildren().iterator();
				while(kids.hasNext())
				{
					kid = (Categorization)kids.next();
					ret.addAll(listCategorization(pConn, kid, active));
				}
    		}
		}

		Categorization[] cats = new Categorization[ret.size()];
		for (int i=0; i<ret.size(); i++)
		{
			cats[i] = (Categorization)ret.get(i);
		}

		return cats;
	}
	/**
	 * Validate the state of an instance of an object based on parameters.
	 * @param pObjectToValidate the object to validate.
	 * @param pStrict boolean value when true does a strict validation (business rules applied) when false is 
	 * give latitude for incomplete definition.
	 * @return com.renrevik.util.Results contains a TRUE result value or a list of error name values pairs
	 */

	public Results validateCategorizationType(Object pObjectToValidate, boolean pStrict)
	{
		// Only the class is checked. An object of another class records the error, then the cast
		// throws a ClassCastException that is caught and printed, so the results still hold that
		// single error; a null object records the error and the cast succeeds.
		Results lResults = new Results();

		try
		{
			if(!(pObjectToValidate instanceof CategorizationType))
			{
				lResults.addError("Object", "Not instance of Categorization Type"); 
			}        
			
			CategorizationType categorizationType = (CategorizationType)pObjectToValidate;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return lResults;
		
	}

	/**
	 * Validate the state of an instance of an object based on parameters.
	 * @param pConn DBConnection
	 * @param pObjectToValidate the object to validate.
	 * @param pStrict boolean value when true does a strict validation (business rules applied) when false is 
	 * give latitude for incomplete definition.
	 * @return com.renrevik.util.Results contains a TRUE result value or a list of error name values pairs
	 */    
	public Results validateCategorization(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
	{
		// A null object records the class error and skips the ID check. An object of another class
		// records the class error, then the cast throws and a second error carrying the exception
		// message is added. A categorization fails the ID check when its ID is 0 or
		// getCategorization finds no row.
		Results lResults = new Results();
        
		try
		{
			if(!(pObjectToValidate instanceof Categorization))
			{
				lResults.addError("Object", "Not instance of Categorization"); 
			} 
        
			Categorization categorization = (Categorization)pObjectToValidate;

			if(categorization != null)
			{
				if(getCategorization(pConn, categorization.getID()) == null || categorization.getID() == 0)
				{
					lResults.addError("ID", "'" + categorization.getID() + "' does not exist.");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			lResults.addError("CategorizationFactory",
				"CategorizationFactory.validateCategorization() threw an exception: " + e.getMessage());
		}

		return lResults;
		
	}

}
