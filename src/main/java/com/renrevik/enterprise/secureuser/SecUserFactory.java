package com.renrevik.enterprise.secureuser;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.server.AuditLog;
import com.renrevik.enterprise.authentication.server.AuthTokenManager;
import com.renrevik.enterprise.authentication.server.CookieFactory;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/** SecUser factory.  This factory loads, and fully populates secUser users.
  * Use this factory to retrieve secUsers.
  */  
public class SecUserFactory implements ISecUserFactory
{
	/** SecUserFactory instance (singleton) */
	private static SecUserFactory instance;

	/** SecUserFactory cache. */
	static private ICache secUserCache = CacheFactory.getInstance().getNewCache("com.renrevik.enterprise.secureuser.SecUserFactory.secUsers");

	/**	Construct to use for singleton.  */	
	protected SecUserFactory()
	{
		super();
	}
	
	/**	@return	the singleton instance of this factory.
	 * @throws LoggableException
	 */	
	public static synchronized SecUserFactory getInstance() throws LoggableException
	{
		if (instance == null) {
			instance = new SecUserFactory();
		}
		return instance;
	}
	
	/**	
	 * Load a secuser by username.
	 * 
	 * @param	conn 			DBconnection opened, not committed.
	 * @param	username	the user name to match.
	 * @return	a new STL secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public ISecUser loadUserByUsername(DBconnection conn, String username) throws LoggableException
	{
		ISecUser secUser = null;
		DBcursorEx cursor = null;
		try
		{
			cursor = conn.getNewCursor();
			String where = " WHERE username = " + cursor.format(username);
			secUser = load(conn, where);
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e.toString());
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return secUser;
	}

	/**
	 * Lock out a user.
	 * 
	 * @param	conn			DBconnection opened, not committed.
	 * @param	secUserID	the id of the secUser object to lockout.
	 * @throws 	LoggableException	if an error occurs during the lockout.
	 */
	public void lockout(DBconnection conn, long secUserID) throws LoggableException
	{
		DBcursorEx cursor = null;
		try
		{
			cursor = conn.getNewCursor();
			String sql = "UPDATE entsecusers SET activestatus=20 WHERE id=" + cursor.format(secUserID);
			cursor.doSQL(sql);
			secUserCache.remove(conn.getTransaction(), new Long(secUserID));
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e.toString());
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null) {
				cursor.cleanup();
			}
		}
	}

	/**	
	 * Loads a populated secUser object from the database.
	 * 
	 * @param	conn 			DBconnection opened, not committed.
	 * @param	username	the secUser name to match.
	 * @param 	password	the secUser password to match.
	 * @param 	showInactive	boolean indicating whether the secUser should be active.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser loadUserByUsernamePassword(DBconnection conn, String username, String password, boolean showInactive) throws LoggableException
	{
		return loadUserByUsernamePassword(conn, username, password, showInactive, null, false);
	}
	
	/**	
	 * Loads a populated secUser object from the database.
	 * 
	 * @param	conn 							DBconnection opened, not committed.
	 * @param	username					the secUser name to match.
	 * @param 	password					the secUser password to match.
	 * @param 	showInactive			boolean indicating whether the secUser should be active.
	 * @param 	pPassThroughHashes	boolean indicating whether a password that appears to be hashed should be used as is.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser loadUserByUsernamePassword(DBconnection conn, String username, String password, boolean showInactive, boolean pPassThroughHashes) throws LoggableException
	{
		return loadUserByUsernamePassword(conn, username, password, showInactive, null, pPassThroughHashes);
	}
	
	/**	
	 * Loads a populated secUser object from the database.  If no such object is found in the database and the parameter secUser is not null, then that secUser is saved.
	 * 
	 * @param	pConn 							DBconnection opened, not committed.
	 * @param	username					the secUser name to match.
	 * @param 	password					the secUser password to match.
	 * @param 	showInactive			boolean indicating whether the secUser should be active.
	 * @param 	newSecUser								the secUser to save if no user is found.
	 * @param 	pPassThroughHashes	boolean indicating whether a password that appears to be hashed should be used as is.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser loadUserByUsernamePassword(DBconnection pConn, String username, String password, boolean showInactive, SecUser newSecUser, boolean pPassThroughHashes) throws LoggableException
	{
		SecUser secUser = null;
		DBcursorEx cursor = null;
		try
		{
			boolean lIsHash = password.startsWith("v1_");
			EncryptedPassword encryptedPassword = new EncryptedPassword();
			if(! lIsHash || ( lIsHash && ! pPassThroughHashes) )
			{  //digest if not hash or do need to save a hash as the password to the DB.
			   password = encryptedPassword.digest(password);
			}
			cursor = pConn.getNewCursor();
			String where = " WHERE username = " + cursor.format(username) + " and password = " + cursor.format(password) + (showInactive ? "" : " and activestatus = " + cursor.format(ISecUser.STATUS_ACTIVE));
			secUser = load(pConn, where);
			if ((secUser == null) && (newSecUser != null))
			{
				secUser = save(pConn, newSecUser);
			}
		}
		catch (LoggableException loggableException)
		{
			loggableException.log();
			throw loggableException;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			LoggableException loggableException = new LoggableException(exception.toString(), exception);
			loggableException.log();
			throw loggableException;
		}
		finally
		{
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return secUser;
	}

	/**	
	 * Loads a populated secUser object from the database.
	 * 
	 * @param	pConn	DBconnection opened, not committed.
	 * @param	id		the id value to use for the secUser ID.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser load(DBconnection pConn, long id) throws LoggableException
	{
		return load(pConn, id, false);
	}

	/**	
	 * Retrieve a secuser by id, possibly from the cache.
	 * 
	 * @param	pConn 						DBconnection opened, not committed.
	 * @param	id						the id value to use for the secUser ID.
	 * @param 	showActiveOnly			boolean indicating whether the secUser should be active.
	 * @param 	retrieveFromCache				boolean indicating whether the secUser in cache should be retrieved.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser load(DBconnection pConn, long id, boolean showActiveOnly, boolean retrieveFromCache) throws LoggableException
	{
		SecUser secUser = null;
		if (retrieveFromCache)
		{
			secUser = (SecUser)secUserCache.get(pConn.getTransaction(), new Long(id));
			if (showActiveOnly && (secUser != null) && (secUser.getActiveStatus() != ISecUser.STATUS_ACTIVE))
			{
				secUser = null;
			}
		}
		if (secUser == null)
		{
			secUser = load(pConn, id, showActiveOnly);
		}
		return secUser;
	}

	/**
	 * Retrieve a secuser by id.
	 * 
	 * @param	conn 						DBconnection opened, not committed.
	 * @param	id						the id value to use for the secUser ID.
	 * @param 	showActiveOnly			boolean indicating whether the secUser should be active.
	 * @return	a new STL Security secUser instance, loaded from the database.
	 * @throws LoggableException	if an error occurs during the load.
	 */
	public SecUser load(DBconnection conn, long id, boolean showActiveOnly) throws LoggableException
	{
		DBcursorEx cursor = new DBcursorEx("temp");
		String where = " WHERE id=" + cursor.format(id);
		if (showActiveOnly) {
			where += " AND activestatus=" + ISecUser.STATUS_ACTIVE;
		}
		if (cursor != null) {
			cursor.cleanup();
		}
		return load(conn, where);
	}
	
	private synchronized SecUser load(DBconnection conn, String where) throws LoggableException
	{
		DBcursorEx cursor = null;
		String sql = "";
		SecUser secUser = null;
		try
		{
			cursor = conn.getNewCursor("SecUserFactory.load()");
			sql = "SELECT id, username, password, prefix, first, middle, last, suffix, email, phonenumber, mustchangepw, pwneverexpires, updateddate, activestatus FROM entsecusers " + where;
			if (cursor.selectOne(sql))
			{
				long id = cursor.getLong("id");
				secUser = (SecUser)secUserCache.get(conn.getTransaction(), new Long(id));
				if (secUser == null)
				{
					secUser = new SecUser();
					secUser.setID(id);
					secUser.setUserName(cursor.getString("username"));
					secUser.setPassword(cursor.getString("password"));
					secUser.setPrefix(cursor.getString("prefix"));
					secUser.setFirstname(cursor.getString("first"));
					secUser.setMiddlename(cursor.getString("middle"));
					secUser.setLastname(cursor.getString("last"));
					secUser.setSuffix(cursor.getString("suffix"));
					secUser.setEmailAddress(cursor.getString("email"));
					secUser.setPhoneNumber(cursor.getString("phonenumber"));
					secUser.setMustChangePassword(cursor.getBoolean("mustchangepw"));
					secUser.setPasswordNeverExpires(cursor.getBoolean("pwneverexpires"));
					secUser.setActiveStatusInEnterprise(cursor.getInt("activestatus"));
					secUser.setFullName(SecUserFacade.getFullName(secUser));
					secUser.setUpdatedDate(cursor.getDate("updateddate"));
					if (DefaultConfiguration.getInstance().getDisplayNameField().equalsIgnoreCase("fullname"))
					{
						secUser.setDisplayName(secUser.getFullName());
					}
					else if (DefaultConfiguration.getInstance().getDisplayNameField().equalsIgnoreCase("emailaddress"))
					{
						secUser.setDisplayName(secUser.getEmailAddress());
					}
					else if (DefaultConfiguration.getInstance().getDisplayNameField().equalsIgnoreCase("fullname (username)"))
					{
						secUser.setDisplayName(secUser.getFullName() + " (" + secUser.getUserName() + ")");
					}
					else if (DefaultConfiguration.getInstance().getDisplayNameField().equalsIgnoreCase("fullname (userid)"))
					{
						secUser.setDisplayName(secUser.getFullName() + " (" + secUser.getID() + ")");
					}
					else
					{
						secUser.setDisplayName(secUser.getUserName());
					}
					List departmentList = DepartmentFactory.getInstance().getUserDepartments(conn, secUser.getID());
					Department[] departmentArray = new Department[departmentList.size()];
					departmentArray = (Department[])departmentList.toArray(departmentArray);
					secUser.setDepartments(departmentArray);
					secUserCache.put(conn.getTransaction(), new Long(secUser.getID()) , secUser);
				}
			}
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
		return secUser;
	}

	/**
	 * Saves a secuser to the database.
	 * 
	 * @param	conn 		DBconnection opened, not committed.
	 * @param	secUser		the secUser object to be saved.
	 * @return 	the secUser object that was saved.  This version may have been updateded, and may have an id if it was inserted.
	 * @throws LoggableException	if anything goes wrong during the save.
	 */
	public synchronized SecUser save(DBconnection conn, SecUser secUser) throws EntityException, SecUserException, LoggableException
	{
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		try
		{
			cursor = conn.getNewCursor("SecUserFactory.save");
			boolean changedPassword = false;
			if (secUser.getID() != 0)
			{
				ISecUser dbUser = load(conn, secUser.getID(), false);
				if ((dbUser != null) && (!dbUser.getPassword().equalsIgnoreCase(secUser.getPassword())))
				{
					changedPassword = true;
				}
				if ((dbUser != null) && (dbUser.getActiveStatusInEnterprise() == ISecUser.STATUS_PASSWORD_LOCKED_OUT) && (secUser.getActiveStatusInEnterprise() != ISecUser.STATUS_PASSWORD_LOCKED_OUT))
				{
					AuditLog.getInstance().logReinstatement(secUser.getID());
				}
			}
			if (secUser.getPassword() == null  ||  secUser.getPassword().length() < 1)
		    {
				throw new SecUserException("Password is blank.", 2);
		    }
			if (secUser.getUserName().length() > SCHEMA_USERNAME_LENGTH)
			{
				throw new SecUserException("Username is too long. (Max 255)", 3);
			}
			if (secUser.getPassword().length() > SCHEMA_PASSWORD_LENGTH)
			{
				throw new SecUserException("Password is too long. (Max 256)", 3);
			}
			if (secUser.getEmailAddress().length() > SCHEMA_EMAIL_LENGTH)
			{
				throw new SecUserException("Email is too long. (Max 100)", 3);
			}
			if (secUser.getPrefix().length() > SCHEMA_PREFIX_LENGTH)
			{
				throw new SecUserException("Name Prefix is too long. (Max 32)", 3);
			}
			if (secUser.getFirstname().length() > SCHEMA_FIRST_LENGTH)
			{
				throw new SecUserException("First name is too long. (Max 64)", 3);
			}
			if (secUser.getMiddlename().length() > SCHEMA_MIDDLE_LENGTH)
			{
				throw new SecUserException("Middle name is too long. (Max 64)", 3);
			}
			if (secUser.getLastname().length() > SCHEMA_LAST_LENGTH)
			{
				throw new SecUserException("Last name is too long. (Max 64)", 3);
			}
			if (secUser.getSuffix().length() > SCHEMA_SUFFIX_LENGTH)
			{
				throw new SecUserException("Name Suffix is too long. (Max 32)", 3);
			}
			if (secUser.getPhoneNumber().length() > SCHEMA_PHONENUMBER_LENGTH)
			{
				throw new SecUserException("Phone Number is too long. (Max 25)", 3);
			}
			if (secUser.getID() == 0)
			{
				sql = new StringBuffer();
				sql.append("SELECT count(id) as entsecusercount FROM entsecusers WHERE {fn LCASE(username)}=").append(cursor.format(secUser.getUserName().toLowerCase()));
				if (cursor.selectOne(sql.toString()))
				{
					if (cursor.getLong("entsecusercount") > 0)
					{
						throw new SecUserException("Username '" + secUser.getUserName() + "' already in use.", 1);
					}
				}
				secUser.setID(conn.getNextID("ENTSECUSERS"));
				secUser.setOverWriteFlag(true); //force save and overwrite of existing record if any
				sql = new StringBuffer();
				sql.append("INSERT INTO entsecusers (id, username, activestatus, mustchangepw, pwneverexpires) VALUES (");
				sql.append(cursor.format(secUser.getID()));
				sql.append(",");
				sql.append(cursor.format(secUser.getUserName()));
				sql.append(",");
				sql.append(cursor.format(secUser.getActiveStatusInEnterprise()));
				sql.append(",");
				sql.append(cursor.format(secUser.isMustChangePassword()));
				sql.append(",");
				sql.append(cursor.format(secUser.isPasswordNeverExpires()));
				sql.append(")");
				cursor.doSQL(sql.toString());
			}
			else
			{
				sql = new StringBuffer();
				sql.append("SELECT count(id) as entsecusercount FROM entsecusers WHERE {fn LCASE(username)}=").append(cursor.format(secUser.getUserName().toLowerCase())).append(" and id <>").append(cursor.format(secUser.getID()));
				if (cursor.selectOne(sql.toString()))
				{
					if (cursor.getLong("entsecusercount") > 0)
					{
						throw new SecUserException("Username '" + secUser.getUserName() + "' already in use.", 1);
					}
				}
			}
			sql = new StringBuffer();
			sql.append("update entsecusers set ");
			sql.append("username=");
			sql.append(cursor.format(secUser.getUserName()));
			sql.append(",");
			sql.append("password=");
			sql.append(cursor.format(secUser.getPassword()));
			sql.append(",");
			sql.append("prefix=");
			sql.append(cursor.format(secUser.getPrefix()));
			sql.append(",");
			sql.append("first=");
			sql.append(cursor.format(secUser.getFirstname()));
			sql.append(",");
			sql.append("middle=");
			sql.append(cursor.format(secUser.getMiddlename()));
			sql.append(",");
			sql.append("last=");
			sql.append(cursor.format(secUser.getLastname()));
			sql.append(",");
			sql.append("suffix=");
			sql.append(cursor.format(secUser.getSuffix()));
			sql.append(",");
			sql.append("email=");
			sql.append(cursor.format(secUser.getEmailAddress()));
			sql.append(",");
			sql.append("phonenumber=");
			sql.append(cursor.format(secUser.getPhoneNumber()));
			sql.append(",");
			sql.append("activestatus=");
			sql.append(cursor.format(secUser.getActiveStatusInEnterprise()));
			sql.append(",");
			sql.append("mustchangepw=");
			sql.append(cursor.format(secUser.isMustChangePassword()));
			sql.append(",");
			sql.append("updateddate=");
			sql.append("{fn now()}");
			sql.append(",");
			sql.append("pwneverexpires=");
			sql.append(cursor.format(secUser.isPasswordNeverExpires()));
			sql.append(" WHERE id=");
			sql.append(cursor.format(secUser.getID()));
			if (!secUser.getOverWriteFlag())
			{
				sql.append(" AND updateddate = " + cursor.format(secUser.getUpdatedDate()));
			}
			
			//if no row is updated and this isn't an intentional overwrite, check to see if the data has been changed by someone else
			if (cursor.doSQL(sql.toString()) == 0)
			{
				sql = new StringBuffer();
				sql.append("SELECT * FROM entsecusers");
				sql.append(" WHERE id=").append(cursor.format(secUser.getID()));
				sql.append(" AND updateddate > " + cursor.format(secUser.getUpdatedDate()));
				if (cursor.selectOne(sql.toString()))
				{
					ErrorsMap lErrorsMap = new ErrorsMap();
					lErrorsMap.put("overwrite", new ErrorItem("overwrite", "true"));
					throw new ValidationException(lErrorsMap);
				}
			}
			
			DepartmentFactory.getInstance().setUserDepartments(conn, secUser.getID(), Arrays.asList(secUser.getDepartments()));
			//if we changed the password, remove all of their cookies, then remove all of their logins
			if (changedPassword)
			{
				CookieFactory.getInstance().removeCookie(conn, secUser.getID());
			}
			//is the user currently logged in?
			if (AuthTokenManager.getInstance().isLoggedIn(secUser))
			{
				//if the passwords don't match, then remove all their user tokens
				if (changedPassword)
				{
					AuthTokenManager.getInstance().removeUserTokens(secUser.getID());
				}
				//otherwise, just remove their cached token, so they get the new data
				else
				{
					AuthTokenManager.getInstance().removeUserTokenFromCache(secUser.getID());
				}
			}
			secUserCache.remove(conn.getTransaction(), new Long(secUser.getID()));
			secUser = load(conn, secUser.getID(), false);
		}
		catch (SecUserException sue)
		{
			throw sue;
		}
		catch (EntityException ent)
		{
			throw ent;  //throw this to the caller
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(sql.toString() + "\n" + e.toString(), e);
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return secUser;
	}

	/**
	 * Given a string and a set of characters, returns true if the string contain any of the characters.
	 * 
	 * @param	s	the string to check.
	 * @param 	chars	the characters to look for in the string.
	 * @return 	true if the string contains any of the characters in chars, otherwise false.
	 */
	public boolean containsChars(String s, String chars)
	{
		for (int x = 0; x < chars.length(); x++)
		{
			if (s.indexOf(chars.charAt(x)) >= 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes the user's password.
	 * 
	 * @param	pConn							DBconnection opened, not committed.
	 * @param	authToken				the authToken for the current user session.
	 * @param 	entSecUserID_ToModify	the id of the secUser whose password is being changed.
	 * @param 	oldpassword				the user's old password.
	 * @param 	newpassword0			the new password.
	 * @param 	newpassword1			the new password.  This must match newpassword0 exactly.
	 * @return	a String error message if there was a problem changing the user's password, otherwise an empty String.
	 * @throws LoggableException	if anything goes wrong.
	 */
	public String changePassword(DBconnection pConn, AuthToken authToken, long entSecUserID_ToModify, String oldpassword, String newpassword0, String newpassword1) throws LoggableException
	{
		EncryptedPassword encryptedPassword = null;
		String errorMsg = "";
		try
		{
			encryptedPassword = new EncryptedPassword();
		}
		catch (Exception e)
		{
			return "Unable to instantiate EncryptedPassword class.  Please notify System Administrator.<br>";
		}
		SecurityConfiguration securityConfig = SecurityConfiguration.getInstance();
		if (!newpassword0.equals(newpassword1))
		{
			errorMsg += "New passwords did not match.<br>";
		}
		if (newpassword0.equals(oldpassword))
		{
			errorMsg += "New password must be different from old password.<br>";
		}
		long minlength = securityConfig.getPasswordCompositionMinimumlength();
		if (minlength > newpassword0.length())
		{
			errorMsg += "New password must be at least " + minlength + " characters long.<br>";
		}
		if (securityConfig.isPasswordCompositionRequiresAlpha())
		{
			int len = newpassword0.length();
			boolean found = false;
			for (int i = 0; i < len; i++)
			{
				if (Character.isLetter(newpassword0.charAt(i)))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				errorMsg += "New password must contain at least one alpha character.<br>";
			}
		}
		if (securityConfig.isPasswordCompositionRequiresNumeric())
		{
			int len = newpassword0.length();
			boolean found = false;
			for (int i = 0; i < len; i++)
			{
				if (Character.isDigit(newpassword0.charAt(i)))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				errorMsg += "New password must contain at least one number.<br>";
			}
		}
		if (securityConfig.isPasswordCompositionRequiresSpecial())
		{
			String specialChars = "`~!@#$%^&*()-_=+[{]}\\|;:\'\",<.>/?";
			if (!containsChars(newpassword0, specialChars))
			{
				errorMsg += "New password must contain at least one non-alphanumeric special character (" + specialChars + ").<br>";
			}
		}
		if (errorMsg.equalsIgnoreCase(""))
		{
			DBcursorEx cursor = null;
			try
			{
				cursor = pConn.getNewCursor("ChangePassword");
				String sql = "";
				boolean rc = false;
				String newpasswordEncrypted = encryptedPassword.digest(newpassword0);
				long historycount = securityConfig.getPasswordHistoryCount();
				if (historycount > 0)
				{
					sql = "select password from entpasswordhistory where entsecuserid=" + cursor.format(entSecUserID_ToModify) + " and overridden=0 order by assigneddate desc";
					rc = cursor.doSelect(sql);
					for (long count = 0; rc && (count < historycount) && cursor.fetch(); count++)
					{
						if (newpasswordEncrypted.equals(cursor.getString("password")))
						{
							errorMsg = "New password matches one used in the recorded password history for your account.  Please choose another.<br>";
						}
					}
				}
				sql = "select count(*) as c from entsecusers where id=" + cursor.format(entSecUserID_ToModify) + " and password=" + cursor.format(encryptedPassword.digest(oldpassword));
				rc = cursor.selectOne(sql);
				int c = 0;
				if (rc)
				{
					c = cursor.getInt("c");
				}
				if (errorMsg.equalsIgnoreCase("") && (c == 1))
				{
					sql = "update entsecusers set password=" + cursor.format(newpasswordEncrypted) + ", mustchangepw=0 where id=" + cursor.format(entSecUserID_ToModify);
					int rowcount = cursor.doSQL(sql);
					if (rowcount == 1)
					{
						if (historycount > 0)
						{
							int minage = securityConfig.getPasswordHistoryMinagehours();
							if (minage > 0)
							{
								Calendar minageDate = Calendar.getInstance();
								minageDate.add(Calendar.HOUR, 0 - minage);
								sql = "update entpasswordhistory set overridden=1 where entsecuserid=" + cursor.format(entSecUserID_ToModify) + " and assigneddate >= " + cursor.format(minageDate.getTime());
								cursor.doSQL(sql);
							}
							long passwordhistoryId = pConn.getNextID("entpasswordhistory");
							sql = "insert into entpasswordhistory (id, entsecuserid, password, assigneddate, overridden) values (" + cursor.format(passwordhistoryId) + ", " + cursor.format(entSecUserID_ToModify) + ", " + cursor.format(newpasswordEncrypted) + ", {fn NOW()}, 0)";
							cursor.doSQL(sql);
						}
						AuditLog.getInstance().logPasswordChange(entSecUserID_ToModify);
						ISecLogin[] usertokens = AuthTokenManager.getInstance().getConcurrentLogins(entSecUserID_ToModify);
						for (int i = 0; i < usertokens.length; i++)
						{
							ISecLogin usertoken = usertokens[i];
							if (usertoken.getAuthToken().getID() != authToken.getID())
							{
								AuthTokenManager.getInstance().remove(usertoken.getAuthToken());
							}
						}
						AuthTokenManager.getInstance().removeUserTokenFromCache(entSecUserID_ToModify);
						// make sure cache is updated for changed user
						secUserCache.remove(pConn.getTransaction(), new Long(entSecUserID_ToModify));
					}
				}
				else if (c == 0)
				{
					errorMsg = "Incorrect current password.";
				}
			}
			catch (Exception e)
			{
				errorMsg = "An error occurred updating your password.";
			}
			finally
			{
				if (cursor != null)
				{
					cursor.cleanup();
				}
			}
		}
		return errorMsg;
	}

	/**
	 * Get a user in the cache by username.  If there is no such user, create one.
	 * 
	 * @param	pConn	DBconnection opened, not committed.
	 * @param	userName	the user name.
	 * @return	the secUser with the requested username, or null.
	 * @throws LoggableException	if anything goes wrong.
	 */
	public SecUser getUserByContainerUserName(DBconnection pConn, String userName) throws LoggableException
	{
		return getUserByContainerUserName(pConn, userName, true);
	}
	
	/**
	 * Get a user in the cache by username.  If there is no such user, create one.
	 * 
	 * @param	conn	DBconnection opened, not committed.
	 * @param	userName	the user name.
	 * @param	pCreateIfMissing boolean to create user if missing.
	 * @return	the secUser with the requested username, or null.
	 * @throws LoggableException	if anything goes wrong.
	 */
	public SecUser getUserByContainerUserName(DBconnection conn, String userName, boolean pCreateIfMissing) throws LoggableException
	{
		SecUser secUser = null;
		secUser = getUserByUserName(conn,userName); //does it exist?
		if ((secUser == null) && pCreateIfMissing)
		{  //create it, but a bogus pw.
			try
			{
				EncryptedPassword encryptedPassword = new EncryptedPassword();
				secUser = new SecUser();
				secUser.setUserName(userName);
				secUser.setPassword(encryptedPassword.digest(new BigInteger(160, new SecureRandom()).toString(32)));  //random pw, as this user authenticates through the container
				secUser.setFullName(userName);
				secUser.setMustChangePassword(false);
				secUser.setPasswordNeverExpires(true);
				String emailSuffix = DefaultConfiguration.getInstance().getEmailSuffix().trim();
				if (emailSuffix.length() > 0)
				{
					if (emailSuffix.indexOf("@") == -1)
					{
						emailSuffix = "@" + emailSuffix;
					}
					secUser.setEmailAddress(userName + emailSuffix);
				}
				secUser.setActiveStatusInEnterprise(ISecUser.STATUS_UNAPPROVED);
				secUser = getInstance().save(conn, secUser);
			}
			catch (Exception ex)
			{
				String message = "Exception '" + ex.toString() + "' while creating missing Container user";
				LoggableException le = new LoggableException(message, ex);
				le.log();
				throw le;
			}
		}
		return secUser;
	}

	/**
	 * Get a user in the cache by username.
	 * 
	 * @param	pConn	DBconnection opened, not committed.
	 * @param	userName	the user name.
	 * @return	the secUser with the requested username, or null.
	 * @throws LoggableException	if anything goes wrong.
	 */
	public SecUser getUserByUserName(DBconnection pConn, String userName)
	{
		DBcursorEx cursor = null;
		SecUser secUser;
		try
		{
			if (userName == null || userName.length() == 0)
			{
				throw new Exception("The String userName is blank or null.");
			}
			cursor = pConn.getNewCursor("getUserByUserName");
			secUser = load(pConn," WHERE {fn LCASE(username)} = " + cursor.format(userName.toLowerCase()));
		}
		catch (LoggableException le)
		{
			le.log();
			throw le;
		}
		catch (Exception e)
		{
			String message = "Exception '" + e.toString() + "' attempting to get user by user name";
			LoggableException le = new LoggableException(message, e);
			le.log();
			throw le;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
		return secUser;
	}

	public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException
	{
		List ids = getIds(pConn, pParameters);
		Iterator idItr = ids.iterator();
		List users =  new ArrayList();
		while ( idItr.hasNext() )
		{
			try
			{
				long id = ((Long)idItr.next()).longValue();
				SecUser user = load(pConn, id);
				if ( user == null)
				{
					throw new Exception("SecUserFactory.get(long) failed to load user where id="+id);
				}
				users.add(user);
			}
			catch (Exception e)
			{
				System.out.println("root cause:");
				e.printStackTrace();
				throw new EntityException(e);
			}
		}
		return users;
	}

	/**
	 * Search by criteria, return userId's.
	 * 
	 * @param pConn
	 * @param pParameters
	 * @return - List of userId's
	 * @throws EntityException
	 */
	public List getIds(DBconnection pConn, IParameterProvider pParameters) throws EntityException
	{
		List users =  new ArrayList();
		StringBuffer sql = new StringBuffer();
		DBcursorEx cursor = null;
		try
		{
			cursor = pConn.getNewCursor("parser");
			
			//get the request parameters
			String[] names = checkNullStringArray(pParameters.getParameterValues("search.users.name"));
			String[] departments = checkNullStringArray(pParameters.getParameterValues("search.users.department"));
			String[] roles = checkNullStringArray(pParameters.getParameterValues("search.users.role"));
			String[] statuses = checkNullStringArray(pParameters.getParameterValues("search.users.status"));
			String[] ids = checkNullStringArray(pParameters.getParameterValues("id"));
			
			//Set up the fields we display
			StringBuffer select = new StringBuffer("select distinct id");
			
			//set up the tables to go after, ent will always be included
			List fromTables = new ArrayList();
			fromTables.add("entsecusers ent");
			
			//set up the where statements
			List whereClauses = new ArrayList();
			List whereSubClause;
			//add name where clause
			whereSubClause = new ArrayList();
			for ( int i=0; i < names.length; i++)
			{
				if ( !names[i].trim().equalsIgnoreCase(""))
				{
					whereSubClause.add(buildNameWhereClause(names[i],cursor));
				}
			}
			String temp = buildOrStatement(whereSubClause);
			if ( !temp.equalsIgnoreCase(""))
			{
				whereClauses.add(temp);
			}
			//add department where clause
			List whereSubClause1 = new ArrayList();
			for ( int i=0; i < departments.length; i++)
			{
				if ( !departments[i].trim().equalsIgnoreCase(""))
				{
					whereSubClause1.add("ud.departmentid = " + cursor.format(Long.parseLong(departments[i].trim())) );
				}
			}
			String temp1 = buildOrStatement(whereSubClause1);
			if ( !temp1.equalsIgnoreCase(""))
			{
				fromTables.add("userdepartments ud");
				whereClauses.add("ud.userid = ent.id");
				whereClauses.add(temp1);
			}
			//add role where clause
			List whereSubClause2 = new ArrayList();
			for ( int i=0; i < roles.length; i++)
			{
				if ( !roles[i].trim().equalsIgnoreCase(""))
				{
					whereSubClause2.add("esur.roletypeid = " + cursor.format(Long.parseLong(roles[i].trim())) );
				}
			}
			String temp2 = buildOrStatement(whereSubClause2);
			if ( !temp2.equalsIgnoreCase(""))
			{
				fromTables.add("entsecuserroletypes esur");
				whereClauses.add("esur.secuserid = ent.id");
				whereClauses.add(temp2);
			}
			//add status where clause
			List whereSubClause3 = new ArrayList();
			for ( int i=0; i < statuses.length; i++)
			{
				if ( !statuses[i].trim().equalsIgnoreCase(""))
				{
					whereSubClause3.add("ent.activestatus = " + cursor.format(Long.parseLong(statuses[i].trim())) );
				}
			}
			String temp3 = buildOrStatement(whereSubClause3);
			if ( !temp3.equalsIgnoreCase(""))
			{
				whereClauses.add(temp3);
			}
			//add id where clause
			List whereSubClause4 = new ArrayList();
			for ( int i=0; i < ids.length; i++)
			{
				if ( !ids[i].trim().equalsIgnoreCase(""))
				{
					whereSubClause4.add("ent.id = " + cursor.format(Long.parseLong(ids[i].trim())) );
				}
			}
			String temp4 = buildOrStatement(whereSubClause4);
			if ( !temp4.equalsIgnoreCase(""))
			{
				whereClauses.add(temp4);
			}
			//From clause
			StringBuffer from = new StringBuffer();
			from.append(" from ");
			Iterator fromTablesItr = fromTables.iterator();
			while ( fromTablesItr.hasNext() )
			{
				from.append(fromTablesItr.next());
				if ( fromTablesItr.hasNext() )
				{
					from.append(",  ");
				}
			}
			//Where clause
			StringBuffer where = new StringBuffer("");
			if ( whereClauses.size() > 0 )
			{
				where.append(" where ");
				where.append(buildAndStatement(whereClauses));
			}
			//Concatenate Select, from, and where to create the entire statement
			sql.append(select).append(" ").append(from).append(" ").append(where);
			boolean rcBool = false;
			rcBool = cursor.doSelect(sql.toString());
			while (rcBool && cursor.fetch() )
			{
				users.add(new Long(cursor.getLong("id")));
			}
		}
		catch (Exception e)
		{
			System.out.println("SQL: [" + sql.toString() + "]");
			System.out.println("root cause:");
			e.printStackTrace();
			throw new EntityException(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
		return users;
	}
	/** build a joined where statement of the list of where clauses for or 
	 * @param subStatement
	 * @return - (subStatement1 OR subStatement2 OR subStatement3)
	 */
	private String buildOrStatement(List subStatement)
	{
		//if there's no statement, and no statements to join, return blank
		if ( subStatement.size() == 0 )
		{
			return "";
		}
		//if there's only one statement in the list, return the statement
		if ( subStatement.size() == 1 )
		{
			return (String)subStatement.get(0);
		}
		//otherwise create an or statement
		Iterator subStatementItr = subStatement.iterator();
		StringBuffer combinedWhereClause = new StringBuffer("(");
		while ( subStatementItr.hasNext() )
		{
			combinedWhereClause.append(subStatementItr.next());
			if ( subStatementItr.hasNext() )
			{
				combinedWhereClause.append(" or ");
			}
		}
		combinedWhereClause.append(")");
		return combinedWhereClause.toString();
	}
	
	/**Build the where statement for the name to search for
	 * @param nameSearchString
	 * @param cursor
	 * @return name search statement
	 */
	private String buildNameWhereClause(String nameSearchString, DBcursorEx cursor) 
	{
		//break up the name search string
		StringTokenizer namePartTokenizer = new StringTokenizer(nameSearchString);
		List nameParts = new ArrayList();
		//for each name part
		while ( namePartTokenizer.hasMoreTokens() )
		{
			String nameSubString = namePartTokenizer.nextToken().toLowerCase();
			//add name query to names
			List namePartsClauses = new ArrayList();
			namePartsClauses.add("{fn LCASE(ent.username)} like " + cursor.format("%" + nameSubString + "%"));
			namePartsClauses.add("{fn LCASE(ent.prefix)} like " + cursor.format("%" + nameSubString + "%"));
			namePartsClauses.add("{fn LCASE(ent.last)} like " + cursor.format("%" + nameSubString + "%"));
			namePartsClauses.add("{fn LCASE(ent.first)} like " + cursor.format("%" + nameSubString + "%"));
			namePartsClauses.add("{fn LCASE(ent.middle)} like " + cursor.format("%" + nameSubString + "%"));
			namePartsClauses.add("{fn LCASE(ent.suffix)} like " + cursor.format("%" + nameSubString + "%"));
			nameParts.add(buildOrStatement(namePartsClauses));
		}
		return buildAndStatement(nameParts); 
	}
	
	/** build a joined where statement of the list of where clauses for and 
	 * @param subStatement
	 * @return - (subStatement1 AND subStatement2 AND subStatement3)
	 */
	private String buildAndStatement(List subStatement)
	{
		String nameWhereClause;
		if ( subStatement.size() == 0 )
		{
			nameWhereClause = "";
		}
		else if ( subStatement.size() == 1 )
		{
			nameWhereClause =  (String)subStatement.get(0);
		}
		else
		{
			Iterator subStatementItr = subStatement.iterator();
			StringBuffer subStatementCombined = new StringBuffer("(");
			while ( subStatementItr.hasNext() )
			{
				subStatementCombined.append(subStatementItr.next());
				if ( subStatementItr.hasNext() )
				{
					subStatementCombined.append(" and ");
				}
			}
			subStatementCombined.append(")");
			nameWhereClause = subStatementCombined.toString();
		}
		return nameWhereClause;
	}
	
	private String[] checkNullStringArray(String[] in)
	{
		if (in == null)
		{
			return new String[0];
		}
		return in;
	}

	public void removeUserFromCache(DBconnection pConn, Object pId)
	{
		Long Key = new Long(pId.toString());
		secUserCache.remove(pConn == null ? null : pConn.getTransaction(), Key);
	}
}
