package com.renrevik.geneva.rbac.base.sandbox;

import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.Permission;
import com.renrevik.geneva.rbac.base.PermissionType;
import com.renrevik.geneva.rbac.base.PersistenceEngine;
import com.renrevik.geneva.rbac.base.Role;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleType;

import java.util.Map;

/**
 * This interface defines the sandboxing capabilities that the system will provide to the actual application.
 * A sandbox holds its own RoleTypes, PermissionTypes, RoleHolders and RoleContexts so that related
 * operations happen at the sandbox level.
 * @todo find if there is a facility to store security data. It probably should be placed in their own lightweight 
 * storage so that memory is conserved
 */
public interface ISandbox
{  
  /**
   * Initialize the sandbox with the needed information.
   * @param pPermTypes
   * @param pRoleTypes
   * @param pRoleHolders
   * @param pRoleContexts
   * @todo Really make sure what to do with this object.  Does it really belong here instead of deep clone?
   */
  void initialize(Map pPermTypes, Map pRoleTypes, Map pRoleHolders, Map pRoleContexts);

  /**
   * Retrieves the RoleType corresponding to pName.
   * @param pName RoleType to retrieve.
   * @return the RoleType or null if it is not found
   */
  RoleType getRoleType(String pName);
  /**
   * In DefaultSandboxImpl, pLocalized true restricts the lookup to the sandbox's own cache, and
   * false lets a miss fall through to the persistence engine.
   */
  RoleType getRoleType(String pName, boolean pLocalized);
  /**
   * Retrieves the PermissionType corresponding to pName.
   * @param pName PermissionType to retrieve.
   * @return the PermissionType or null if it is not found
   */
  PermissionType getPermissionType(String pName);
  /**
   * Same pLocalized rule as for RoleTypes.
   */
  PermissionType getPermissionType(String pName, boolean pLocalized);
  /**
   * Retrieves the RoleHolder corresponding to pId.
   * @param pId
   * @return the RoleHolder or null if it is not found
   */
  IRoleHolder getRoleHolder(long pId);
  /**
   * RoleHolders are looked up by numeric id rather than by name.
   */
  IRoleHolder getRoleHolder(long pId, boolean pLocalized);
  /**
   * Retrieves the RoleContext corresponding to pName.
   * @param pName RoleContext to retrieve.
   * @return the RoleContext or null if it is not found
   */
  RoleContext getRoleContext(String pName);
  RoleContext getRoleContext(String pName, boolean pLocalized);
  /**
   * Looks a RoleContext up by id. DefaultSandboxImpl scans its cached contexts before trying the
   * engine.
   */
  RoleContext getRoleContext(long pId);
  RoleContext getRoleContext(long pId, boolean pLocalized);
  /**
   * Creates a RoleType with a given name within this ISandbox.
   * @param pName
   * @return RoleType created
   * @todo think about atomic processing (exception)
   */
  RoleType createRoleType(String pName);
  /**
   * Creates a RoleContext with a given name within this ISandbox.
   * @param pName
   * @return RoleContext created
   * @todo not sure if atomicity would be good here too
   */
  RoleContext createRoleContext(String pName);
  /**
   * Creates a PermissionType with a givan name within this ISandbox.
   * @param pName
   * @return PermissionType created
   */
  PermissionType createPermissionType(String pName);
  /**
   * Creates a RoleHolder with a given id within this ISandbox.
   * @param pId
   * @return RoleHolder created
   */
  IRoleHolder createRoleHolder(long pId);
  /**
   * Deletes a PermissionType.
   * @param pName PermissionType to delete
   * @todo Not sure of what is the best approach to cope with this complex hierachical structure
   */
  void deletePermissionType(String pName);
  /**
   * In DefaultSandboxImpl the name-based deletes remove only the cache entry.
   */
  void deleteRoleType(String pName);
  void deleteRoleContext(String pName);
  /**
   * In DefaultSandboxImpl this cascades, also deleting RoleHolders and RoleContexts that depend on
   * the object.
   */
  void deleteObject(Object pObj);
  /**
   * Builds a Role object out of the RoleType identified using the roleType parameter.
   * @param pRoleTypeName RoleType to retrieve the initial definition for this role
   * @return The Role that represents the parameter type
   */
  Role createRole(String pRoleTypeName, RoleContext roleContext, int pOperatorType);
  /**
   * Builds a Permission object out of the PermissionType identified using the permissionType parameter.
   * @param pPermissionType String permissionType to base the permission on.
   * @return The created permission
   */
  Permission createPermission(String pPermissionType);
  
  /**
   * In DefaultSandboxImpl the one-argument form calls this with the value 10.
   */
  Permission createPermission(String pPermissionType, int pValue);
  /**
   * Re-keys a RoleType after its parent changed.
   * @param pOldName String key that was used for this RoleType before the change.
   * @param pType the RoleType to store under its current name
   */
  void changeRoleTypeParent(String pOldName, RoleType pType);
  /**
   * Re-keys a RoleContext after its parent changed.
   * @param pOldName String key that was used for this RoleContext before the change.
   * @param pCntx the RoleContext to store under its current name
   */
  void changeRoleContextParent(String pOldName, RoleContext pCntx);
  /**
   * Supplies the RoleTypes from an external store.
   * @param pRoleTypes map of RoleTypes
   */
  void setRoleTypes(Map pRoleTypes);
  /**
   * Supplies the PermissionTypes from an external store.
   * @param pPermissionTypes map of PermissionTypes
   */
  void setPermissionTypes(Map pPermissionTypes);
  /**
   * Supplies the RoleHolders from an external store.
   * @param pRoleHolders map of RoleHolders
   */
  void setRoleHolders(Map pRoleHolders);
  /**
   * Supplies the RoleContexts from an external store.
   * @param pRoleContexts map of RoleContexts
   */
  void setRoleContexts(Map pRoleContexts);
  /**
   * DefaultSandboxImpl returns its live cache, loading it through the engine first when one is
   * set. GlobalSandbox returns null.
   */
  ICache getRoleTypes();
  ICache getPermissionTypes();
  ICache getRoleHolders();
  ICache getRoleContexts();
  /**
   * true returns the RoleContext cache without consulting the engine.
   */
  ICache getRoleContexts(boolean lLocalized);
  /**
   * Security settings are RoleContexts. DefaultSandboxImpl returns the same cache as
   * getRoleContexts().
   */
  ICache getSecuritySettings();
  /**
   * Performs a deep copy of the directly related and self contained objects into a new ISandbox.
   */
  ISandbox deepClone();
  /**
   * Gets the ISanbox's id
   * @return long Sandbox's Id
   */
  long getId();
  /**
   * Sets the ISandbox's id
   * @param pId sandbox id
   */
  void setId(long pId);
  /**
   * Sets the current persistence engine
   * @param pEngine PersistenceEngine
   */
  void setPersistenceEngine(PersistenceEngine pEngine);
  /**
   * Gets the current persistence engine
   * @return PersistenceEngine
   */
  PersistenceEngine getPersistenceEngine();
  /**
   * Determines if this ISandbox is modifiable.
   * @return boolean true if it is modifiable
   */
  boolean isModifiable();
  /**
   * Sets the modifiable flag of this ISandbox
   * @param pModifiable modifiable flag
   */
  void setModifiable(boolean pModifiable);
  /**
   * Retrieves the RoleType corresponding to pId.
   * @param pId the roleType's id
   * @return the RoleType or null if it was not found
   */
  RoleType getRoleTypeById(long pId);
  /**
   * pLocalized follows the same rule as the name-based lookups.
   */
  RoleType getRoleTypeById(long pId, boolean pLocalized);
  /**
   * Creates a SecuritySetting with a given name within this ISandbox's security system.
   * @param pName
   * @return RoleContext created
   * @todo Really don't know how this will fit with the ISandbox's startegy.
   */
  RoleContext createSecuritySetting(String pName);
  /**
   * Cleares the underling caches on this sandbox.
   */
  void clearCaches();
  /**
   * Removes a RoleType from cache
   * @param pId cache key
   */
  void removeRoleTypeFromCache(Object pId);
  /**
   * Removes a RoleContext from cache
   * @param pId cache key
   */
  void removeRoleContextsFromCache(Object pId);
}
