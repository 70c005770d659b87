package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.systemconfig.RepositoryType;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.cmee.util.scm.GenericParser;
import com.renrevik.crypto.StringCryptography;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads and saves repository hosts and repository types, keeping them in caches
 * when caching is enabled in the settings.
 */
public class RepositoryFactory
{
	protected static RepositoryFactory instance = null;
	protected ICache repositoryCache;
	protected ICache repositoryTypeCache;
	{
		// This runs as an instance initializer, so each construction asks CacheFactory for a new
		// host cache and a new type cache under these fixed names.
		repositoryCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.RepositoryFactory.repositories");
		repositoryTypeCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.RepositoryFactory.repositoryTypes");
	}

	static
	{
		// The field initializer that sets instance to null runs first in textual order, and this
		// block then replaces it, so getInstance returns this object once the class is loaded.
		instance = new RepositoryFactory();
	}

	private boolean isRepositoryCacheEnabled() {
		// Both the per-cache setting and the systemwide switch must be true. The settings are read
		// on each call rather than stored in a field.
		return (SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.repositories") && SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"));
	}
	
	private boolean isRepositoryTypeCacheEnabled() {
		return (SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.repository-types") && SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"));
	}

	protected RepositoryFactory()  {}

	public static RepositoryFactory getInstance()
	{
		return instance;
	}

	/**
	 * Adds only when caching is enabled and the key is absent, so this method never overwrites an
	 * existing entry; clearRepositoryCache is the way to refresh. A null connection stores the
	 * entry under a null transaction.
	 */
	protected synchronized void addRepositoryToCache(DBconnection pConn, Object key, Object value) {

		// If either the key or bean is null then we should do nothing.
		if (key == null || value == null || !isRepositoryCacheEnabled()) {
			return;
		}

		if (!repositoryCache.containsKey( (pConn == null) ? null : pConn.getTransaction(), key))
		{
			repositoryCache.put( (pConn == null) ? null : pConn.getTransaction(), key, value);
		}
	}

	/**
	 * This will clear the Repository Cache, so that the next time
	 * a repository is requested, it will be reloaded form the database.
	 * This cache contains RepositoryHosts, not RepositoryTypes.
	 *
	 */
	public synchronized void clearRepositoryCache() {
		// The DownloadURLs cache is looked up with getExistingCache, so clearing never creates it
		// when it does not exist yet.
		repositoryCache.clear();
		
		//also clear any file objects that were in the cache.
		ICache lDownloadURICache = CacheFactory.getInstance().getExistingCache("DownloadURLs");
		if(lDownloadURICache!=null)
			lDownloadURICache.clear();  //if this was created, it should be cleared too
	}


	/**
	 * This is gated by the repository-types and systemwide settings instead of the repositories
	 * setting.
	 */
	protected synchronized void addRepositoryTypeToCache(DBconnection pConn, Object key, Object value) {

		// If either the key or bean is null then we should do nothing.
		if (key == null || value == null || !isRepositoryTypeCacheEnabled()) {
			return;
		}

		if (!repositoryTypeCache.containsKey( (pConn == null) ? null : pConn.getTransaction(), key))
		{
			repositoryTypeCache.put( (pConn == null) ? null : pConn.getTransaction(), key, value);
		}
	}

	/**
	 * This will clear the Repository Type Cache, so that the next time
	 * a repository is requested, it will be reloaded form the database.
	 * This cache contains RepositoryTypes, not RepositoryHosts.
	 *
	 */
	public synchronized void clearRepositoryTypeCache() {
		repositoryTypeCache.clear();
	}

	/**
	 * Gets all the repository types from the database
	 * @param pConn
	 * @return List
	 */
	public List getRepositoryTypes(DBconnection pConn) {
		// Always reads the database and never consults or fills the type cache. Types whose parser
		// setting is off are left out.
		return loadRepositoryTypes(pConn);
	}

	/**
	 * Gets a repository type, first checks the cache, then falls back to database
	 * @param pConn
	 * @return RepositoryType
	 */
	public RepositoryType getRepositoryType(DBconnection pConn, long id)
	{
		RepositoryType repositoryType = null;
		Long idLong = new Long(id);

		// The cache is consulted per transaction of pConn, so pConn must not be null here.
		if (repositoryTypeCache.containsKey(pConn.getTransaction(), idLong)) {
			repositoryType = (RepositoryType)repositoryTypeCache.get(pConn.getTransaction(), idLong);
			if (repositoryType == null)
				repositoryType = loadRepositoryType(pConn, idLong);
		} else {
			// An unknown id loads as null, and addRepositoryTypeToCache ignores null values, so a
			// miss is never cached.
			repositoryType = loadRepositoryType(pConn, idLong);
			addRepositoryTypeToCache(pConn, idLong, repositoryType);
		}

		return (repositoryType == null) ? null : (RepositoryType)repositoryType.clone();
	}
	private RepositoryType loadRepositoryType(DBconnection pConn, Long id)
	{
		DBcursorEx  cursor;
		RepositoryType ret = null;
		cursor = null;
		try
		{
			cursor = pConn.getNewCursor("1");

		    String sql = "";
			boolean rcBool = false;

 			// With SELECT DISTINCT, an ORDER BY expression must appear in the select list, which
 			// is why LCASE(name) is selected. If several rows match, the last one fetched wins.
 			sql = "select distinct id, name, parserclass, requsername, reqpassword, {fn LCASE(name)} from scmtypes where id = " + cursor.format(id.longValue()) + " order by {fn LCASE(name)}";
		    rcBool = cursor.doSelect(sql);
		    while(rcBool && cursor.fetch())
		    {
		    	//used for SCM Types
		    	String name = cursor.getString("name");
			String parserclass = cursor.getString("parserclass");
			boolean requsername = cursor.getBoolean("requsername");
			boolean reqpassword = cursor.getBoolean("reqpassword");


				ret = new RepositoryType(id.longValue(), name, parserclass, requsername, reqpassword);
				
		    }
		}
		catch (Exception e)
		{
			// Errors are logged and rethrown as unchecked exceptions.
			DebugLog.getInstance().printStackTrace(e);
			throw new RuntimeException(e);
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}//end try block
		return ret;
	}
	// load types
	private List loadRepositoryTypes(DBconnection pConn)
	{
		DBcursorEx  cursor;
		ArrayList ret = new ArrayList();
		cursor = null;
		
		try
		{
			cursor = pConn.getNewCursor("1");

		    String sql = "";
			boolean rcBool = false;

 			sql = "select distinct id, name, parserclass, requsername, reqpassword, {fn LCASE(name)} from scmtypes order by {fn LCASE(name)}";
		    rcBool = cursor.doSelect(sql);
		    
		    while(rcBool && cursor.fetch())
		    {
		    	//used for SCM Types
				boolean lIsAllowed = true;
				long id = cursor.getLong("id");
				String name = cursor.getString("name");
				String parserclass = cursor.getString("parserclass");
				boolean requsername = cursor.getBoolean("requsername");
				boolean reqpassword = cursor.getBoolean("reqpassword");
		
				//now check to see if the plugin exists, and if it means any other special conditions
				//note that if the class doesn't exist, instantiation fails, so we need to handle the
				//error.  This will happen if the class was typed wrong when added by the user
				GenericParser lParser = null;
				try
				{
					// The parser class needs a public no-argument constructor. Only
					// ClassNotFoundException skips the row; any other failure goes to the outer
					// catch, which ends the loop and returns the types gathered so far.
					lParser = (GenericParser)Class.forName(parserclass).newInstance();
				}
				catch (ClassNotFoundException ex)
				{
					//a missing parser class is not treated as an error; just log a
					//friendly message and skip this SCM type.
					DebugLog.getInstance().log("SCM Type \"" + name + "\" id=" + id + " is not valid, because parserclass=\"" + parserclass + "\" does not exist.  This may have been a typo of the classname while adding the scm type");
					continue;
				}
	
				// A parser without a settings name is always listed. With a settings name, the
				// type is listed only when that setting reads "true" ignoring case; a missing or
				// different value hides it.
				if (lParser.getSettingsName() != null) {
					if (!Boolean.valueOf(SettingsBroker.getInstance().getStringSetting(lParser.getSettingsName()))) {
						//if the setting is false, then do NOT enter this SCM type
						lIsAllowed = false;
					}
				}
	
				if (lIsAllowed) {
					ret.add(new RepositoryType(id, name, parserclass, requsername, reqpassword));
				}									

		    }
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}//end try block
		return ret;
	}


	/**
	 * Gets the requested repository, first checks the cache, then falls back to database
	 * @param pConn
	 * @param repositoryName
	 * @return RepositoryHost
	 */
	public RepositoryHost getRepositoryHost(DBconnection pConn, String repositoryName)
	{
		RepositoryHost repository = null;

		// pConn must not be null. The cache key is the name exactly as the caller gave it, while
		// the database match ignores case. So "cvs" and "CVS" can become separate entries for the
		// same host.
		if (repositoryCache.containsKey(pConn.getTransaction(), repositoryName)) {
			repository = (RepositoryHost)repositoryCache.get(pConn.getTransaction(), repositoryName);
		}
		if (repository == null) {
			//note that the load also puts it into cache if it's found
			repository = loadRepositoryHost(pConn, repositoryName);
			addRepositoryToCache(pConn, repositoryName, repository);
		}
		// An unknown name makes loadRepositoryHost throw NullPointerException, so this method
		// never returns null.
		return (RepositoryHost)repository.clone();

	}
	/**
	 * loads a repository host from the database
	 * @param pConn
	 * @return RepositoryHost
	 */
	private RepositoryHost loadRepositoryHost(DBconnection pConn, String repositoryName)
	{
		DBcursorEx  cursor;
		RepositoryHost ret = null;
		cursor = null;
		
		StringCryptography crypto = null;

		
		try
		{
			crypto = new StringCryptography();
			cursor = pConn.getNewCursor("1");

		    String sql = "";
			boolean rcBool = false;
 			// Names are compared upper-cased on both sides, matching how saveRepositoryHost stores
 			// them. UCASE(name) is selected because DISTINCT requires ORDER BY expressions to
 			// appear in the select list.
 			sql = "select distinct id, name, typeid, childtypeid, childtypeuri, hostname, path, downloadbasepath, username, password, useproxy, {fn UCASE(name)} from scmhosts where {fn UCASE(name)} = " + cursor.format(repositoryName.toUpperCase()) + " order by {fn UCASE(name)}";
		    rcBool = cursor.doSelect(sql);
		    while(rcBool && cursor.fetch())
		    {
				long id = cursor.getLong("id");
				String name = cursor.getString("name");
				long type = cursor.getLong("typeid");
				String hostname = cursor.getString("hostname");
				String path = cursor.getString("path");
				String username = cursor.getString("username");
				String downloaduri = cursor.getString("downloadbasepath");
				// Passwords are stored encrypted. A decrypt failure ends the loop through the
				// outer catch.
				String password = crypto.decrypt(cursor.getString("password"));
				// useproxy is stored as 1 or 0, and any other value reads as false.
				boolean useproxy = cursor.getInt("useproxy") == 1;
				String lChildTypeURI = cursor.getString("childtypeuri");
				long lChildTypeID = cursor.getLong("childtypeid");

				ret = new RepositoryHost(id, name, type, lChildTypeID, lChildTypeURI, hostname, path, username, password, downloaduri, useproxy);


			String downloadBasePath = cursor.getString("downloadbasepath");
			ret.setDownloadBasePath(downloadBasePath);

			// Each loaded row is cached under its stored name as well as under the name the caller
			// passed.
			addRepositoryToCache(pConn, ret.getName(), ret);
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
		
		// A null here means there was no matching row.
		if (ret == null) {
			//should be caught by caller
			throw new NullPointerException("RepositoryHost \"" + repositoryName + "\" does not exist.");
		}
		
		return ret;
	}


	/**
	 * Gets all the repository hosts from the database
	 * @param pConn
	 * @return List
	 */
	public List getRepositoryHosts(DBconnection pConn) {
		// Reads every host on each call and, as a side effect, puts every host into the cache.
		return loadRepositoryHosts(pConn);
	}

	private List loadRepositoryHosts(DBconnection pConn)
	{
		DBcursorEx  cursor;
		ArrayList ret = new ArrayList();
		cursor = null;
		StringCryptography crypto = null;

		try
		{
			crypto = new StringCryptography();
			cursor = pConn.getNewCursor("1");

		    String sql = "";
			boolean rcBool = false;
 			sql = "select distinct id, name, typeid, childtypeid, childtypeuri, hostname, path, downloadbasepath, useproxy, username, password, {fn UCASE(name)} from scmhosts order by {fn UCASE(name)}";
		    rcBool = cursor.doSelect(sql);
		    while(rcBool && cursor.fetch())
		    {
				long id = cursor.getLong("id");
				String name = cursor.getString("name");
				long type = cursor.getLong("typeid");
				String hostname = cursor.getString("hostname");
				String path = cursor.getString("path");
				String username = cursor.getString("username");
				String downloaduri = cursor.getString("downloadbasepath");
				String password = crypto.decrypt(cursor.getString("password"));
				boolean useproxy = cursor.getInt("useproxy") == 1;
				long lChildTypeID = cursor.getLong("childtypeid");
				String lChildTypeURI = cursor.getString("childtypeuri");

				RepositoryHost repositoryHost = new RepositoryHost(id, name, type, lChildTypeID, lChildTypeURI, hostname, path, username, password, downloaduri, useproxy);

			String downloadBasePath = cursor.getString("downloadbasepath");
			repositoryHost.setDownloadBasePath(downloadBasePath);
			
			addRepositoryToCache(pConn, repositoryHost.getName(), repositoryHost);
			ret.add(repositoryHost);
		    }
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}//end try block

		return ret;
	}

	public void saveRepositoryHost(DBconnection pConn, RepositoryHost host) throws Exception
	{
		// The duplicate check only applies to hosts with id 0. It lists all hosts, so its cost
		// grows with the table.
		if(isDuplicateName(pConn, host))	//make sure the new host name isn't already taken
			throw new Exception("Artifact Store with name \"" + host.getName() + "\" already exists.");
		
		DBcursorEx  cursor;
		int rc = -1;
		cursor = null;
		StringCryptography crypto = null;

		try
		{
			crypto = new StringCryptography();
			cursor = pConn.getNewCursor("1");
			StringBuffer sql = new StringBuffer();
			long id = host.getID();
			// Names are stored upper-cased, and the lookups compare them with UCASE.
			String repositoryName = host.getName().toUpperCase();

			// A new host is first inserted with only the columns needed to create the row. The
			// update below then writes every field, so both the new and existing paths end with
			// the same full update. Hostname, path, username and password are written only by that
			// update.
			if (id <= 0)
			{
				// The new id is set on the caller's object before the insert runs, so the object
				// keeps it even if a later step fails.
				id = pConn.getNextID("SCMHOSTS");
				host.setID(id);
				sql.append("insert into SCMHOSTS (id, name, typeid, childtypeid, childtypeuri, downloadbasepath, useproxy) values (")
					.append(cursor.format(id)).append(", ")
					.append(cursor.format(repositoryName)).append(", ")
					.append(cursor.format(host.getType())).append(", ")
					.append(cursor.format(host.getChildTypeID())).append(", ")
					.append(cursor.format(host.getChildTypeURI())).append(", ")
					.append(cursor.format(host.getDownloadBasePath())).append(", ")
					.append(cursor.format(host.isUseProxy() ? 1 : 0)).append(")");
				rc = cursor.doSQL(sql.toString());
				// Exactly one affected row is required.
				if (rc != 1) {
					throw new Exception("Could not insert new record");
				}
			}
			// update the fields
			sql = new StringBuffer("update SCMHOSTS set name=").append(cursor.format(repositoryName));
			sql.append(", typeid=").append(cursor.format(host.getType()));
			sql.append(", childtypeid=").append(cursor.format(host.getChildTypeID()));
			sql.append(", childtypeuri=").append(cursor.format(host.getChildTypeURI()));
			sql.append(", hostname=").append(cursor.format(host.getHostname()));
			sql.append(", path=").append(cursor.format(host.getPath()));
			sql.append(", username=").append(cursor.format(host.getUsername()));
			sql.append(", password=").append(cursor.format(crypto.encrypt(host.getPassword())));
			sql.append(", useproxy=").append(cursor.format(host.isUseProxy() ? 1 : 0));
			sql.append(", downloadbasepath=").append(cursor.format(host.getDownloadBasePath()));
			sql.append(" where id=").append(cursor.format(id));

			rc = cursor.doSQL(sql.toString());
			if (rc != 1) {
				throw new Exception("Could not update record");
			}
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
			// This runs in finally, so the host cache and the DownloadURLs cache are emptied
			// whether or not the save succeeded.
			clearRepositoryCache();
		}//end try block

	}//end save()

	
	/**
	 * Will return true if the host is new and its name matches the name of an
	 * existing repository host in the database (ignoring case).
	 * @param pConn DBconnection
	 * @param host RepositoryHost
	 * @return boolean
	 */
	public boolean isDuplicateName(DBconnection pConn, RepositoryHost host)
	{
		//since the host ID is zero, we must be an "add" operation and need to ensure the
		//host name is unique.  If the repositoryHost ID was non-zero, then the uniqueness check
		//is being run as a result of the user updating from an "update" screen.
		if (host.getID() == 0L) {	//an ID of zero means this is a new record
			// Names are trimmed and compared ignoring case, so " Svn " matches "SVN".
			Iterator currentHosts = getRepositoryHosts(pConn).iterator();
			while(currentHosts.hasNext())							
			{
				RepositoryHost thisHost = (RepositoryHost) currentHosts.next();
				String thisHostName = thisHost.getName().trim();
				String saveHostName = host.getName().trim();
				if(saveHostName.equalsIgnoreCase(thisHostName))
				{
					return true;
				}
			}
		}
		return false;
	}
	public boolean isDuplicateName(DBconnection pConn, String name)
	{
		// Builds a placeholder host with id 0 so that the name check runs; only its name is
		// compared.
		RepositoryHost thisHost = new RepositoryHost(0, name, -1, -1, null, "hostname", "path", "username", "password", null, false);
		return isDuplicateName(pConn, thisHost);
	}
}
