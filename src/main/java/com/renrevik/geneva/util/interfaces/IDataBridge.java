package com.renrevik.geneva.util.interfaces;

import com.renrevik.db.DBconnection;

import java.util.Map;

/**
 * Method hooks allowing synchronization of user departments and roles
 * out to an external datasource.
 * 
 * For users, the unique text identifier is the Username.
 */

public interface IDataBridge
{
	/**
	 * Key of the LDAP connection parameter. Department sync runs inside the caller's DBconnection,
	 * while role sync takes none. Each sync has an ID and a Username overload for the same user,
	 * and a null password means the one already stored in the database is used.
	 */
	public final static String PARAM_LDAP_CONNECTION = "ldap.connection";

	/**
	 * @param pConn the transaction for third-party data manipulation 
	 * @param pDepartments the set of Departments to sync
	 * @param pUserId user ID to synchronize
	 * @param pPassword the users current password, if available.  If null, then will use existing in DB.
	 */
	public void synchUserDepartments(DBconnection pConn, Map pDepartments, long pUserId, String pPassword);

	/**
	 * @param pConn the transaction for third-party data manipulation 
	 * @param pDepartments the set of Departments to sync
	 * @param pUserName user name to synchronize
	 * @param pPassword the users current password, if available.  If null, then will use existing in DB.
	 */
	public void synchUserDepartments(DBconnection pConn, Map pDepartments, String pUserName, String pPassword);

	/**
	 * @param pRoles the set of Roles to synch
	 * @param pUserId user ID to synchronize
	 * @param pPassword the users current password, if available.  If null, then will use existing in DB.
	 */
	public void synchUserRoles(Map pRoles, long pUserId, String pPassword);

	/**
	 * @param pRoles the set of Roles to synch
	 * @param pUserName user name to synchronize
	 * @param pPassword the users current password, if available.  If null, then will use existing in DB.
	 */
	public void synchUserRoles(Map pRoles, String pUserName, String pPassword);
	
	/**
	 * Makes sure the user being logged in is associated with all the Default roles
	 * @param pUserId
	 */
	public void addDefaultRolesToUser(long pUserId);
}
