/*
 * Reads and writes vendor rows (id and name) and keeps loaded vendors in a named cache shared by
 * the whole process through a singleton built in a static initializer. get checks the cache first,
 * falls back to load, and hands back a clone rather than the cached object. save validates, then
 * _save inserts a row when the id is not positive or updates it otherwise, and both writes and
 * delete evict the vendor's cache entry so the next get reloads it. validate checks that the name
 * is present, within the length limit and unique, and for updates that the vendor exists.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Validation through validate, which save and _save call before writing.
 */
public class VendorFactory implements Validation
{
	protected static VendorFactory instance;
	protected ICache vendorCache;
	/**
	 * validate compares name length against this limit; a 251-character name gets an error, while
	 * a 250-character name passes.
	 */
	public int NAME_LENGTH_MAX = 250;

    public static VendorFactory getInstance()
	{
		return instance;
	}
	static
	{
		instance = new VendorFactory();
	}
	protected VendorFactory()
	{
		// The cache is obtained under a fixed name from CacheFactory, once, when the singleton is
		// constructed.
		vendorCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.VendorFactory.vendors");
	}

	/**
	 * A null connection passes a null transaction to the cache.
	 */
	public synchronized void removeVendorFromCache(DBconnection pConn, Object key)
	{
		vendorCache.remove(pConn==null? null : pConn.getTransaction(), key);
	}

	protected synchronized void addVendorToCache(DBconnection pConn, Object key, Object value)
	{
		// Nothing is cached unless both the vendor and the system-wide cache settings are true;
		// with either one off, every get goes to load.
		if (key == null || value == null || !(SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.vendors") && SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"))) { return; }
		// An existing entry is never overwritten; eviction through removeVendorFromCache is the
		// only way to replace it.
		if (!vendorCache.containsKey(pConn==null? null : pConn.getTransaction(), key))
		{
			vendorCache.put(pConn==null? null : pConn.getTransaction(), key, value);
		}
		return;
	}

    public synchronized void clearVendorCache() {
        vendorCache.clear();
    }
    
	
	/**
	 * Returns every vendor id as a Long; any failure is logged and rethrown as a RuntimeException
	 * rather than producing a partial list.
	 */
	public List getAllVendorIDs(DBconnection pConn)
	{
		DBcursorEx cursor = null;
		List vendorIDs = new ArrayList();
	   try
	   {
	      cursor = pConn.getNewCursor("vendorFactory.getAll");
	      String sql = "select id from vendors";
	      boolean rc = cursor.doSelect(sql);
	      while (rc && cursor.fetch())
	      {
	    	  vendorIDs.add(new Long(cursor.getLong("id")));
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
	      {
	         cursor.cleanup();
	      }
	   }
	   return vendorIDs;
	}
	
	/**
	 * A cache miss loads the vendor and tries to cache it; a hit whose value is null reloads
	 * without caching. Returns null when no vendor row exists.
	 */
	public Vendor get(DBconnection conn, long id)
	{
		Vendor vendor = null;
		Long vendorid = new Long(id);
		if (!vendorCache.containsKey(conn == null? null:conn.getTransaction(), vendorid))
		{
			vendor = load(conn, id);
			addVendorToCache(conn,vendorid,vendor);
		}
		else
		{
			vendor = (Vendor)vendorCache.get(conn==null? null:conn.getTransaction(), vendorid);
			if (vendor == null)
				vendor = load(conn, id);
		}
		if (vendor == null) {return null;}
		// A clone is returned so the caller never receives the cached instance itself.
		return(Vendor)vendor.clone();
	}
	
	/**
	 * The id is taken from the parameter, not the row; exceptions are logged and swallowed, so a
	 * failed query returns null just like a missing vendor.
	 */
	public Vendor load(DBconnection conn, long id)
	{
		DBcursorEx cursor = null;
		Vendor vendor = null;
		
		try
		{
			cursor = conn.getNewCursor();
			String sql = "select id, name from vendors where id="+ cursor.format(id);
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch())
			{
				vendor = new Vendor();
				vendor.setID(id);
				vendor.setName(cursor.getString("name"));
			}
		}
		catch (Exception e)
		{
				DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null)
			{
		      cursor.cleanup();
			}
		}
		return vendor;
	}

	/**
	 * Validates, then either takes a new id, sets it on the vendor and inserts, or updates by the
	 * existing id. Insert reports success only when exactly one row is affected, update when at
	 * least one is. Exceptions are logged and rethrown.
	 */
	public boolean _save(DBconnection conn, Vendor vendor) throws Exception
   {
	   Results lResults = validate(conn, vendor, false);
	   if (!lResults.isSuccess())
	   {
		  throw new FactoryValidationException(lResults);
	   }
	   DBcursorEx cursor = null;
	   StringBuffer sql = new StringBuffer();
	   boolean rc = false;

	   try
	   {
	      cursor = conn.getNewCursor();
	      if (vendor.getID() <= 0)
	      {
	         // The new id is set on the vendor before the insert, so it appears in the INSERT
	         // statement and is also the key evicted after the write.
	         long vendorID = conn.getNextID("VENDORS");
	         vendor.setID(vendorID);
	         sql.append("insert into vendors (id, name) values (");
	         sql.append(cursor.format(vendorID)).append(", ");
	         sql.append(cursor.format(vendor.getName())).append(") ");
	         int code = cursor.doSQL(sql.toString());
	         if (code == 1)
	         {
					rc = true;
	         }
	      }
	      else
	      {
	         long vendorID = vendor.getID();
	         sql.append("update vendors set ");
	         sql.append("name=").append(cursor.format(vendor.getName())).append(" ");
	         sql.append(" WHERE id=").append(cursor.format(vendorID));
	         int code = cursor.doSQL(sql.toString());
	         if (code > 0)
	         {
	            rc = true;
	         }
	      }
	      // Evicting after either branch means the next get reloads the row from the database.
	      removeVendorFromCache(conn, new Long(vendor.getID()));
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
	   return rc;
	}
	
	/**
	 * Validates and then delegates to _save, which runs validation again before writing.
	 */
	public boolean save(DBconnection conn, Vendor vendor) throws Exception
	{
		Results lResults = validate(conn, vendor, false);
		if (!lResults.isSuccess()) {
			throw new FactoryValidationException(lResults);
		}
		return _save(conn, vendor);
	}

	public List find(DBconnection conn, String name)
   {
      return find(conn, name, false);
   }

   /**
    * Null or empty names list all vendors. With exactMatch set, LIKE is used without added
    * wildcards. Otherwise, for example, "Acme" becomes the pattern "%acme%", which matches "ACME
    * Corp" against the lowercased name. {fn LCASE} is JDBC escape syntax.
    */
   public List find(DBconnection conn, String name, boolean exactMatch)
   {
      DBcursorEx cursor = null;
      ArrayList vendors = new ArrayList();

      try
      {
         cursor = conn.getNewCursor();
         String sql;
         if (name != null && !name.equals(""))
         {
        	  if (exactMatch)
        	  {
        		  sql = "select id, name from vendors where name like "+cursor.format(name)+" order by name";
        	  }
        	  else
        	  {
        		  sql = "select id, name from vendors where {fn LCASE(name)} like "+cursor.format("%"+name.toLowerCase()+"%")+" order by {fn LCASE(name)}";
        	  }
         }
         else
         {
            sql = "select id, name from vendors order by {fn LCASE(name)}";
         }
         boolean rc = cursor.doSelect(sql);
         while (rc && cursor.fetch())
         {
        	 Vendor vendor = new Vendor();
        	 vendor.setID(cursor.getLong("id"));
        	 vendor.setName(cursor.getString("name"));
             vendors.add(vendor);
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
         {
            cursor.cleanup();
         }
      }

      return vendors;
   }
	
   /**
    * Deletes only the vendors row, then evicts the vendor from the cache; failures are logged and
    * rethrown.
    */
   public void delete(DBconnection conn, long vendorID) throws Exception
   {
      DBcursorEx cursor = null;
      StringBuffer sql = new StringBuffer();
      try
      {
         cursor = conn.getNewCursor();
         sql.append("delete from vendors where id = ");
         sql.append(cursor.format(vendorID));
         cursor.doSQL(sql.toString());
         removeVendorFromCache(conn, new Long(vendorID));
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
   }

	/**
	 * Check to see whether the given <code>name</code> is
	 * used by any other vendor.
	 * @return boolean
	 * @param pConn DBconnection
	 * @param name of vendor to check
	 */
	public boolean vendorExists(DBconnection pConn, String name)
	{
		// An excludeID of 0 leaves every row in the count.
		return vendorExists(pConn, name, 0);
	}
	
	/**
	 * Check to see whether the given <code>name</code> is
	 * used by any other vendor except the optional excludeID.
	 * @return boolean
	 * @param pConn DBconnection
	 * @param name of vendor to check
	 * @param excludeID of vendor to exclude from check
	 */
	public boolean vendorExists(DBconnection pConn, String name, long excludeID)
	{
		boolean ret = false;
		DBcursorEx cursor = null;
		try
		{
			cursor = pConn.getNewCursor("vendorExists");
			
			// Counts rows with the same name but a different id. For example, updating vendor 5
			// named "Acme" passes 5, so its own row does not count as a duplicate.
			String sql = "select count(*) as c from vendors where name = " + cursor.format(name);
			sql += " and id!=" + excludeID;
			cursor.selectOne(sql);
			ret = cursor.getInt("c")>0;
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			// On a query failure the method reports that the name exists, so validation fails with
			// a uniqueness error instead of allowing the write.
			ret = true;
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

   /**
    * Collects every problem into Results instead of throwing, and any exception is logged and
    * added as an error.
    */
   public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
	   Results lResults = new Results();
	   try {
		   if (!(pObjectToValidate instanceof Vendor)) {
			   lResults.addError("Object", "Not instance of Vendor");
		   }

		   Vendor lVendor = (Vendor)pObjectToValidate;

		   // Name
		   if (lVendor.getName() == null || lVendor.getName().length() == 0) {
			   lResults.addError("Name", "not specified.");
		   }

		   // Field lengths
		   if (lVendor.getName() != null && lVendor.getName().length() > NAME_LENGTH_MAX) {
			   lResults.addError("Name", "length is too large for field.");
		   }

		   // Uniqueness
		   if (lVendor.getID() == 0) { // New
			   if (vendorExists(pConn, lVendor.getName())) {
				   lResults.addError("Name", "'" + lVendor.getName() + "' is not unique.");
			   }
		   } else { // UPDATE
			   if (vendorExists(pConn, lVendor.getName(), lVendor.getID())) {
				   lResults.addError("Name", "'" + lVendor.getName() + "' is not unique.");
			   }
			   if (get(pConn, lVendor.getID()) == null) {
				   lResults.addError("ID", "'" + lVendor.getID() + "' does not exist.");
			   }
		   }

	   } catch (Exception e) {
		   DebugLog.getInstance().printStackTrace(e);
		   lResults.addError("VendorFactory", "VendorFactory.validate() threw an exception: " + e.getMessage());
	   }

	   return(lResults);
   }

}
