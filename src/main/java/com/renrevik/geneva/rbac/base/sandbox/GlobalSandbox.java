/*
 * Satisfies ISandbox without keeping any data: every lookup, factory, cache accessor and deepClone
 * answers null, every mutator and setter returns without effect, and getId reports 0. Nothing
 * handed to this sandbox can be read back later, so callers must be ready for null from any getter
 * even right after a create call. The three cache eviction methods are the exceptions: they throw
 * UnsupportedOperationException, which tells a caller at once that no cache exists.
 */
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
 * Placeholder implementation of ISandbox.  Most methods do nothing and
 * return default values; the cache maintenance methods throw
 * UnsupportedOperationException.
 */
public class GlobalSandbox implements ISandbox
{
  protected ICache mRoleTypeCache = null;
  protected ICache mPermTypeCache = null;
  protected ICache mRoleHolderCache = null;
  protected ICache mRoleCtxCache = null;
  protected GlobalSandbox mParent = null;
  protected boolean mModifiable = true;
  
  /**
   * Neither overload consults a cache or a persistence engine, so a localized or non-localized
   * lookup gives the same null.
   */
  public RoleType getRoleType(String pName)
  {
    return null;
  }

  public PermissionType getPermissionType(String pName)
  {
    return null;
  }

  public IRoleHolder getRoleHolder(long pId)
  {
    return null;
  }

  public RoleContext getRoleContext(String pName)
  {
    return null;
  }

  /**
   * No RoleType is built and nothing is registered, so a later getRoleType for the same name still
   * returns null.
   */
  public RoleType createRoleType(String pName)
  {
    return null;
  }

  public RoleContext createRoleContext(String pName)
  {
    return null;
  }

  public PermissionType createPermissionType(String pName)
  {
    return null;
  }

  public void deletePermissionType(String pName)
  {
  }

  public void deleteRoleType(String pName)
  {
  }

  public void deleteRoleContext(String pName)
  {
  }

  public Permission createPermission(String pPermissionType)
  {
    return null;
  }

  /**
   * roleContext is never dereferenced here, so a null context is accepted and simply yields a null
   * Role.
   */
  public Role createRole(String pRoleTypeName, RoleContext roleContext, int pOperatorType)
  {
    return null;
  }

  public void initialize(Map pPermTypes, Map pRoleTypes, Map pRoleHolders, Map pRoleContexts)
  {
    // base class does nothing
  }

  public void setPermissionTypes(Map pPermissionTypes)
  {
    // base class does nothing
  }

  public void setRoleContexts(Map pRoleContexts)
  {
    // base class does nothing
  }

  public void setRoleHolders(Map pRoleHolders)
  {
    // base class does nothing
  }

  public void setRoleTypes(Map pRoleTypes)
  {
    // base class does nothing
  }

  public ICache getPermissionTypes()
  {
    return null;
  }
  
  public ICache getRoleContexts()
  {
    return null;
  }
  
  public ICache getRoleHolders()
  {
    return null;
  }
  
  public ICache getRoleTypes()
  {
    return null;
  }

  /**
   * Both createPermission overloads return null, whatever pValue is passed.
   */
  public Permission createPermission(String pPermissionType, int pValue)
  {
    return null;
  }

  public void changeRoleContextParent(String pOldName, RoleContext pCntx)
  {
  }

  public void changeRoleTypeParent(String pOldName, RoleType pType)
  {
  }
  
  public IRoleHolder createRoleHolder(long pId)
  {
    return null;
  }

  /**
   * Produces no copy at all, so code that clones a sandbox and then fills it must check for null
   * first.
   */
  public ISandbox deepClone()
  {
    return null;
  }

  /**
   * Always 0, the same value a fresh DefaultSandboxImpl starts with, so two sandboxes cannot be
   * told apart by id here.
   */
  public long getId()
  {
    return 0;
  }

  public void setId(long pId)
  {
  }

  /**
   * Answers false whatever mModifiable holds or setModifiable was given.
   */
  public boolean isModifiable()
  {
    return false;
  }

  public void setModifiable(boolean pModifiable)
  {
  }

  public RoleType getRoleTypeById(long pId)
  {
    return null;
  }

  /**
   * Declared only on this class, not in ISandbox, and has no effect.
   */
  public void putRoleTypeById(RoleType pRoleType)
  {
  }

  public PersistenceEngine getPersistenceEngine()
  {
    return null;
  }

  /**
   * The engine is discarded, so getPersistenceEngine keeps returning null after this call.
   */
  public void setPersistenceEngine(PersistenceEngine pEngine)
  {
  }

  /**
   * Objects of any type are ignored, with no cascading removal of holders or contexts.
   */
  public void deleteObject(Object pObj)
  {
  }

  public PermissionType getPermissionType(String pName, boolean pLocalized)
  {
    return null;
  }

  public RoleContext getRoleContext(String pName, boolean pLocalized)
  {
    return null;
  }

  public IRoleHolder getRoleHolder(long pId, boolean pLocalized)
  {
    return null;
  }

  public RoleType getRoleType(String pName, boolean pLocalized)
  {
    return null;
  }

  public RoleType getRoleTypeById(long pId, boolean pLocalized)
  {
    return null;
  }

  public RoleContext getRoleContext(long pId)
  {
    return null;
  }

  public RoleContext createSecuritySetting(String pName)
  {
    return null;
  }

  /**
   * The localized flag is ignored; both paths give null.
   */
  public ICache getRoleContexts(boolean lLocalized)
  {
    return null;
  }

  public ICache getSecuritySettings()
  {
    return null;
  }
  
  /**
   * The message is the runtime class name followed by the method name, so a subclass shows its own
   * name.
   */
  public void clearCaches()
  {
    throw new UnsupportedOperationException(getClass().getName()+"::clearCaches()");
  }
  
  public RoleContext getRoleContext(long pId, boolean pLocalized)
  {
    return null;
  }

  public void removeRoleTypeFromCache(Object pId)
  {
    throw new UnsupportedOperationException(getClass().getName()+"::removeRoleTypeFromCache()");
  }

  public void removeRoleContextsFromCache(Object pId)
  {
    throw new UnsupportedOperationException(getClass().getName()+"::removeRoleContextsFromCache()");
  }

}
