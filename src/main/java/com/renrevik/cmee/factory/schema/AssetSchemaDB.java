package com.renrevik.cmee.factory.schema;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;

/**
 * This looks a little weird because it is meant to be used in two
 * ways.  If you use it as part of a larger transaction, the connection
 * handling (as is checking to see if an asset schema exists already
 * requires SQL) will not trigger a begin or commit.  You will need to
 * do all that.
 * 
 * With a local connection it does its own transaction handling
 * (begin, commit, rollback) and cleans the connection up itself.
 * 
 * Its a little odd, so know how it works before you change anything and/or
 * call it
 */
public class AssetSchemaDB implements IAssetSchemaStore
{
	/**
	 * With this constructor the caller owns the transaction and the connection. Nothing here
	 * begins, commits, rolls back or releases them.
	 */
	public AssetSchemaDB(DBconnection conn)
	{
		mConn 			= conn;
		mLocalConnection= false;		
	}
	
	/******************************************
	 * Store the schema in the db
	 *****************************************
	 */	
	public boolean writeAssetSchema(long assettypeid, String schema) throws SQLException
	{
		boolean ret = true;
		DBcursorEx prepStmt = null;
		String sql;
		
		try
		{
			// open a local transaction scope if the connection
			// is local (i.e. if no caller is already in a
			// transaction scope who needs us to coordinate with!)
			if (mLocalConnection)
			{
				mConn.getNativeConnection().beginTransaction();
			}
			
			// check to see if one already exists.  If so, replace it
			// instead of creating a new entry
			if (assetSchemaExists(assettypeid))
			{
				sql = "update assettypeschema set assetschema = ? where assettypeid = ?";							
				prepStmt = mConn.getNativeConnection().prepareCursor(sql);	
				prepStmt.setString(1, schema);
				prepStmt.setLong  (2, assettypeid);
			}
			else
			{
				// No column list is given, so this relies on the table's columns being ordered as
				// id, then schema.
				sql = "insert into assettypeschema  values (?,?)";							
				prepStmt = mConn.getNativeConnection().prepareCursor(sql);	
				prepStmt.setLong  (1, assettypeid);
				prepStmt.setString(2, schema);	
			}			
			prepStmt.doSQL();
			
			if (mLocalConnection)
			{
				mConn.getNativeConnection().commit();
			}	
		}
		catch (SQLException se)
		{
			ret = false;		
			
			// if we are in a local scope, handle it here (there is
			// no outer caller, so we are responsible for calling rollback)
			if (mLocalConnection)
			{
	            se.printStackTrace();
	            try 
	            {      
	            	mConn.getNativeConnection().rollback();
	            } 
	            catch(SQLException ex) 
	            {
	            	ex.printStackTrace();
	            }						
			}
			else
			{
				// nope, we guess we gotto let the caller handle this one
				throw se;
			}
		}
		finally
		{
			// The statement is always released. The connection is released only when local, so a
			// caller's connection stays open for further work.
			if (prepStmt != null) prepStmt.cleanup();
			
			if (mLocalConnection)
			{
				if (mConn != null) mConn.cleanup();			
			}
		}
		return ret;
	}

	/**
	 * get the schema that has been saved to the database
	 * @return A string with the schema, "" if none has been loaded 
	 */
	public String readAssetSchema(long assettypeid)
	{
		String res = "";
		DBcursorEx cursor = null;
				
		try
		{
			cursor = mConn.getCursor();

			String sql = "select assetschema from assettypeschema where assettypeid = " + cursor.format(assettypeid);
			if (cursor.selectOne(sql))
			{
				res = cursor.getString("assetschema");
			}
		}
		catch (SQLException e)
		{
            throw new IllegalStateException("Unable to read asset schema for asset type " + assettypeid, e);
		}
        finally
        {
        	if (cursor != null) cursor.cleanup();
        }
		
		return res;
	}
	
	/**
	 * True when at least one row exists for the id. The cursor is released on every path,
	 * including exceptions.
	 */
	private boolean assetSchemaExists(long assettypeid) throws SQLException
	{
		DBcursorEx cursor = null;
		
		try
		{
			cursor = mConn.getCursor();
			
			String sql = "select count(*) from assettypeschema where assettypeid = " + cursor.format(assettypeid);			
					
			if (cursor.selectOne(sql))
			{
				if (cursor.getLong(1) > 0)
				{
					return true;					
				}
			}	
			
			return false;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();	
		}
	}
	

	/**
	 * Releases the connection only if local. A caller-supplied connection is left for the caller
	 * to close.
	 */
	public void cleanup() 
	{
		if (mLocalConnection)
		{
			mConn.cleanup();
		}
	}
	
	private DBconnection mConn;	
	private boolean mLocalConnection;
}
