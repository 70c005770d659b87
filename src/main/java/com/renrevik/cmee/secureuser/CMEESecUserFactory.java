/*
 * Joins an enterprise security user, obtained through the sec user facade, with its row in the
 * cmeeusers table, which holds an app active status and an admin notify date. Loading goes facade
 * load, then wrap in CMEESecUser, then addAppSpecificData, which reads that row through
 * loadAppSpecificData from the shared static cache or, on a miss, from SQL. Saving runs the facade
 * save first so a new user has an ID, then writes the cmeeusers row, evicts the cache entry and
 * reloads. Listing builds a WHERE fragment from status codes, selects matching ids from the joined
 * tables and loads each user by id.
 */
package com.renrevik.cmee.secureuser;

import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.license.IApplication;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFacade;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFacadeFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CMEESecUserFactory implements Validation
{
	private static final String _classname = "CMEESecUserFactory";

	/**
	 * These are SQL fragments meant for the orderbyFields arguments of getAllUsers, which puts
	 * each one in the select list as well as the order by clause, as SELECT DISTINCT requires in
	 * many databases.
	 */
	public static final String ORDERBY_LASTNAME = "{fn LCASE(last)}";
	public static final String ORDERBY_USERNAME = "{fn LCASE(username)}";

	//---------------------------- singleton implementation --------------------------------
	static CMEESecUserFactory instance = new CMEESecUserFactory();

	public static CMEESecUserFactory getInstance() {return instance;}

	//--------------------------------- cache ----------------------------------------------
	private static ICache cmeeSecUserCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.secureuser.CMEESecUserFactory.secUsers");

	protected static IApplication mApp = null;

	//------------------------------- parameters -------------------------------------------
	public static final String NAME_PARAMETER = "search.users.name";
	public static final String DEPARTMENT_PARAMETER = "search.users.department";
	public static final String ROLE_PARAMETER = "search.users.role";
	public static final String STATUS_PARAMETER = "search.users.status";
	//---------------------------------- methods -------------------------------------------

	public CMEESecUser load(DBconnection pConn, AuthToken token) throws AuthenticationException, LoggableException
	{
		CMEESecUser cmeeSecUser = null;

		try
		{
			ILoginContext authLoginContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
			cmeeSecUser = new CMEESecUser(authLoginContext.authenticateToken(token));
			cmeeSecUser = addAppSpecificData(pConn, cmeeSecUser);
			new Long(cmeeSecUser.getID());

			return cmeeSecUser;
		}
		catch (LoggableException le)
		{
			le.log();
			throw le;
		}
		catch (AuthenticationException ae)
		{
			throw ae;
		}
	}

	/**
	 * Returns null both when the login lookup throws (the trace is printed) and when no login
	 * exists for the user's id.
	 */
	public AuthToken getAuthToken(CMEESecUser pUser)
	{
		ISecLogin lSecLogin = null;
		try
		{
			ILoginContext authLoginContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
			lSecLogin = authLoginContext.getSecLogin(pUser.getID());
		}
		catch(LoggableException le)
		{le.printStackTrace();}
		catch(AuthenticationException ae)
		{ae.printStackTrace();}

		if (lSecLogin != null)
			return lSecLogin.getAuthToken();

		return null;
	}

	public CMEESecUser load(DBconnection pConn, long id)
	{
		return load(pConn, id, false, true);
	}

	public CMEESecUser load(DBconnection pConn, long id, boolean showActiveOnly)
	{
		return load(pConn, id, showActiveOnly, true);
	}

	/**
	 * Failures are printed, not thrown, so any load error or a missing user gives null. With
	 * showActiveOnly false every loaded user is returned. With true, only active or
	 * password-locked-out users pass, plus unapproved users when the allowlogin setting is true.
	 * retrieveFromCache false forces a fresh read of the cmeeusers row.
	 */
	public CMEESecUser load(DBconnection pConn, long id, boolean showActiveOnly, boolean retrieveFromCache)
	{
		CMEESecUser cmeeSecUser = null;
		try
		{
			ISecUserFacade secUserFacade = SecUserFacadeFactory.getSecUserFacade(1);

			ISecUser secUser = secUserFacade.load(pConn, new AuthToken(), id);

			if (secUser == null)
				throw new LoggableException("SecUser is null (id=" + id + ").");

			cmeeSecUser = new CMEESecUser(secUser);
			cmeeSecUser = addAppSpecificData(pConn, cmeeSecUser, retrieveFromCache);
		}
		catch (LoggableException le)
		{
			le.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cmeeSecUser != null)
		{
			if (!showActiveOnly || cmeeSecUser.isStatusActive() || cmeeSecUser.isStatusPasswordLockedOut() || (cmeeSecUser.isStatusUnapproved() && SettingsBroker.getInstance().getBooleanSetting("enterprise.security.unapproveduser.allowlogin")))
				return cmeeSecUser;
			else
				return null;
		}
		else
			return null;
	}

	/**
	 * Unlike load, the status filter always applies here and has no locked-out case, so a
	 * password-locked-out user gives null. Lookup errors are printed and also give null.
	 */
	public CMEESecUser getUserByContainerUserName(DBconnection pConn, String userName)
	{
		CMEESecUser cmeeSecUser = null;

		try
		{
			ISecUserFacade secUserFacade = SecUserFacadeFactory.getSecUserFacade(1);
			ISecUser secUser = secUserFacade.getUserByContainerUserName(pConn, userName);
			if (secUser == null)
				throw new LoggableException("SecUser is null (container UserName=" + userName + ").");
			cmeeSecUser = new CMEESecUser(secUser);
			cmeeSecUser = addAppSpecificData(pConn, cmeeSecUser);
		}
		catch (LoggableException le)
		{
			le.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cmeeSecUser == null)
			return null;
		else
		{
			if (cmeeSecUser.isStatusActive())
				return cmeeSecUser;
			else if (cmeeSecUser.isStatusUnapproved() && SettingsBroker.getInstance().getBooleanSetting("enterprise.security.unapproveduser.allowlogin"))
				return cmeeSecUser;
			else
				return null;
		}
	}

	/**
	 * A new user has ID 0, so the facade save must run first to assign the ID that keys the
	 * cmeeusers row.
	 */
	public CMEESecUser save(DBconnection pConn, CMEESecUser cmeeSecUser) throws EntityException, SecUserException, LoggableException, SQLException
	{
		try
		{
			CMEESecUser dbUser = null;
			if(cmeeSecUser.getID() != 0)
			 dbUser = load(pConn, cmeeSecUser.getID(),false,false);
			ISecUserFacade secUserFacade = SecUserFacadeFactory.getSecUserFacade(1);
			ISecUser entSecUser = secUserFacade.save(pConn, new AuthToken(), cmeeSecUser);
			cmeeSecUser.setID(entSecUser.getID());
			cmeeSecUser = saveAppSpecificData(pConn, cmeeSecUser);
			// The entry is evicted before the reload, so the load below reads the row just written
			// and puts it back in the cache.
			cmeeSecUserCache.remove(pConn.getTransaction(), new Long(cmeeSecUser.getID()));
			cmeeSecUser = load(pConn, cmeeSecUser.getID(),false,true);


		}
		catch (SecUserException sue)
		{
			throw sue;
		}
		catch(LoggableException le)
		{
			le.log();
			throw le;
		}
		return cmeeSecUser;

	}

	public CMEESecUser createUser(DBconnection pConn, CMEESecUser cmeeSecUser) throws EntityException, SecUserException, LoggableException, SQLException
	{
		return save(pConn, cmeeSecUser);
	}


	private CMEESecUser addAppSpecificData(DBconnection pConn, CMEESecUser cmeeSecUser) throws LoggableException
	{
		return addAppSpecificData(pConn, cmeeSecUser, true);
	}

	/**
	 * Users without a cmeeusers row are returned with their app status and notify date untouched.
	 * A null notify date in the row also leaves the user's current date in place.
	 */
	private CMEESecUser addAppSpecificData(DBconnection conn, CMEESecUser cmeeSecUser, boolean retrieveFromCache) throws LoggableException
	{
		if (cmeeSecUser == null)
		{
			LoggableException le = new LoggableException("SecUser not initialized!");
			le.log();
			throw le;
		}
		CMEESpecificData lCMEESpecificData = loadAppSpecificData(conn, cmeeSecUser.getID(), retrieveFromCache);
		if (lCMEESpecificData != null)
		{
			cmeeSecUser.setActiveStatusInCMEE(lCMEESpecificData.getInt());
			if (lCMEESpecificData.getDate() != null)
				cmeeSecUser.setAdminNotifyDate(lCMEESpecificData.getDate());
		}
		return cmeeSecUser;
	}

	/**
	 * With retrieveFromCache false the lookup is skipped, but a row read from SQL is still cached.
	 * A missing row returns null and caches nothing, so every later call queries again. Any
	 * failure is logged, printed with its SQL and rethrown as a LoggableException carrying the
	 * original's text.
	 */
	private CMEESpecificData loadAppSpecificData(DBconnection conn, long pUserId, boolean retrieveFromCache) throws LoggableException
	{
		CMEESpecificData lCMEESpecificData = null;

		if (retrieveFromCache)
			lCMEESpecificData = (CMEESpecificData)cmeeSecUserCache.get(conn.getTransaction(), new Long(pUserId));

		if (lCMEESpecificData == null)
		{
			DBcursorEx cursor = null;
			String sql = "";
			try
			{
				cursor = conn.getNewCursor(_classname + ".load()");

				sql = "SELECT activestatus as cmeeactivestatus, adminnotifydate FROM cmeeusers WHERE entsecuserid=" + cursor.format(pUserId);

				if (cursor.selectOne(sql))
				{
					lCMEESpecificData = new CMEESpecificData(cursor.getInt("cmeeactivestatus"), cursor.getDate("adminnotifydate"));
					cmeeSecUserCache.put(conn.getTransaction(), new Long(pUserId), lCMEESpecificData);
				}
			}
			catch (Exception e)
			{
				LoggableException le = new LoggableException(e.toString());
				le.log();

				System.out.println("SQL: [" + sql.toString() + "]");
				System.out.println("root cause:");
				e.printStackTrace();

				throw le;
			}
			finally
			{
				if (cursor != null) 
					cursor.cleanup();
			}
		}

		return lCMEESpecificData;
	}

	/**
	 * Requires a user with a nonzero ID and runs strict validation first. A failed validation
	 * throws with the Results text before any SQL runs.
	 */
	public CMEESecUser saveAppSpecificData(DBconnection conn, CMEESecUser cmeeSecUser) throws LoggableException
	{
		if ((cmeeSecUser == null) || (cmeeSecUser.getID() == 0))
		{
			LoggableException le = new LoggableException("SecUser not initialized!");
			le.log();
			throw le;
		}

		DBcursorEx cursor = null;
		Results lResults = null;

		lResults = validate(conn, (Object)cmeeSecUser, true);
		if ((lResults != null) && !lResults.isSuccess())
			throw new LoggableException(lResults.toString());
		try
		{
			cursor = conn.getNewCursor(_classname + ".save()");
			String sqltemp = "SELECT activestatus FROM cmeeusers WHERE entsecuserid=" + cursor.format(cmeeSecUser.getID());
			{
				// With no row yet, one is inserted and the user is added to the default projects.
				// The update that follows then runs in both cases and sets the status and the
				// notify date.
				if (!cursor.selectOne(sqltemp))
				{
					StringBuffer sql = new StringBuffer();
					sql = new StringBuffer();
					sql.append("INSERT INTO cmeeusers (entsecuserid, activestatus) VALUES (");
					sql.append(cursor.format(cmeeSecUser.getID()));
					sql.append(",");
					sql.append(cursor.format(cmeeSecUser.getActiveStatusInCMEE()));
					sql.append(")");

					cursor.doSQL(sql.toString());

					// When creating new user add to default project(s)
					ProjectFactory.getInstance().addUserToDefaultProjects (conn, cmeeSecUser.getID());
				}
				// Runs whether or not the insert happened, so a new row also gets its notify date.
				StringBuffer sql = new StringBuffer();
				sql.append("update cmeeusers set ");
					sql.append("activestatus=");
					sql.append(cursor.format(cmeeSecUser.getActiveStatusInEnterprise()));
					sql.append(",");
					
					sql.append("adminnotifydate=");
					sql.append(cursor.format(cmeeSecUser.getAdminNotifyDate()));
					sql.append(" WHERE entsecuserid=");
					sql.append(cursor.format(cmeeSecUser.getID()));

				cursor.doSQL(sql.toString());
			}
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
		return cmeeSecUser;

	}

	/**
	 * True exactly when a cmeeusers row exists for the id. Errors are logged, printed and
	 * rethrown.
	 */
	public boolean existsInApp(DBconnection conn, long id) throws LoggableException
	{
		boolean ret = false;
		DBcursorEx cursor = null;
		String sql = "";
		try
		{
			cursor = conn.getNewCursor(_classname + ".existsInApp()");

			sql = "SELECT activestatus as cmeeactivestatus FROM cmeeusers WHERE entsecuserid=" + cursor.format(id);

			if (cursor.selectOne(sql))
			{
				cursor.getInt("cmeeactivestatus");
				ret = true;
			}
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e.toString());
			le.log();

			System.out.println("SQL: [" + sql.toString() + "]");
			System.out.println("root cause:");
			e.printStackTrace();

			throw le;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
		return ret;
	}

	public CMEESecUser[] getAllUsers(DBconnection pConn)
	{
		return getAllUsers(pConn, false);
	}

	/**
	 * The empty WHERE fragment still keeps the join, so only users with rows in both tables are
	 * listed.
	 */
	public CMEESecUser[] getAllUsers(DBconnection pConn, boolean showActiveOnly)
	{
		if (showActiveOnly) return getAllUsers(pConn, ISecUser.STATUS_ACTIVE);
		else return getAllUsers(pConn, "", null);
	}

	public CMEESecUser[] getAllUsers(DBconnection pConn, boolean showActiveOnly, String[] orderbyFields)
	{
		if (showActiveOnly) return getAllUsers(pConn, ISecUser.STATUS_ACTIVE, orderbyFields);
		else return getAllUsers(pConn, "", orderbyFields);
	}

	public CMEESecUser[] getAllUsers(DBconnection pConn, int activeStatus)
	{
		return getAllUsers (pConn, new int[] {activeStatus});
	}

	public CMEESecUser[] getAllUsers(DBconnection pConn, int activeStatus, String[] orderbyFields)
	{
		return getAllUsers (pConn, new int[] {activeStatus}, orderbyFields);
	}
	
	public CMEESecUser[] getAllUsers(DBconnection pConn, int[] activeStates)
	{
		return getAllUsers (pConn, activeStates, null);
	}


	/**
	 * Returns null, not an empty array, for a null or empty state list. Each state adds one OR
	 * branch. For example, STATUS_ACTIVE followed by STATUS_INACTIVE gives " and (
	 * (app.activestatus=0 and ent.activestatus=0) or ((app.activestatus=30 and
	 * ent.activestatus<=30) or (ent.activestatus=30 and app.activestatus<=30)))".
	 */
	public CMEESecUser[] getAllUsers(DBconnection pConn, int[] activeStates, String[] orderbyFields)
	{
		if (activeStates == null || activeStates.length == 0) 
			return null;

		boolean first = true;
		StringBuffer wherestatus = new StringBuffer();

		// the or-ed state conditions are grouped so they all stay bound to the join condition
		wherestatus.append(" and (");
		for (int i=0; i<activeStates.length; i++)
		{
			if (i > 0)
				wherestatus.append(" or");
			switch (activeStates[i])
			{
				case ISecUser.STATUS_ACTIVE:
					wherestatus.append(" (app.activestatus=0 and ent.activestatus=0)");
					break;
			
				case ISecUser.STATUS_UNAPPROVED:
					// the state may be set in either table, as long as the other is not past it
					wherestatus.append(" ((app.activestatus=10 and ent.activestatus<=10)");
					wherestatus.append(" or (ent.activestatus=10 and app.activestatus<=10))");
					break;
					
				case ISecUser.STATUS_PASSWORD_LOCKED_OUT:
					// Here only the enterprise value can carry the state, and the app value must
					// not be past it.
					wherestatus.append(" (app.activestatus<=20 and ent.activestatus=20)");
					break;
					
				case ISecUser.STATUS_INACTIVE:
					wherestatus.append(" ((app.activestatus=30 and ent.activestatus<=30)");
					wherestatus.append(" or (ent.activestatus=30 and app.activestatus<=30))");
					break;
			}
		}
		wherestatus.append(")");

		return getAllUsers(pConn, wherestatus.toString(), orderbyFields);
	}

	/**
	 * andwhere is appended straight after the join condition, so it must start with " and". Each
	 * order field gets a leading comma, and substring(1) drops the first. For {ORDERBY_LASTNAME}
	 * this gives "select distinct id,{fn LCASE(last)} from ... order by {fn LCASE(last)}". Users
	 * that fail to load are logged and skipped, and a query failure prints the SQL, so the array
	 * may be shorter than the row count.
	 */
	public CMEESecUser[] getAllUsers(DBconnection pConn, String andwhere, String[] orderbyFields)
	{
		ArrayList users = new ArrayList();
		DBcursorEx cursor = null;
		CMEESecUser ret = null;
		StringBuffer sql = new StringBuffer();
		try
		{
			cursor = pConn.getNewCursor("parser");
			boolean rcBool = false;

			StringBuffer orderby = new StringBuffer();
			if (orderbyFields != null && orderbyFields.length > 0)
			{
				for (int i = 0; i < orderbyFields.length; i++)
				{
					orderby.append(",");
					orderby.append(orderbyFields[i]);
				}
			}

			sql.append("select distinct id").append(orderby.toString());
			sql.append(" from cmeeusers app, entsecusers ent where app.entsecuserid=ent.id");

			if (andwhere != null && andwhere.length() > 0)
				sql.append(andwhere);

			if (orderby.length() > 0)
				sql.append(" order by ").append(orderby.toString().substring(1));

			rcBool = cursor.doSelect(sql.toString());
			
			while (rcBool && cursor.fetch())
			{
				try
				{
					CMEESecUser user = load(pConn, cursor.getLong("id"), false, true);
					if (user == null)
					{
						throw new Exception("CMEESecUserFactory.getAllUsers() failed to load user where id=" + cursor.getLong("id"));
					}
					users.add(user);
				}
				catch (Exception e)
				{
					LoggableException le = new LoggableException(e.toString());
					le.log();
					System.out.println("root cause:");
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("SQL: [" + sql.toString() + "]");
			System.out.println("root cause:");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) 
				cursor.cleanup();
		}

		return (CMEESecUser[])users.toArray(new CMEESecUser[0]);
	}

	/**
	 * Builds an IN list, so ids {3,7} give " and id in (3,7)". The result order follows
	 * orderbyFields, not the order of ids, and duplicate ids collapse under DISTINCT.
	 */
	public CMEESecUser[] loadOrderedUsers(DBconnection conn, long[] ids, String[] orderbyFields)
	{
		StringBuffer idbuffer = new StringBuffer(" and id in (");
		for (int i=0; i<ids.length; i++)
		{
			if (i>0)
				idbuffer.append(",");
			idbuffer.append(ids[i]);
		}
		idbuffer.append(")");
		return getAllUsers(conn, idbuffer.toString(), orderbyFields);
	}

	public IRoleHolder getRoleHolder(CMEESecUser pCMEESecUser)
	{
		return RBACHelper.getInstance().getRoleHolder(pCMEESecUser.getID(), true);
	}


	/**
	 * The facade picks the ids that match the parameters. The statusActive parameter, compared
	 * case-insensitively with "true", turns on load's status filter. Users that load as null are
	 * skipped, while any other exception, such as a non-Long id, aborts the whole search as an
	 * EntityException.
	 */
	public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException
	{

		ISecUserFacade secUserFacade = null;
		try
		{
			secUserFacade = SecUserFacadeFactory.getSecUserFacade(1);
		}
		catch(LoggableException ex)
		{
			throw new EntityException(ex);
		}

		List ids = secUserFacade.getIds(pConn, pParameters);
		Iterator idItr = ids.iterator();
		List users = new ArrayList();
		boolean onlyShowActive = (pParameters.getParameter("search.users.statusActive", "false")).equalsIgnoreCase("true");;
		while(idItr.hasNext())
		{
			try
			{
				long id = ((Long)idItr.next()).longValue();
				SecUser user = load (pConn, id, onlyShowActive, true);
				if (user == null)
					continue;
				users.add(user);
			}
			catch(Exception e)
			{
				System.out.println("root cause:");
				e.printStackTrace();
				throw new EntityException(e);
			}
		}
		return users;
	}

	/**
	 * An authentication failure yields an empty iterator rather than an error.
	 */
	public Iterator getLogins()
	{
		List ret = new ArrayList();
		try
		{
			ILoginContext authLoginContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);

			ISecLogin[] tokenusers = authLoginContext.getLoggedInUsers();
			for (int i=0; i<tokenusers.length; i++)
					ret.add(tokenusers[i]);
		}
		catch(AuthenticationException ae)
		{
		}
		return ret.iterator();

	}

	/**
	 * Collects every blank-field error instead of stopping at the first. A non-CMEESecUser gets
	 * only the type error. Blank means null or length zero, so a value of only spaces passes.
	 */
	public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
	{
		Results lResults = null;

		CMEESecUser lCmeeSecUser = null;

		lResults = new Results();

		if (!(pObjectToValidate instanceof CMEESecUser))
		{
			lResults.addError("Type Error", "Object to validate is not of type CMEESecUser");
			return lResults;
		}

		lCmeeSecUser = (CMEESecUser)pObjectToValidate;
		
		if ((lCmeeSecUser.getUserName() == null) ||
			((lCmeeSecUser.getUserName() != null) && ((lCmeeSecUser.getUserName().length()) == 0)))
		{
			lResults.addError("UserName", "UserName cannot be blank");
		}
		
		if ((lCmeeSecUser.getLastname() == null) ||
			((lCmeeSecUser.getLastname() != null) && ((lCmeeSecUser.getLastname().length()) == 0)))
		{
			lResults.addError("LastName", "LastName cannot be blank");
		}
		
		if ((lCmeeSecUser.getPassword() == null) ||
			((lCmeeSecUser.getPassword() != null) && ((lCmeeSecUser.getPassword().length()) == 0)))
		{
			lResults.addError("Password", "Password cannot be blank");
		}
		return lResults;
	}

	/**
	 * The two cmeeusers columns as held in the cache. It is an inner class, so each instance
	 * belongs to a factory instance.
	 */
	public class CMEESpecificData
	{
		private int mInt = 0;
		private Date mDate = null;

		public CMEESpecificData(int pInt, Date pDate)
		{
			mInt = pInt;
			mDate = pDate;
		}

		public int getInt()
		{
			return mInt;
		}

		public Date getDate()
		{
			return mDate;
		}

		public void setInt(int pInt)
		{
			mInt = pInt;
		}

		public void setDate(Date pDate)
		{
			mDate = pDate;
		}

	}
}
