/*
 * Keeps login sessions, each an ISecLogin pairing an AuthToken with its ISecUser, in one shared
 * synchronized cache keyed by token string, backed by the entauthtokens table. Lookups try the
 * cache first and on a miss fall back to loadData, which reads rows, rebuilds tokens and users,
 * and deletes rows whose expiration has passed by the database clock. registerSecUser generates a
 * unique token, sizes its expiry from DefaultConfiguration, inserts the row and rereads it, then
 * caches it. The listing methods purge expired cache entries, merge in rows written by other
 * processes, and then snapshot the cache.
 */
package com.renrevik.enterprise.authentication.server;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.SecLogin;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.log4j.Category;
import com.renrevik.util.UniqueID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AuthTokenManager
{

	/**
	 * Modes for loadData's include argument. LOAD_ALL builds every row. LOAD_ACTIVE_ONLY builds
	 * rows with no expiration or one after the database time. DELETE_EXPIRED builds nothing and
	 * deletes rows strictly past expiry. LOAD_ACTIVE_DELETE_EXPIRED deletes rows at or past expiry
	 * and builds the rest; it is also the branch taken for any other value.
	 */
	private static final short LOAD_ALL = 0;
	private static final short LOAD_ACTIVE_ONLY = 1;
	private static final short DELETE_EXPIRED = 2;
	private static final short LOAD_ACTIVE_DELETE_EXPIRED = 3;

	private static AuthTokenManager instance = null;
	/**
	 * Maps token string to ISecLogin; it is static but only assigned in the constructor, so it is
	 * set once getInstance has run. Every call here passes null as the first cache argument except
	 * delete, which passes the connection's transaction.
	 */
	protected static ICache cache;
	/**
	 * Holds the text from the last loadData pass that deleted at least one row; a pass that
	 * deletes nothing leaves the older text, or the initial empty string, in place.
	 */
	private String deletion_message = "";
	static Category log = Category.getInstance(AuthTokenManager.class.getName());

	//singleton pattern
	private AuthTokenManager()
	{
		cache = CacheFactory.getInstance().getSynchronizedCache("com.renrevik.enterprise.authentication.server.AuthTokens");
	}

	/**
	 * Creates the single instance on first call, which is also what assigns the static cache.
	 */
	public static AuthTokenManager getInstance()
	{
		if (instance == null)
		{
			instance = new AuthTokenManager();
		}
		return instance;
	}

	/**
	 * A null or empty token returns null without touching the cache. On a miss the row is loaded
	 * and cached; load throws when there is no row, including one just deleted as expired, and
	 * that is logged and turned into a null result.
	 */
	public AuthToken get(String token)
	{
		ISecLogin secLogin = null;
		AuthToken authToken = null;
		if (token != null && !token.equals(""))
		{
			secLogin = (ISecLogin)cache.get(null, token);

			if (secLogin != null)
			{
				authToken = secLogin.getAuthToken();
			}
			else
			{
				try
				{
					// load uses loadData's default mode, so an expired row is deleted during this
					// lookup and reported as expired.
					secLogin = load(token);
					if (secLogin != null)
					{
						cache.put(null, token, secLogin);
						authToken = secLogin.getAuthToken();
					}
				}
				catch (LoggableException le)
				{
					//return null, the entauthtokens record probably expired and was deleted
					//while the server was running
					log.warn(le.getMessage());
				}
			}
		}
		return authToken;
	}

	/**
	 * Reads by numeric row id straight from the database, neither consulting nor filling the
	 * cache; database errors are logged and give null.
	 */
	public ISecLogin getSecLogin(long tokenid)
	{
		ISecLogin secLogin = null;
		try
		{
			secLogin = loadByAuthTokenID(tokenid);
		}
		catch (LoggableException le)
		{
			log.warn(le.getMessage());
		}
		return secLogin;
	}


	/**
	 * Follows the same cache-then-database path as get(String), keyed by authToken.getToken(), but
	 * returns the user and rethrows the load failure after logging it, so callers must handle
	 * unknown or expired tokens. A null authToken returns null.
	 */
	public ISecUser get(AuthToken authToken) throws LoggableException
	{
		ISecUser secUser = null;
		ISecLogin secLogin = null;
		if (authToken != null)
		{
			age(authToken);
			secLogin = (ISecLogin)cache.get(null, authToken.getToken());
			if (secLogin != null)
			{
				secUser = secLogin.getSecUser();
			}
			else
			{
				try
				{
					secLogin = load(authToken.getToken());
					if (secLogin != null)
					{
						cache.put(null, authToken.getToken(), secLogin);
						secUser = secLogin.getSecUser();
					}
				}
				catch (LoggableException le)
				{
					log.warn(le.getMessage());
					throw le;
				}

			}
		}
		return secUser;
	}

	/**
	 * Goes through getLoggedInUsers, so every call first purges and refreshes the cache from the
	 * database; a user holding two live tokens yields 2.
	 */
	public int getConcurrentLoginCount(long secUserID)
	{
		int concurrentCount = 0;
		ISecLogin[] secLogins = getLoggedInUsers();
		for (int i = 0; i < secLogins.length; i++)
		{
			ISecLogin atsu = secLogins[i];
			if (secUserID == atsu.getSecUser().getID())
			{
				concurrentCount++;
			}
		}
		return concurrentCount;
	}

	/**
	 * The array is built from a single refreshed pass over getLoggedInUsers().
	 */
	public ISecLogin[] getConcurrentLogins(long secUserID)
	{
	    ISecLogin[] tokenusers, concurrentlogins;
		tokenusers = getLoggedInUsers();
		List matches = new ArrayList();
		for (int i = 0; i < tokenusers.length; i++)
		{
			ISecLogin tokenuser = tokenusers[i];
			if (tokenuser.getSecUser().getID() == secUserID)
			{
				matches.add(tokenuser);
			}
		}
		// The target array is SecLogin[], so every matched value must be a SecLogin or toArray
		// throws ArrayStoreException.
		concurrentlogins = (ISecLogin[]) matches.toArray(new SecLogin[matches.size()]);
		return concurrentlogins;
	}

	/**
	 * Evicts the cache entry, then deletes the database row; a failed delete is logged rather than
	 * thrown, so the caller cannot tell whether the row is gone.
	 */
	public void remove(AuthToken authToken)
	{
		if (authToken != null)
		{
			try
			{
				cache.remove(null, authToken.getToken());
			}
			catch (NullPointerException npe)
			{
			}
			try
			{
				delete(authToken);
			}
			catch (LoggableException le)
			{
				log.warn(le);
			}
		}
	}

	/**
	 * Evicts from the cache only; the database row stays, so a later get or listing call can load
	 * it back.
	 */
	protected void remove(String tokenString)
	{
		cache.remove(null, tokenString);
	}

	/**
	 * Works in two locked phases: purge and refresh the cache, then copy its values into an array.
	 * If getDatabaseDateNow or loadAll fails, the warning is logged and the current cache contents
	 * are still returned.
	 */
	public ISecLogin[] getLoggedInUsers()
	{
		log.debug("START AuthTokenManager.getLoggedInUsers()");
		Iterator iter = null;
		try {
			/*
			 * deleting expired tokens in cache
			 */
			synchronized (cache) {
				ISecLogin secLogin;
				iter = cache.values().iterator();
				// Expiry is judged against database time so it matches the clock loadData uses
				// when deleting rows.
				Date dateNow = getDatabaseDateNow();
				while (iter.hasNext()) {
					secLogin = (ISecLogin) iter.next();
					// The comparison is strict: with expiry 10:00:00.000 and dateNow 10:00:00.000
					// the entry stays here, while the loadAll pass below deletes that row because
					// it uses <=.
					if (secLogin.getAuthToken().getExpirationDateTime() != null && secLogin.getAuthToken().getExpirationDateTime().getTime() < dateNow.getTime()) {
						//remove the record from cache as well
						//as per cache coherence requirements
						cache.remove(null, secLogin.getAuthToken().getToken());
					}
				}

				/*
				 * Refreshing cache with new AuthToken objects
				 * The cache could be out of sync if logins, and/or grant permissions
				 * are processed by a different server, and/or process/JVM
				 */
				List authTokenList = loadAll();
				// loadAll has already deleted expired rows, so only active logins are merged in.
				Iterator authTokenUsers = authTokenList.iterator();
				while (authTokenUsers.hasNext()) {
					secLogin = (ISecLogin) authTokenUsers.next();
					String token = secLogin.getAuthToken().getToken();

					// Existing cache entries win over freshly loaded ones, so a cached login is
					// never replaced by a newer copy of the same token.
					if (cache.containsKey(null, token)) {
						continue;
					}
					cache.put(null, token, secLogin);
				}
			}

		} catch (LoggableException le) {
			log.warn(le.getMessage());
		}
		log.debug("AuthTokenManager.getLoggedInUsers() - cache size = " + cache.size());
		ISecLogin[] secLogins = null;
		try {
			synchronized (cache) {
				// Sizing and filling under the same lock keeps the array length equal to the
				// number of values copied.
				secLogins = new SecLogin[cache.size()];
				iter = cache.values().iterator();
				ISecLogin secLogin;
				int i = 0;
				while (iter.hasNext()) {
					secLogin = (ISecLogin) iter.next();
					secLogins[i] = secLogin;
					i++;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		log.debug("END AuthTokenManager.getLoggedInUsers()");
		return secLogins;
	}

	/**
	 * Keys are the token row ids as strings in a TreeMap, so ordering is by text: id 10 sorts
	 * before id 9.
	 */
	public Map getLoggedInUserMap()
	{
		Iterator iter = getLoggedInUserIter();
		Map lRet = new TreeMap();
		ISecLogin secLogin;
		while (iter.hasNext())
		{
			secLogin = (ISecLogin) iter.next();
			lRet.put("" + secLogin.getAuthToken().getID(), secLogin);
		}
		return lRet;
	}

	/**
	 * Runs the same purge and refresh as getLoggedInUsers, but hands back an iterator over the
	 * live cache values taken outside the lock, so other threads may change the cache while the
	 * caller iterates.
	 */
	public Iterator getLoggedInUserIter()
	{
		log.debug("START AuthTokenManager.getLoggedInUsers()");
		Iterator iter = null;
		try {
			/*
			 * deleting expired tokens in cache
			 */
			synchronized (cache) {
				ISecLogin secLogin;
				iter = cache.values().iterator();
				Date dateNow = getDatabaseDateNow();
				while (iter.hasNext()) {
					secLogin = (ISecLogin) iter.next();
					if (secLogin.getAuthToken().getExpirationDateTime() != null && secLogin.getAuthToken().getExpirationDateTime().getTime() < dateNow.getTime()) {
						//remove the record from cache as well
						//as per cache coherence requirements
						cache.remove(null, secLogin.getAuthToken().getToken());
					}
				}

				/*
				 * Refreshing cache with new AuthToken objects
				 * The cache could be out of sync if logins, and/or grant permissions
				 * are processed by a different server, and/or process/JVM
				 */
				List authTokenList = loadAll();
				Iterator authTokenUsers = authTokenList.iterator();
				while (authTokenUsers.hasNext()) {
					secLogin = (ISecLogin) authTokenUsers.next();
					String token = secLogin.getAuthToken().getToken();

					if (cache.containsKey(null, token)) {
						continue;
					}
					cache.put(null, token, secLogin);
				}
			}

		} catch (LoggableException le) {
			log.warn(le.getMessage());
		}
		log.debug("AuthTokenManager.getLoggedInUsers() - cache size = " + cache.size());
		// fresh iterator, the one above was consumed while purging
		iter = cache.values().iterator();
		return iter;
	}

	/*
	 * Returns the logged in users that are currently in the cache
	 * This could very well be out of sync since this method does not
	 * refresh the cache based on changes that could have happened to
	 * the main database.
	 */
	public ISecLogin[] getCachedLoggedInUsers()
	{
		// Copies under the lock by looking each key up again; the array is ISecLogin[], so any
		// value type fits.
		synchronized (cache) {
		ISecLogin[] secLogins = new ISecLogin[cache.size()];
		ISecLogin secLogin;
		int i = 0;
		Iterator keys = cache.keySet().iterator();
		while (keys.hasNext())
		{
			secLogin = (ISecLogin) cache.get(null, (String) keys.next());
			secLogins[i++] = secLogin;
		}
		return secLogins;
		}
	}

	/**
	 * Scans a copy of the cached values for a matching user id and reports entries with no user on
	 * standard output. On a miss it asks the database via loadBySecUserID and caches what it
	 * finds. Returns false for a null secUser, when nothing matches, or when the database lookup
	 * fails.
	 */
	public boolean isLoggedIn(ISecUser secUser)
	{
		boolean result = false;
		ISecLogin atsu;
		if (secUser != null)
		{
			Set lValues = new HashSet(cache.values());	//Prevent concurrent modifications
			Iterator secLogins = lValues.iterator();
			while (secLogins.hasNext())
			{
				atsu = (ISecLogin)secLogins.next();

				if (atsu.getSecUser() != null && secUser.getID() == atsu.getSecUser().getID())
				{
					return true;
				}
				else if(atsu.getSecUser() == null)
				{
					System.out.println(getClass().getName() + "::isLoggedIn(ISecUser secUser) - atsu is null");
				}
			}
			//Not found in cache, try the DB
			try
			{
				atsu = loadBySecUserID(secUser.getID());
				// loadBySecUserID has already deleted expired rows, so a hit here is a live token.
				if (atsu != null && atsu.getSecUser().getID() == secUser.getID())
				{
					cache.put(null, atsu.getAuthToken().getToken(), atsu);
					return true;
				}
			}
			catch (LoggableException le)
			{
				//return false
				log.warn(le.getMessage());
			}
		}
		return result;
	}


	/**
	 * Uses one connection for the uniqueness checks, the insert and the reread, and always
	 * releases it in finally. A null secUser returns null without touching the database.
	 */
	protected AuthToken registerSecUser(ISecUser secUser) throws LoggableException
	{
		AuthToken	authToken = null;
		ISecLogin	secLogin = null;
		ICache tempCacheCopy = cache;
		String token;
		DBconnection conn = null;

		if (secUser != null)
		{
			try
			{
				conn = new DBconnection(getClass().getName());

				//generate authtoken, ensuring uniqueness
				do
				{
					// Regenerates until a count query finds no row holding this token; if the
					// count query returns no row, isTokenUnique reports false and the loop tries
					// again.
					token = UniqueID.generate();
				} while (!isTokenUnique(conn, token));

				log.debug("registerSecUser tokenexpiration-period=" + DefaultConfiguration.getInstance().getTokenExpirationPeriod() + " value=" +
				DefaultConfiguration.getInstance().getTokenExpirationValue());
				// A configured value of 0 creates a token with all three periods zero. Otherwise
				// the value goes into exactly one period, chosen by a case-insensitive name:
				// "Hours" with value 8 gives AuthToken(token, 0, 8, 0). An unrecognised name
				// leaves all three at zero.
				if (DefaultConfiguration.getInstance().getTokenExpirationValue() == 0)
					authToken = new AuthToken(token, 0, 0, 0);
				else {
					String expirationPeriod = DefaultConfiguration.getInstance().getTokenExpirationPeriod();
					int expirationDays = 0;
					int expirationHours = 0;
					int expirationMinutes = 0;
					if (expirationPeriod.equalsIgnoreCase("minutes"))
						expirationMinutes = DefaultConfiguration.getInstance().getTokenExpirationValue();
					else if (expirationPeriod.equalsIgnoreCase("hours"))
						expirationHours = DefaultConfiguration.getInstance().getTokenExpirationValue();
					else if (expirationPeriod.equalsIgnoreCase("days"))
						expirationDays = DefaultConfiguration.getInstance().getTokenExpirationValue();
					authToken = new AuthToken(token, expirationDays, expirationHours, expirationMinutes);
				}

				// save authtoken for recovery purposes
				authToken = saveAuthToken(conn, authToken, secUser.getID());

				// construct seclogin object and register it
				secLogin = new SecLogin(authToken, secUser);
				// The cached object holds the reread token, which carries the database id and
				// createdate.
				cache.put(null, token, secLogin);

			}
			catch (SQLException e)
			{
				LoggableException le = new LoggableException(e.toString(), e);
				log.warn(le.getMessage());
				throw le;
			}
			finally
			{
				if (conn != null)
					conn.cleanup();
				conn = null;
			}
		}
		return authToken;
	}

	/**
	 * Deletes every row for the user in one statement, then evicts the cached logins. The delete
	 * must come first: the eviction step refreshes from the database, and rows still present would
	 * be merged back. Since the method declares no throws clause, the rethrown LoggableException
	 * must be unchecked.
	 */
	public void removeUserTokens(long secuserid)
	{
		DBconnection 	conn = null;
		DBcursorEx 	cursor = null;
		StringBuffer 	sql = new StringBuffer();
		int 		result = 0;
		try {
			conn = new DBconnection(getClass().getName());
	       		cursor = conn.getNewCursor("AuthTokenManager.delete(token)");

			sql.append("DELETE from entauthtokens WHERE entsecuserid = ").append(cursor.format(secuserid));
			result = cursor.doSQL(sql.toString());

			removeUserTokenFromCache(secuserid);

			if (log.isDebugEnabled()) {
				log.debug("AuthTokenManager.removeUserTokens(" + secuserid + ") - SQL: " + sql.toString());
			}
		}
		catch (Exception e) {
			log.error("AuthTokenManager.removeUserTokens(" + secuserid + ") - SQL: " + sql.toString());
			e.printStackTrace();
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			le.log();
			throw le;
		}
		finally {
			if (cursor != null) {
				cursor.cleanup();
			}
			if (conn != null) {
				conn.cleanup();
			}
		}
	}

	/**
	 * Finds the user's logins through getConcurrentLogins, which refreshes the cache before
	 * matching, and evicts each by token.
	 */
	public void removeUserTokenFromCache(long secuserid)
	{
		ISecLogin[] secLogins = getConcurrentLogins(secuserid);
		for (int i = 0; i < secLogins.length; i++) {
			ISecLogin atsu = secLogins[i];
			cache.remove(null, atsu.getAuthToken().getToken());
		}
	}

	private void age(AuthToken authToken)
	{
	}

	/**
	 * Opens its own connection and releases it in finally. Any failure, including the expired
	 * report from the two-argument load, is rewrapped as LoggableException.
	 */
	protected ISecLogin load(String token) throws LoggableException
	{
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection();
			return load(lConn, token);
		}
		catch (Exception e)
		{
			throw new LoggableException(e);
		}
		finally
		{
			if (lConn != null)
			{
				lConn.cleanup();
			}
		}
	}

	/**
	 * Rows come in createdate order, so if several share the token the last and newest wins. No
	 * row throws with an "expired" message, which covers both unknown tokens and rows deleted as
	 * expired in this same pass.
	 */
	protected ISecLogin load(DBconnection conn, String token) throws LoggableException
	{
		ISecLogin	secLogin = null;

		DBcursorEx cursor = new DBcursorEx();
		String where = "where token=" + cursor.format(token);
		List tokenList = loadData(conn, where);
		Iterator tokens = tokenList.iterator();
		while(tokens.hasNext())
		{
			secLogin = (ISecLogin)tokens.next();
		}
		if (secLogin == null)
		{
			throw new LoggableException("AuthToken [" + token +"] is expired.");
		}
		return secLogin;
	}

	/**
	 * Returns the newest live login for the user, or null when there is none; unlike load, an
	 * empty result does not throw.
	 */
	protected ISecLogin loadBySecUserID(long userid) throws LoggableException
	{
		ISecLogin secLogin = null;
		DBconnection conn = null;
		try
		{
			conn = new DBconnection(getClass().getName());

			DBcursorEx cursor = new DBcursorEx();
			String where = "where entsecuserid=" + cursor.format(userid);
			List tokenList = loadData(conn, where);
			Iterator tokens = tokenList.iterator();
			//Should only be one
			while(tokens.hasNext())
			{
				secLogin = (ISecLogin)tokens.next();
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(e);
			throw le;
		}
		finally
		{
			if (conn != null)
				conn.cleanup();
			conn = null;
		}
		return secLogin;
	}

	/**
	 * Keeps the row with the latest createdate. Because after() is strict, the first of several
	 * rows with equal create dates is kept.
	 */
	protected ISecLogin loadByAuthTokenID(long tokenid) throws LoggableException
	{
		ISecLogin secLogin = null;
		ISecLogin nextSecLogin = null;
		DBconnection conn = null;
		try
		{
			conn = new DBconnection(getClass().getName());

			DBcursorEx cursor = new DBcursorEx();
			String where = "where id=" + cursor.format(tokenid);
			List tokenList = loadData(conn, where);
			Iterator tokens = tokenList.iterator();
			//Should only be one; if not, keep the most recently created
			while(tokens.hasNext())
			{
				nextSecLogin = (ISecLogin)tokens.next();
				if (secLogin == null)
				secLogin = nextSecLogin;
				else
				{
					if (nextSecLogin.getAuthToken().getCreateDateTime().after(secLogin.getAuthToken().getCreateDateTime()))
					{
						secLogin = nextSecLogin;
					}
				}
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(e);
			throw le;
		}
		finally
		{
			if (conn != null)
				conn.cleanup();
			conn = null;
		}
		return secLogin;
	}

	/**
	 * Returns every live login with its user on a fresh connection; loadData's default mode
	 * deletes expired rows on the way.
	 */
	protected List loadAll() throws LoggableException
	{
		DBconnection conn = null;
		try
		{
			conn = new DBconnection(getClass().getName());
			return loadData(conn, null);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(e);
			throw le;
		}
		finally
		{
			if (conn != null)
				conn.cleanup();
			conn = null;
		}
	}

    private List loadData(DBconnection conn, String where) throws LoggableException
	{
	    return loadData(conn, where, LOAD_ACTIVE_DELETE_EXPIRED);
	}

	/**
	 * Selects all token columns plus the database's current time, adds the optional where text,
	 * and sorts by createdate. Each row becomes an AuthToken built from its period columns, and
	 * the include mode then decides whether to build a SecLogin, delete the row, or both. Users
	 * are loaded on the caller's connection. Errors are rethrown with the SQL text.
	 */
	private List loadData(DBconnection conn, String where, short include) throws LoggableException
	{
	    List secLoginList = new ArrayList();
	    String sql = "";
		DBcursorEx cursor = null;
		try
		{
			cursor = conn.getNewCursor("AuthTokenManager.load(String)");
			sql = "SELECT id, entsecuserid, token, expirationperioddays, expirationperiodhours, expirationperiodminutes, createdate, neverexpires, loginmoduleclassname, {fn NOW()} as datenow FROM entauthtokens";
			List wheres = new ArrayList();

			// The where text is appended verbatim after a space, so callers pass it starting with
			// "where" and quote values with cursor.format.
			if (where != null && where.length()>0) {
				sql += " " + where;
			}
			sql +=" order by createdate";
			boolean result = cursor.doSelect(sql);
			int deletioncount = 0;
			while (result && cursor.fetch())
			{
				//need to get the date from the database because
				//the dates don't necessarily match the jvm that is executing this method
				Date dateNow = cursor.getDate("datenow");
				ISecLogin secLogin = null;
				AuthToken authtoken = null;
				String token = cursor.getString("token");
				int experioddays = cursor.getInt("expirationperioddays");
				int experiodhours = cursor.getInt("expirationperiodhours");
				int experiodminutes = cursor.getInt("expirationperiodminutes");
				authtoken = new AuthToken(token, experioddays, experiodhours, experiodminutes);
				authtoken.setID(cursor.getLong("id"));
				authtoken.setCreateDateTime(cursor.getDate("createdate"));
				authtoken.setNeverExpires(cursor.getBoolean("neverexpires"));
				authtoken.setLoginModuleClassname(cursor.getString("loginmoduleclassname"));

				switch (include){
				    case LOAD_ALL:
					secLogin = new SecLogin(authtoken, SecUserFactory.getInstance().load(conn, cursor.getLong("entsecuserid")));
					secLoginList.add(secLogin);
				        break;
				    case LOAD_ACTIVE_ONLY:
					// A null expiration counts as never expiring. The comparison is strict, so a
					// token expiring exactly now is left out.
					if (authtoken.getExpirationDateTime() == null || authtoken.getExpirationDateTime().getTime() > dateNow.getTime())
					{
					    ISecUser user = SecUserFactory.getInstance().load(conn, cursor.getLong("entsecuserid"));
					    secLogin = new SecLogin(authtoken, user);
					    secLoginList.add(secLogin);
					}
				        break;
				     case DELETE_EXPIRED:
					 // The purge date is stamped on every token read, whether or not it is
					 // deleted.
					 authtoken.setLastPurgeDate(dateNow);
					 // Strict comparison: a token expiring exactly at dateNow is neither deleted
					 // nor returned in this mode.
					 if (authtoken.getExpirationDateTime() != null && authtoken.getExpirationDateTime().getTime() < dateNow.getTime())
					 {
						 delete(authtoken);
						 deletioncount++;
					 }
					break;
				   case LOAD_ACTIVE_DELETE_EXPIRED:
				   default:
					authtoken.setLastPurgeDate(dateNow);
					// Uses <= here, so a token whose expiration equals the database time is
					// deleted rather than returned.
					if (authtoken.getExpirationDateTime() != null && authtoken.getExpirationDateTime().getTime() <= dateNow.getTime())
					{
						// delete opens its own connection and also evicts the token from the cache
						// while this cursor is still fetching.
						delete(authtoken);
						deletioncount++;
					}
					else
					{
						ISecUser user = SecUserFactory.getInstance().load( conn, cursor.getLong("entsecuserid"));
						secLogin = new SecLogin(authtoken, user);
						secLoginList.add(secLogin);
					}
				}
			}
			// The message is only replaced when this pass deleted something, which is why
			// deleteExpired can return an older count.
			if (deletioncount > 0)
			{
				deletion_message = "" + deletioncount + " expired tokens found and deleted.";
				log.debug(deletion_message);
			}
            cursor.cleanup();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			throw le;
		}
		finally
		{
			if (cursor != null) {
				cursor.cleanup();
			}
		}
	    return secLoginList;
	}

	/**
	 * Reports the token as unique only when the count query returns a row whose count is 0.
	 */
	private boolean isTokenUnique(DBconnection conn, String token) throws LoggableException
	{
		DBcursorEx 	cursor = null;
		StringBuffer 	sql = null;
		boolean unique = false;
		try
		{
			cursor = conn.getNewCursor("AuthTokenManager.isTokenUnique()");
			sql = new StringBuffer();
			sql.append("SELECT count(id) as c FROM entauthtokens WHERE token=").append(cursor.format(token));
			if (cursor.selectOne(sql.toString()))
			{
				if (cursor.getLong("c")==0)
				{
					unique = true;
				}
				else
				{
					unique = false;
				}
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			throw le;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
		return unique;

	}



	/**
	 * Takes the next id from the ENTAUTHTOKENS sequence and inserts the row without createdate.
	 * The days, hours and minutes entries of getExpirationPeriod must each be an Integer for the
	 * casts to succeed. The row is then reread by token on the same connection, so the object
	 * returned carries the createdate the database assigned.
	 */
	private AuthToken saveAuthToken(DBconnection conn, AuthToken authtoken, long userid) throws LoggableException
	{
		DBcursorEx 	cursor = null;
		StringBuffer 	sql = null;
		try
		{
			cursor = conn.getNewCursor("AuthTokenManager.save(ISecLogin)");
			boolean newAuthToken = true;

			if (newAuthToken)
			{
				//insert
				authtoken.setID(conn.getNextID("ENTAUTHTOKENS"));
				sql = new StringBuffer();
				sql.append("INSERT INTO entauthtokens (id, entsecuserid, token, expirationperioddays, expirationperiodhours, expirationperiodminutes, neverexpires, loginmoduleclassname) VALUES (");
				sql.append(cursor.format(authtoken.getID())).append(",");
				sql.append(cursor.format(userid)).append(",");
				sql.append(cursor.format(authtoken.getToken())).append(",");
			  	sql.append(cursor.format(((Integer)authtoken.getExpirationPeriod().get("days")).intValue())).append(",");
				sql.append(cursor.format(((Integer)authtoken.getExpirationPeriod().get("hours")).intValue())).append(",");
				sql.append(cursor.format(((Integer)authtoken.getExpirationPeriod().get("minutes")).intValue())).append(",");
				sql.append(cursor.format(authtoken.isNeverExpires())).append(",");
				sql.append(cursor.format(authtoken.getLoginModuleClassname()));
				sql.append(")");
				cursor.doSQL(sql.toString());
			}
			cursor.cleanup();
			//load the AuthToken to get the createdate
			ISecLogin dbSeclogin = load(conn, authtoken.getToken());
			authtoken = dbSeclogin.getAuthToken();
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			throw le;
		}
		finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		return authtoken;
	}


	/**
	 * Deletes by token string on its own connection and returns the value doSQL gives. It also
	 * evicts the cache entry, so callers that only go through here keep the cache in step.
	 */
	protected int delete(AuthToken authToken) throws LoggableException
	{
		DBconnection conn = null;
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		int result = 0;
		try {
			conn = new DBconnection(getClass().getName());
		    cursor = conn.getNewCursor("AuthTokenManager.delete(token)");
			sql.append("DELETE from entauthtokens WHERE token = ").append(cursor.format(authToken.getToken()));
			result = cursor.doSQL(sql.toString());
			if (cache.containsKey(conn.getNativeConnection().getTransaction(), authToken.getToken())) {
				cache.remove(conn.getNativeConnection().getTransaction(), authToken.getToken());
			}

			// With debug logging on, an exception is thrown and caught only so its stack trace,
			// showing who called delete, reaches the log.
			if (log.isDebugEnabled()) {
				try {
					throw new AuthenticationException("This exception is purely diagnostic in nature, and does not neccessarily indicate that an error has occurred.  Used to trace source of call to AuthTokenManager.delete() - SQL: " +
					sql.toString() + " | id: " + authToken.getID());
				}
				catch (AuthenticationException ae) {
					log.debug(ae);
				}
			  
			}
		}
		catch (Exception e) {
			log.error("AuthTokenManager.delete() - SQL: " + sql.toString());
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			throw le;
		}
		finally {
			if (cursor != null) {
				cursor.cleanup();
			}
			if (conn != null) {
				conn.cleanup();
			}
		}
		return result;
	}

	/**
	 * Runs a DELETE_EXPIRED pass over all rows and returns deletion_message, which still holds an
	 * earlier pass's text when nothing was deleted now.
	 */
	protected String deleteExpired() throws LoggableException
	{
		DBconnection conn = null;
		try
		{
			conn = new DBconnection(getClass().getName());
			loadData(conn, null, DELETE_EXPIRED);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(e);
			throw le;
		}
		finally
		{
			if (conn != null)
				conn.cleanup();
			conn = null;
		}
		return deletion_message;
	}


	/**
	 * Reads the database's current time through a single-row select. If entauthtokens is empty no
	 * row comes back, and the JVM's own current time from new Date() is returned instead.
	 */
	protected Date getDatabaseDateNow() throws LoggableException
	{
		DBconnection	conn = null;
		DBcursorEx 	cursor = null;
		StringBuffer 	sql = null;
		Date 		retDate = new Date();

		try
		{
			conn = new DBconnection(getClass().getName());
			cursor = conn.getNewCursor("AuthTokenManager.getDatabaseDateNow()");
			sql = new StringBuffer();
			sql.append("SELECT {fn NOW()} as datenow FROM ENTAUTHTOKENS");
			if (cursor.selectOne(sql.toString()))
				retDate = cursor.getDate("datenow");
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			throw le;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
			if (conn != null)
			{
				conn.cleanup();
			}
		}
		return retDate;
	}
}
