/*
 * Declares a role holder's set of role types: read as iterator or list, added or removed by name,
 * cleared, given defaults, copied under a new id, or synced from names.
 */
package com.renrevik.geneva.rbac.base;

import java.util.Iterator;
import java.util.List;

public interface IRoleHolder
{
	Iterator getRoleTypes();
	List getRoleTypesList();
	RoleType getRoleType(String pName);
	void addRoleType(String pName);
	void removeRoleType(String pName);	
	void clearRoleTypes();
	IRoleHolder cloneRoleHolder(long pNewRoleHolderId);
	void addDefaultRolesTypes();
	void addDefaultRolesTypes(boolean pClearExistingRoles);
	void synchRoleTypes(List pListRoleTypeNames, boolean pIgnoreCase, boolean pAllowHiearchicalRoleTypes, boolean pAutoCreateRoleTypeIfMissing);
}
