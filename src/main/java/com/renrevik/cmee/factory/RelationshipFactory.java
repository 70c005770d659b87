/*
 * Serves relationship types stored in the relationshiptypes table, keeping each loaded row in a
 * shared cache keyed by Long ID plus a name-to-ID map, so repeat lookups skip the database. The
 * constructor creates the cache and preloads every row through its own DBconnection. Lookups try
 * the cache first and fall back to _loadRelationshipType, which caches any row it has not seen;
 * the lookup methods hand out clones rather than cached objects. Saves and deletes validate, write
 * SQL through a cursor and drop the affected cache entries so the next read reloads them.
 * cacheAdd, cacheRemove and cacheClear update both maps together.
 */
package com.renrevik.cmee.factory;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A factory to manage retrieveing, creating, and destroying relationship 
 * types, as well as manage a cache of the relationship types for performance.
 */
public class RelationshipFactory implements Validation, IRelationshipFactory 
{
	/**
	 * Created during class initialisation, so the constructor's database preload runs the first
	 * time the class is used. A LoggableException thrown there surfaces as a class initialisation
	 * error.
	 */
	protected static RelationshipFactory instance = null;
	static
	{
		instance = new RelationshipFactory();	
	}

	public static RelationshipFactory getInstance() { return instance; }

	// The major cache container
	public ICache cache;			// geneva cache
	/**
	 * Maps a type's exact name to its Long ID; unlike cache, it takes no transaction.
	 */
	protected Map nameCache;		// a map from name to ID

	// Maximum field lengths
	public int NAME_LENGTH_MAX = 128;
	public int DISPLAY_LENGTH_MAX = 128;

	public RelationshipFactory()
	{
		cache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.RelationshipTypes");
		nameCache = new HashMap();

		// Warms the cache with every row; the returned array is discarded.
		loadAllRelationshipTypes();		
	}

	public void loadAllRelationshipTypes()
	{		
		DBconnection lConn = null;
		try
		{
			// A dedicated connection is opened because no caller connection exists at construction
			// time, and finally cleans it up either way. Row errors are logged inside
			// _loadRelationshipType and never reach this catch, so mainly a failure to open the
			// connection is rethrown.
			lConn = new DBconnection();
			listRelationshipTypes(lConn);
		}
		catch (Exception e)
		{
			throw new LoggableException(e);
		}
		finally
		{
			if (lConn != null)
				lConn.cleanup();
		}
	}
	
	public void cacheAdd(DBconnection pConn, RelationshipType pRelType)
	{
		// A null connection passes a null transaction to the cache; every cache call below follows
		// the same rule.
		cache.put(pConn==null?null:pConn.getTransaction(), new Long(pRelType.getID()), pRelType);
		nameCache.put(pRelType.getName(), new Long(pRelType.getID()));		
	}
	
	public void cacheRemove(DBconnection pConn, RelationshipType pRelType)
	{
		cache.remove(pConn==null?null:pConn.getTransaction(), new Long(pRelType.getID()));
		nameCache.remove(pRelType.getName());		
	}
	
	public RelationshipType cacheGet(DBconnection pConn, Long id)
	{
		RelationshipType lType = null;
		// A null ID, as passed by the name lookup when the name is unknown, returns null without
		// touching the cache.
		if (id != null && cache.containsKey(pConn==null?null:pConn.getTransaction(), id))
		{
			lType = (RelationshipType) cache.get(pConn==null?null:pConn.getTransaction(), id);
			// The clone keeps callers from altering the cached instance.
			if (lType != null)
				lType = (RelationshipType) lType.clone();
		}
		return lType;
	}
	
	public RelationshipType cacheGet(DBconnection pConn, String name)
	{
		// The name map is a HashMap keyed by exact name, so a case difference misses here even
		// though the database fallback ignores case.
		Long lID = (Long) nameCache.get(name);
		return cacheGet(pConn, lID);	
	}
	
	public void cacheClear()
	{
		cache.clear();
		nameCache.clear();
	}
	
	public RelationshipType[] getCachedRelationshipTypes()
	{
		List lSystemRelationshipTypes = new ArrayList();
		// Locks on the cache object while iterating its values, which are read without any
		// transaction argument.
		synchronized(cache)
		{
			RelationshipType lRelType;
			Iterator it = cache.values().iterator();
			while (it.hasNext())
			{
				lRelType = (RelationshipType) it.next();
				lSystemRelationshipTypes.add(lRelType.clone());
			}
		}
		return (RelationshipType[]) lSystemRelationshipTypes.toArray(new RelationshipType[0]);		
	}

	public RelationshipType getRelationshipType(DBconnection conn, long id)
	{
		RelationshipType lType = cacheGet(conn, new Long(id));
		if (lType == null)
			lType = loadRelationshipType(conn, id);
	
		return lType;
	}
		
	public RelationshipType getRelationshipType(DBconnection conn, String name)
	{
		RelationshipType lType = cacheGet(conn, name);
		// On a cache miss, the name search ignores case and returns the first match in name order.
		if (lType == null)
			lType = loadRelationshipType(conn, name);

		return lType;
	}
		
	public RelationshipType loadRelationshipType(DBconnection conn, long id)
	{
		// Returns a type only when exactly one row matches the ID; no match returns null.
		RelationshipType[] ret = _loadRelationshipType(conn, "id = " + id);
		if (ret != null  &&  ret.length == 1)
			return ret[0];
		else
			return null;
	}
	
	public RelationshipType[] listRelationshipTypes(DBconnection conn)
	{		
		// A null where clause loads every row, ordered by name; the constructor relies on this to
		// fill the cache.
		return _loadRelationshipType(conn, null);
	}
	
	public RelationshipType loadRelationshipType(DBconnection conn, String name)
	{
		RelationshipType[] lTypes = findRelationshipTypes(conn, name, true);
		if (lTypes != null  &&  lTypes.length > 0)
			return lTypes[0];
		else
			return null;
	}

	/**
	 * Does a partial, non case-sensitive search on relationship types by name.
	 * @param name name, or partial name to search by. 
	 * @return array of relationship types.
	 */
	public RelationshipType[] findRelationshipTypes(DBconnection pConn, String name) throws LoggableException
	{
		return findRelationshipTypes(pConn, name, false);
	}

	/**
	 * Does a partial, non case-sensitive search on relationship types by name.
	 * @param name name, or partial name, to search by. 
	 * @param exact if true then looks for an exact match of name.
	 * @return array of relationship types.
	 */
	public RelationshipType[] findRelationshipTypes(DBconnection pConn, String name, boolean exact)
		throws LoggableException
	{
		DBcursorEx cursor = null;
		
		try
		{
			// This cursor is used only to format the search value; _loadRelationshipType opens its
			// own cursor to run the query.
			cursor = pConn.getNewCursor();
			String lWhereClause = null;
			// A null or empty name adds no where clause, so every type is returned.
			if (name != null  &&  ! name.equals(""))
			{
				if (exact)
					lWhereClause = "{fn LCASE(name)} = " + cursor.format(name.toLowerCase());
				else
					lWhereClause = "{fn LCASE(name)} like " + cursor.format("%" + name.toLowerCase() + "%");
			}
			else
				lWhereClause = null;
			
		
			return _loadRelationshipType(pConn, lWhereClause);
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			// Row-level errors are swallowed by _loadRelationshipType, so this path is reached by
			// failures such as getting the cursor or formatting the value.
			throw new LoggableException("Unable to find relationshipTypes", e);
		}
		finally
		{
			if ( cursor != null)
				cursor.cleanup();
		}
	}
	
	//
	// Return a list of all relationship type ids. 
	//
	public List getAllTypeIDs(DBconnection pConn)
	{
		DBcursorEx cursor = null;
	
		List lRelTypeListIDs = new ArrayList();
	
		try
		{
			cursor = pConn.getNewCursor();
	
			// Unordered, unlike the name-ordered select in _loadRelationshipType.
			String sql = "select id from relationshiptypes";
	
			boolean rc = cursor.doSelect(sql);
	
			// If an exception occurs, it is rethrown and no list is returned.
			while (rc && cursor.fetch())
			{
				long lID = cursor.getLong("id");
				lRelTypeListIDs.add(new Long(lID));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new LoggableException(e);
		}
		finally
		{
			if ( cursor != null )
				cursor.cleanup();
		}
	
		return lRelTypeListIDs;
	}

	private RelationshipType[] _loadRelationshipType(DBconnection conn, String whereClause)
	{
		DBcursorEx cursor = null;
		List ret = new ArrayList();
		
		try
		{
			cursor = conn.getNewCursor();
			String sql = "select id, name, direction, handledbyplugin, " + 
				"displayprimary, displaysecondary, promptnotifyprimary, promptnotifysecondary, " + 
				"extractable, immutable " + 
				"from relationshiptypes";
			if (whereClause != null  &&  whereClause.length() > 0)
				sql += " where " + whereClause;
			sql += " order by name";
			// Rows come back ordered by name, and the result array keeps that order.
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch())
			{
				long lID = cursor.getLong("id");
				RelationshipType relationshipType = null;

				// An ID already in the cache is reused as is, so the cached field values are
				// returned rather than the ones in this row.
				relationshipType = cacheGet(conn, new Long(lID));
				if (relationshipType == null)
				{
					relationshipType = new RelationshipType();
		
					relationshipType.setID(cursor.getLong("id"));
					relationshipType.setName(cursor.getString("name"));
					relationshipType.setDirection(cursor.getString("direction"));
					relationshipType.setHandledByPlugin(cursor.getBoolean("handledbyplugin"));
					relationshipType.setDisplayPrimary(cursor.getString("displayprimary"));
					relationshipType.setDisplaySecondary(cursor.getString("displaysecondary"));
					relationshipType.setPromptNotifyPrimary(cursor.getBoolean("promptnotifyprimary"));
					relationshipType.setPromptNotifySecondary(cursor.getBoolean("promptnotifysecondary"));
					relationshipType.setExtractable(cursor.getBoolean("extractable"));
					relationshipType.setImmutable(cursor.getBoolean("immutable"));
	
					// Only rows not already cached are added.
					cacheAdd(conn, relationshipType);
				}
				ret.add(relationshipType.clone());
			}
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed: the method returns the types gathered before the
			// failure, possibly an empty array, and never null.
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if ( cursor != null)
			{
				cursor.cleanup();
				cursor = null;
			}
		}

		// turn collection into object array
		return (RelationshipType[]) ret.toArray(new RelationshipType[0]);
	}

	/**
	 * Validates, builds an INSERT or UPDATE, drops stale cache entries and runs the SQL. Failures
	 * are logged and rethrown; true is returned only on success.
	 */
	public boolean _saveRelationshipType(DBconnection pConn, RelationshipType type) throws Exception
	{
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		boolean ret = false;

		// validate the type
		Results lResults = validate(pConn, type, false);
		if (! lResults.isSuccess())
		{
			throw new FactoryValidationException(lResults);
		}
		
		// Runs after validation, so a name that passes the length and uniqueness checks can still
		// be refused here.
		if(!XQLHelper.isSafeForNodeName(type.getName())){
			
			throw new Exception("Relationship Type name must contain only alpha-numeric characters and hyphens");
		}
		
		try
		{
			cursor = pConn.getNewCursor();

			long id = type.getID();

			// Any id of zero or below inserts. The new id is set on the type only after the SQL
			// succeeds.
			if (id <= 0)		// create our new object
			{
				// New IDs come from the connection's sequence for RELATIONSHIPTYPES. validate
				// treats only an ID of exactly 0 as new: a negative ID goes through its
				// existing-type branch, finds no row and fails with "does not exist", so only 0
				// reaches this branch.
				id = pConn.getNextID("RELATIONSHIPTYPES");
				
				sql.append("INSERT INTO RELATIONSHIPTYPES (ID, NAME, DIRECTION, HANDLEDBYPLUGIN,");
				sql.append(" DISPLAYPRIMARY, DISPLAYSECONDARY, PROMPTNOTIFYPRIMARY, PROMPTNOTIFYSECONDARY, EXTRACTABLE, IMMUTABLE) VALUES (");
				sql.append(cursor.format(id) + ", ");
				sql.append(cursor.format(type.getName()) + ", ");
				sql.append(cursor.format(type.getDirection()) + ", ");
				sql.append(cursor.format(type.isHandledByPlugin()) + ", ");
				sql.append(cursor.format(type.getDisplayPrimary()) + ", ");
				sql.append(cursor.format(type.getDisplaySecondary()) + ", ");
				sql.append(cursor.format(type.isPromptNotifyPrimary()) + ", ");
				sql.append(cursor.format(type.isPromptNotifySecondary()) + ", ");
				sql.append(cursor.format(type.isExtractable()) + ", ");
				sql.append(cursor.format(type.isImmutable()));
				sql.append(")");
			}
			else
			{       // update our existing object
				sql.append("UPDATE RELATIONSHIPTYPES SET ");
				sql.append("name="                 + cursor.format(type.getName()) + ", ");
				sql.append("direction="            + cursor.format(type.getDirection()) + ", ");
				sql.append("handledbyplugin="      + cursor.format(type.isHandledByPlugin()) + ", ");
				sql.append("displayprimary="       + cursor.format(type.getDisplayPrimary()) + ", ");
				sql.append("displaysecondary="     + cursor.format(type.getDisplaySecondary()) + ", ");
				sql.append("promptnotifyprimary="  + cursor.format(type.isPromptNotifyPrimary()) + ", ");
				sql.append("promptnotifysecondary=" + cursor.format(type.isPromptNotifySecondary()) + ", ");
				sql.append("extractable="          + cursor.format(type.isExtractable()) + ", ");
				sql.append("immutable="            + cursor.format(type.isImmutable()));
				sql.append(" WHERE ID=" + cursor.format(id));
			}

			// Entries are dropped, not updated. The old cached copy is removed under its own name
			// in case the type was renamed, and then the new name is removed as well. Nothing is
			// re-added, so the next lookup reloads the row from the database.
			RelationshipType lOldType = cacheGet(pConn, new Long(id));
			if (lOldType != null)
				cacheRemove(pConn, lOldType);
			cacheRemove(pConn, type);
	
			int intRes = cursor.doSQL(sql.toString());
	
			// Exactly one row must be affected; an UPDATE for an ID with no row affects 0 and
			// throws.
			if (intRes != 1)
				throw new Exception("Unable to update Relationship Type record");
			type.setID(id);
			
			ret = true;
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}

		return ret;
	}	
	
	public boolean saveRelationshipType(DBconnection conn, RelationshipType type) throws FactoryValidationException
	{
		// validate the type
		Results lResults = validate(conn, type, false);
		// Validating here makes its failures throw FactoryValidationException;
		// _saveRelationshipType validates again before writing.
		if (! lResults.isSuccess())
		{
			throw new FactoryValidationException(lResults);
		}

		try
		{
			// Only validation failures reach the caller. Errors from the save itself are logged,
			// and false is returned.
			_saveRelationshipType(conn, type);
		}
		catch (Exception e)
		{
			// This includes the unsafe-name check in _saveRelationshipType, so such a name yields
			// false rather than an exception.
			DebugLog.getInstance().printStackTrace(e);
			return false;
		}
		
		return true;
	}

	public boolean deleteRelationshipType(DBconnection conn, long id) throws Exception
	{
		DBcursorEx cursor = null;

		StringBuffer sql = new StringBuffer();
		boolean ret = false;
		int intRes = 0;

		try
		{
			cursor = conn.getNewCursor();
			// Loaded before the deletes because the cache removal below needs the type's name as
			// well as its ID.
			RelationshipType lType = loadRelationshipType(conn, id);

			// Relationship rows that reference the type are deleted first, in any number; only the
			// second statement's count is checked.
			sql.append("delete from assetrelationships where typeid=").append(cursor.format(id));
			intRes = cursor.doSQL(sql.toString());

			sql = new StringBuffer();
			sql.append("delete from relationshiptypes where id=").append(cursor.format(id));
			intRes = cursor.doSQL(sql.toString());

			// An ID with no type row affects 0 rows and throws here, before cacheRemove could
			// receive a null type.
			if (intRes != 1)
				throw new Exception("Unable to delete Relationship Type record");

			cacheRemove(conn, lType);

			ret = true;
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}

		return ret;
	}
	
	public boolean relationshipTypeExists(DBconnection pConn, String name)
	{
		return relationshipTypeExists(pConn, name, 0);
	}
	
	public boolean relationshipTypeExists(DBconnection pConn, String name, long excludeID)
	{
		boolean ret = false;
	
		DBcursorEx cursor = null;
	
		try
		{
			cursor = pConn.getNewCursor("relationshipTypeExists");
			// Compares the stored name with = rather than lowercasing it as findRelationshipTypes
			// does, so case handling follows the database's comparison rules.
			String sql = "select count(*) as c from relationshiptypes where name = " +
							cursor.format(name);
			// Passing 0 excludes no row with a nonzero ID; passing a type's own ID lets an update
			// keep its current name.
			sql += " and id!=" + excludeID;
			cursor.selectOne(sql);
			ret = cursor.getInt("c") > 0;
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			ret = true;  // assume it does exist, so the user does not save
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
	
		return ret;
	}

	//---------------------------------------------------------------------------
	// Validation
	public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
	{
		Results lResults = new Results();
		try
		{
			// A wrong type records an error, then the cast below throws ClassCastException, which
			// the catch turns into a second error.
			if (!(pObjectToValidate instanceof RelationshipType))
			{
				lResults.addError("Object", "Not instance of RelationshipType");
			}
			RelationshipType lRelationshipType = (RelationshipType)pObjectToValidate;

			// A null name records this error and then throws at the next length check, so the
			// catch adds an exception error and the remaining checks are skipped. Null display
			// strings or a null direction end validation the same way.
			if (lRelationshipType.getName() == null || lRelationshipType.getName().length() == 0)
			{
				lResults.addError("Name", "not specified.");
			}
			if (lRelationshipType.getName().length() > NAME_LENGTH_MAX)
			{
				lResults.addError("Name", "length is too large for field.");
			}
			if (lRelationshipType.getDisplayPrimary().length() > DISPLAY_LENGTH_MAX)
			{
				lResults.addError("DisplayPrimary", "length is too large for field.");
			}
			if (lRelationshipType.getDisplaySecondary().length() > DISPLAY_LENGTH_MAX)
			{
				lResults.addError("DisplaySecondary", "length is too large for field.");
			}
			// Direction must be one of three values compared ignoring case, so "unidirectional"
			// passes.
			if (!lRelationshipType.getDirection().equalsIgnoreCase("BIDIRECTIONAL") &&
				!lRelationshipType.getDirection().equalsIgnoreCase("ORDERED-BIDIRECTIONAL")	&&
				!lRelationshipType.getDirection().equalsIgnoreCase("UNIDIRECTIONAL"))
			{
				lResults.addError("Direction", "value [" + lRelationshipType.getDirection() + "] is not a valid direction.");
			}

			// Only an ID of exactly 0 counts as new; any other ID, negative included, must already
			// exist.
			if (lRelationshipType.getID() == 0) // new relationship type
			{
				if (relationshipTypeExists(pConn, lRelationshipType.getName(), 0))
				{
					lResults.addError("Name", "'" + lRelationshipType.getName() + "' is not unique.");
				}
			}
			else
			{
				if (relationshipTypeExists(pConn, lRelationshipType.getName(), lRelationshipType.getID()))
				{
					lResults.addError("Name", "'" + lRelationshipType.getName() + "' is not unique.");
				}
				// This lookup may be answered from the cache without querying the database.
				if (getRelationshipType(pConn, lRelationshipType.getID())==null)
				{ 
					lResults.addError("ID", "'" + lRelationshipType.getID() + "' does not exist.");			
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lResults.addError("RelationshipFactory", "RelationshipFactory.validate() threw an exception: " + e.getMessage());
		}
		return lResults;
	}
	
	public List getAllIDs(DBconnection pConn)
	{
		DBcursorEx cursor = null;
		List lRelationshipTypeIds = new ArrayList();
		try
		{
			// Uses a prepared cursor from the native connection instead of getNewCursor; the
			// result is unordered, like getAllTypeIDs.
			cursor = pConn.getNativeConnection().prepareCursor("select id from relationshiptypes");

			boolean rc = cursor.doSelect();
			while (rc && cursor.fetch())
			{
				lRelationshipTypeIds.add(new Long(cursor.getLong("id")));
			}
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw new LoggableException(e);
		}
		finally
		{
			if ( cursor != null)
				cursor.cleanup();
		}
		return lRelationshipTypeIds;
	}

}
