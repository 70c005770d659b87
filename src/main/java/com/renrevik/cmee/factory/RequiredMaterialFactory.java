/*
 * Reads, inserts, updates and deletes rows of the requiredmaterials table through one shared
 * instance that getInstance returns. Each method takes its own cursor from the caller's
 * DBconnection and always cleans it up in a finally block, so callers never manage cursors.
 * Lookups and deletes by name match name and xmlmapping without regard to case, together with an
 * exact asset type id. The write methods, get and loadRequiredMaterials print a failure and
 * rethrow it, and loadAllRequiredMaterials wraps one in a RuntimeException. The two lookups by
 * name or mapping print the error and return their default result instead.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.util.ArrayList;
import java.util.List;

public class RequiredMaterialFactory
{
	protected static RequiredMaterialFactory instance = null;
	protected ICache cache;
	public int NAME_LENGTH_MAX = 250;

	/**
	 * Runs once when the class is initialised, so the shared instance exists before the first
	 * getInstance call.
	 */
	static
	{
		instance = new RequiredMaterialFactory();
	}

	/**
	 * Each construction asks the cache factory for a new cache under the same fixed name.
	 */
	protected RequiredMaterialFactory()
	{
	    cache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.RequiredMaterial");
	}

	public static RequiredMaterialFactory getInstance()
	{
		return instance;
	}



	/**
	 * Runs a lookup of the RequiredMaterial by name, xml mapping and asset type
	 * @param pConn
	 * @param pMaterial
	 * @return a new, empty RequiredMaterial; the query result is not read into it
	 */
	public RequiredMaterial getRequiredMaterialByName(DBconnection pConn, RequiredMaterial pMaterial)
	{
		RequiredMaterial lMaterial = new RequiredMaterial();
		DBcursorEx lCursor = null;
		
		try
		{
			String lSql = "";
		    lCursor = pConn.getNewCursor();
		    
		    // The name and mapping are lowercased in Java and compared with the lowercased
		    // columns, so "Spec" and "SPEC" match the same row.
		    lSql = "SELECT id, name, xmlmapping, assettypeid FROM requiredmaterials WHERE {fn LCASE(name) } = " + lCursor.format(pMaterial.getName().toLowerCase()) + " ";
		    lSql += "AND {fn LCASE(xmlmapping) } = " + lCursor.format(pMaterial.getXMLMapping().toLowerCase()) + " ";
		    lSql += "AND assettypeid = " + pMaterial.getAssetTypeID();
		    
		    if (lCursor.selectOne(lSql)) {
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(lCursor!=null)
				lCursor.cleanup();
		}
		
		return lMaterial;
	}

	public RequiredMaterial getRequiredMaterialByXmlMapping(DBconnection pConn, String pMapping, long pAssetTypeID)
	{
		// Stays null when no row matches or the query fails, so callers must check for null.
		RequiredMaterial lMaterial = null;
		DBcursorEx lCursor = null;
		
		try
		{
			String lSql = "";
		    
			lSql = "SELECT id, name, xmlmapping, assettypeid FROM requiredmaterials WHERE {fn LCASE(xmlmapping) } = ? ";
		    lSql += "AND assettypeid = ?";

		    // Uses a prepared statement, so the mapping and the asset type id are bound as
		    // parameters rather than formatted into the SQL text.
		    lCursor = pConn.getNativeConnection().prepareCursor(lSql);
		    lCursor.setString(1, pMapping);		
		    lCursor.setLong(2, pAssetTypeID);

			boolean lRc = lCursor.doSelect();
			// there really should only be one...
		    if (lRc && lCursor.fetch())
		    {
		    	lMaterial = new RequiredMaterial();
		    	
		    	lMaterial.setID(lCursor.getLong("id"));
		    	lMaterial.setName(lCursor.getString("name"));
		    	lMaterial.setAssetTypeID(lCursor.getLong("assettypeid"));
		    	lMaterial.setXMLMapping(lCursor.getString("xmlmapping"));
		    	
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(lCursor!=null)
				lCursor.cleanup();
		}
		
		return lMaterial;
	}

	/**
	 * Saves the RequiredMaterial to the DB
	 * @param pConn
	 * @param pMaterial
	 * @throws Exception
	 */
	public void save(DBconnection pConn, RequiredMaterial pMaterial) throws Exception
	{
		DBcursorEx lCursor = null;
		
		String lSql = "";
		long lID = 0;
		
		try
		{
		    // An ID of zero means a new row. Any other ID, negative ones included, takes the
		    // update path and rewrites the row with that ID.
		    if (pMaterial.getID() == 0)
		    {
		    	// For a new row the ID comes from the connection's counter for REQUIREDMATERIALS;
		    	// for example, if that returns 42, the insert binds 42 as parameter 1.
		    	lID = pConn.getNextID("REQUIREDMATERIALS");
		    	lSql = "INSERT INTO requiredmaterials (id,assettypeid,name,xmlmapping) VALUES ";
		    	lSql += "(?, ?, ?, ?)";
		    }
		    else
		    {
		    	lID = pMaterial.getID();
		    	lSql = "UPDATE requiredmaterials SET id=?, assettypeid=?, name=?, xmlmapping=? WHERE id = " + lID;
		    }
		    
		    lCursor = pConn.getNativeConnection().prepareCursor(lSql);

		    // Both statements list their placeholders in the same order, id, assettypeid, name,
		    // xmlmapping, so these four bindings serve either one; reordering the columns in one
		    // SQL text would put values into the wrong columns.
		    lCursor.setLong(1, lID);
		    lCursor.setLong(2, pMaterial.getAssetTypeID());
		    lCursor.setString(3, pMaterial.getName());
		    lCursor.setString(4, pMaterial.getXMLMapping());
			
		    lCursor.doSQL();
		}
		catch(Exception e)
		{
			// The write methods print the error and then rethrow it.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(lCursor!=null)
				lCursor.cleanup();
		}
		
	}

	/**
	 * Deletes the RequiredMaterial from the DB
	 * @param pConn
	 * @param pMaterial
	 * @throws Exception
	 */
	public void delete(DBconnection pConn, RequiredMaterial pMaterial) throws Exception
	{
		DBcursorEx lCursor = null;
		
		String lSql = "";
		
		try
		{
		    lCursor = pConn.getNewCursor();
		    
		    //delete the matching required material
		    lSql = "DELETE FROM requiredmaterials WHERE assettypeid = " + pMaterial.getAssetTypeID() + " ";
		    lSql += "AND {fn LCASE(name) } = " + lCursor.format(pMaterial.getName().toLowerCase()) + " ";
		    lSql += "AND {fn LCASE(xmlmapping) } = " + lCursor.format(pMaterial.getXMLMapping().toLowerCase());
		    
		    lCursor.doSQL(lSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(lCursor!=null)
				lCursor.cleanup();
		}
	}

	/**
	 * Deletes all RequiredMaterials of the given asset type from the DB
	 * @param pConn
	 * @param pAssetTypeID
	 * @throws Exception
	 */
	public void deleteByAssetTypeID(DBconnection pConn, long pAssetTypeID) throws Exception
	{
		DBcursorEx lCursor = null;
		
		String lSql = "";
		
		try
		{
		    //delete every required material of the asset type
			lSql = "DELETE FROM requiredmaterials WHERE assettypeid = ? ";

			lCursor = pConn.getNativeConnection().prepareCursor(lSql);
			lCursor.setLong(1, pAssetTypeID);
			
		    lCursor.doSQL();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(lCursor!=null)
				lCursor.cleanup();
		}
	}
	
	
	public List loadAllRequiredMaterials(DBconnection pConn)
	{
		DBcursorEx  cursor;
		List lList = new ArrayList();
		cursor = null;
		try
		{
			cursor = pConn.getNewCursor();

		    String sql = "select id from requiredmaterials";
			boolean rc = false;
		    rc = cursor.doSelect(sql);
		    while(rc && cursor.fetch())
		    {
				// Each ID is added as a String read from the cursor, not as a long, so the list
				// holds strings.
				lList.add(cursor.getString("id"));
		    }
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw new RuntimeException(e);
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}//end try block

		return lList;
	
	}

	
	public RequiredMaterial get(DBconnection pConn, long pID) throws Exception
	{
		DBcursorEx  cursor;
		cursor = null;
		// Created before the query so that, when no row matches, the caller still gets an object
		// that holds only what the no-argument constructor sets, rather than null.
		RequiredMaterial lMaterial = new RequiredMaterial();
		
		try
		{
			cursor = pConn.getNewCursor();

			// Only the row with this ID is read; selectOne loads the first result into the cursor
			// before the getters read from it.
			String sql = "select name, {fn LCASE(name)}, assettypeid, xmlmapping from requiredmaterials where id = " + pID + " order by {fn LCASE(name)}";
			if (cursor.selectOne(sql))
			{
				lMaterial.setID(pID);
				lMaterial.setName(cursor.getString("name"));
				lMaterial.setXMLMapping(cursor.getString("xmlmapping"));
				lMaterial.setAssetTypeID(cursor.getLong("assettypeid"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
			throw e;
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		
		return lMaterial;
	}
	
	
	// Yes, you would think this would be in asset type factory...
	public RequiredMaterial[] loadRequiredMaterials(DBconnection pConn, long pAssetTypeID) throws Exception
	{
		DBcursorEx  cursor;
		List lList = new ArrayList();
		cursor = null;


		
		try
		{
			cursor = pConn.getNewCursor();

		    // Rows come back sorted by lowercased name, so the array order does not depend on
		    // case.
		    String sql = "select name, {fn LCASE(name)}, id, xmlmapping from requiredmaterials where assettypeid = " + pAssetTypeID + " order by {fn LCASE(name)}";
			boolean rc = false;
		    rc = cursor.doSelect(sql);
		    while(rc && cursor.fetch())
		    {
		    	RequiredMaterial lData = new RequiredMaterial();
		    	
		    	lData.setID(cursor.getLong("id"));
		    	lData.setName(cursor.getString("name"));
		    	lData.setXMLMapping(cursor.getString("xmlmapping"));
		    	// The asset type is copied from the parameter, since the query filtered on it and
		    	// does not select that column.
		    	lData.setAssetTypeID(pAssetTypeID);
		    	
		    	lList.add(lData);
		    }
		}
		catch (Exception e)
		{
			// Failures are printed and then rethrown.
			e.printStackTrace();	
			throw e;
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}

		// When the asset type has no materials, the result is an empty array, not null.
		return (RequiredMaterial[])lList.toArray(new RequiredMaterial[lList.size()]);
	}
}
