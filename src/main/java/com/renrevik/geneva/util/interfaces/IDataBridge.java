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
	 * and reads the user's LDAP entry named by the given distinguished name.
	 */
	public final static String PARAM_LDAP_CONNECTION = "ldap.connection";

	/**
	 * @param pConn the transaction for third-party data manipulation 
	 * @param pParameters the parameters, holding the LDAP connection under PARAM_LDAP_CONNECTION
	 * @param pUserId user ID to synchronize
	 * @param pDn the LDAP distinguished name of the user's entry, read for the attributes to sync
	 */
	public void synchUserDepartments(DBconnection pConn, Map pParameters, long pUserId, String pDn);

	/**
	 * @param pConn the transaction for third-party data manipulation 
	 * @param pParameters the parameters, holding the LDAP connection under PARAM_LDAP_CONNECTION
	 * @param pUserName user name to synchronize
	 * @param pDn the LDAP distinguished name of the user's entry, read for the attributes to sync
	 */
	public void synchUserDepartments(DBconnection pConn, Map pParameters, String pUserName, String pDn);

	/**
	 * @param pParameters the parameters, holding the LDAP connection under PARAM_LDAP_CONNECTION
	 * @param pUserId user ID to synchronize
	 * @param pDn the LDAP distinguished name of the user's entry, read for the attributes to sync
	 */
	public void synchUserRoles(Map pParameters, long pUserId, String pDn);

	/**
	 * @param pParameters the parameters, holding the LDAP connection under PARAM_LDAP_CONNECTION
	 * @param pUserName user name to synchronize
	 * @param pDn the LDAP distinguished name of the user's entry, read for the attributes to sync
	 */
	public void synchUserRoles(Map pParameters, String pUserName, String pDn);
	
	/**
	 * Makes sure the user being logged in is associated with all the Default roles
	 * @param pUserId
	 */
	public void addDefaultRolesToUser(long pUserId);
}
