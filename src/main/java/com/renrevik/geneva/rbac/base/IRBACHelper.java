/*
 * Declares the RBAC entry points for creating and looking up security settings (RoleContext
 * objects), role types, permission types and role holders. It also covers sandbox creation and
 * commit, commit/modify/delete of IPersistable objects, and permission queries by holder id,
 * context name and permission type name. Several queries have an overload that takes a
 * DBconnection, and the CAS flags report separate switches for assets and files.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.util.List;
import java.util.Map;

/**
 * Provides access to RBAC entity creation, modification, and management.
 *
 */
public interface IRBACHelper
{
	/**
	 * These three overloads differ only in how the context type is given: not at all, as an int
	 * code, or as a RoleContextType.
	 */
	RoleContext createSecuritySetting();
	RoleContext createSecuritySetting(int pType);
	RoleContext createSecuritySetting(RoleContextType pContextType);
	List getSecuritySettings();
	List getSecuritySettings(RoleContextType pType);
	RoleType getRoleType(String pName);
	RoleType getRoleType(String pName, boolean pIgnoreCase);
	PermissionType getPermissionType(String pName);
	RoleContext getRoleContext(String pName);
	RoleContext getRoleContext(String pName, boolean pCreateIfMissing);
	RoleContext getRoleContext(String pName, boolean pCreateIfMissing, boolean pAssignDefaultAccessSettings);
	RoleContext getRoleContext(long pRoleContextID);
	/**
	 * This pair, like the hasPermission and applySecuritySettingToExisting overloads, differs in
	 * whether the caller passes its own DBconnection.
	 */
	Map getAggregatedPermissions(long pRoleHolderId, List pConnectedRoleContexts);
	Map getAggregatedPermissions(DBconnection pConn, long pRoleHolderId, List pConnectedRoleContexts);
	List getPrivilegedUsers(DBconnection pConn, String pRoleContextName, String pPermissionTypeName);
	boolean hasPermission(DBconnection pConn, long pIRoleHolderId, String pRoleContextName, String pPermissionTypeName);
	IRoleHolder getRoleHolder(long pId);
	IRoleHolder getRoleHolder(long pId, boolean pCreateIfMissing);
	ISandbox getSandbox();
	ISandbox createSandbox();
	boolean commitSandbox(ISandbox pSandbox);
	boolean commit(IPersistable pToCommit);
	void delete(IPersistable pToDelete);
	IPersistable modify(IPersistable pToModify);
	Map getDefaultRoleTypes();
	ICache getRoleTypes();
	ICache getRoleHolders();
	int getPermissionValue(RoleContext pRc, String pRoleName, int pOperator, String pPermissionType);
	String getAdminRole();
	void invalidateRoleHolder(long pId);
	List getDefaultSecuritySettings(RoleContext pRoleContext);
	List getDefaultSecuritySettings(int pType);
	void applySecuritySettingToExisting(RoleContext pSecuritySettingToApply);
	void applySecuritySettingToExisting(DBconnection pConn, RoleContext pSecuritySettingToApply);
	boolean isCasEnabled();
	boolean isAssetCasEnabled();
	boolean isFileCasEnabled();
	/**
	 * Unlike the earlier hasPermission, this takes a list of role contexts to evaluate rather than
	 * a single context name.
	 */
	boolean hasPermission(DBconnection pConn, long pIRoleHolderId, List pRoleContextsToEvaluate, String pPermType);
	boolean isAdmin(long pId);
}
