package com.renrevik.geneva.rbac.base.sandbox;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.CacheImpl;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.Permission;
import com.renrevik.geneva.rbac.base.PermissionType;
import com.renrevik.geneva.rbac.base.PersistenceEngine;
import com.renrevik.geneva.rbac.base.Role;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleContextTypes;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.log4j.Category;

import java.util.Iterator;
import java.util.Map;

/**
 * Sandbox backed by four caches: RoleTypes, PermissionTypes and RoleContexts are keyed by name,
 * and RoleHolders by their id boxed as a Long. When a PersistenceEngine is set, a lookup that
 * misses the cache can fall through to it.
 */
public class DefaultSandboxImpl implements ISandbox
{
  /**
   * Each initializer requests a fresh named cache. The four-cache constructors overwrite these
   * fields, so the initial caches then go unused.
   */
  ICache mPermTypes     = CacheFactory.getInstance().getNewCache("rbac.PermissionTypes");
  ICache mRoleTypes     = CacheFactory.getInstance().getNewCache("rbac.RoleTypes");
  ICache mRoleHolders   = CacheFactory.getInstance().getNewCache("rbac.RoleHolders");
  ICache mRoleContexts  = CacheFactory.getInstance().getNewCache("rbac.RoleContexts");  
  PersistenceEngine mPersEng = null;
  long mId = 0;
  
  protected static Category sLog = Category.getInstance(DefaultSandboxImpl.class);
  protected boolean mModifiable = true;
  
  /**
   * The casts require every cache held here, including caches passed to a constructor, to be a
   * CacheImpl. Any other ICache makes construction fail with a ClassCastException.
   */
  private void setAllCachesToAdditive()
  {
    ((CacheImpl)mPermTypes).setAlwaysAdditive(true);
    ((CacheImpl)mRoleTypes).setAlwaysAdditive(true);
    ((CacheImpl)mRoleHolders).setAlwaysAdditive(true);
    ((CacheImpl)mRoleContexts).setAlwaysAdditive(true);
  }
  
  public DefaultSandboxImpl()
  {
    setAllCachesToAdditive();
  }
  
  public DefaultSandboxImpl(PersistenceEngine pEngine)
  {
    mPersEng = pEngine;
    setAllCachesToAdditive();
  }
  
  /**
   * Initialize the DefaultSandboxImpl with external data stores.
   * @param pEngine
   * @param pPermTypes
   * @param pRoleTypes
   * @param pRoleHldrs
   * @param pRoleCntxs
   */
  public DefaultSandboxImpl(PersistenceEngine pEngine, ICache pPermTypes, ICache pRoleTypes, ICache pRoleHldrs, ICache pRoleCntxs)
  {
    this(pPermTypes, pRoleTypes, pRoleHldrs, pRoleCntxs);
    mPersEng = pEngine;
    setAllCachesToAdditive();
  }
  
  /**
   * Initialize the DefaultSandboxImpl with external data stores.
   * @param pPermTypes
   * @param pRoleTypes
   * @param pRoleHldrs
   * @param pRoleCntxs
   */
  public DefaultSandboxImpl(ICache pPermTypes, ICache pRoleTypes, ICache pRoleHldrs, ICache pRoleCntxs)
  {
    mPermTypes = pPermTypes;
    mRoleTypes = pRoleTypes;
    mRoleHolders = pRoleHldrs;
    mRoleContexts = pRoleCntxs;
    setAllCachesToAdditive();
  }
  
  public void initialize(Map pPermTypes, Map pRoleTypes, Map pRoleHolders, Map pRoleContexts)
  {   
    // not yet implemented on base.  For derived classes.
  }
  
  /**
   * The one-argument getters pass pLocalized false, so a cache miss may go on to the persistence
   * engine.
   */
  public synchronized RoleType getRoleType(String pName)
  {
    return getRoleType(pName, false);
  }
  
  public synchronized PermissionType getPermissionType(String pName)
  {
    return getPermissionType(pName, false);
  }
  
  public synchronized IRoleHolder getRoleHolder(long pId)
  {
    return getRoleHolder(pId, false);
  }
  
  public synchronized RoleContext getRoleContext(String pName)
  {
    return getRoleContext(pName, false);
  }
  
  public RoleType createRoleType(String pName)
  {
    RoleType lType = new RoleType(this, pName);
    // The key is the name at the time of storing. If the name later changes, the entry must be
    // re-keyed through changeRoleTypeParent or name lookups will miss it.
    mRoleTypes.put(null, lType.getName(), lType);
    return lType;
  }

  /**
   * Linear scan over a snapshot of the values, because the cache is keyed by name rather than id.
   * The first match wins, and null means no match. The engine is never consulted here.
   */
  private RoleType getRoleTypeByIdLocal(long pId)
  {
    RoleType[] values = (RoleType[])mRoleTypes.values().toArray(new RoleType[0]);
    RoleType lRoleType = null;
    int size = values.length;
    for (int i = 0; i < size; i++) 
    {
      if (values[i].getID() == pId)
      {
        lRoleType = values[i];
      	break;
      }
    }
    return lRoleType;
  }

  public RoleType getRoleTypeById(long pId)
  {
    return getRoleTypeById(pId, false);
  }
    
  /**
   * Same scan over RoleContexts by id. It is local only; getRoleContext(long, boolean) adds the
   * engine fallback.
   */
  private RoleContext getRoleContextById(long pId)
  {
    RoleContext[] values = (RoleContext[])mRoleContexts.values().toArray(new RoleContext[0]);
    RoleContext lRoleContext = null;
    int size = values.length;
    for (int i = 0; i < size; i++) 
    {
      if (values[i].getId() == pId)
      {
        lRoleContext = values[i];
      	break;
      }
    }
    return lRoleContext;
  }
  
  /**
   * pLocalized true limits the search to this sandbox's cache. With false, a miss is retried
   * through the engine when one is set.
   */
  public synchronized RoleType getRoleTypeById(long pId, boolean pLocalized)
  {
    RoleType lRoleType = null;
    lRoleType = getRoleTypeByIdLocal(pId);
    if (!pLocalized)
    {
      if (lRoleType == null && mPersEng != null)
      {
        lRoleType = (RoleType)mPersEng.retrieve(this, RoleType.class, pId);
      }
    }
    return lRoleType;
  }
  /**
   * Creates a RoleContext and adds it to this sandbox's cache.
   */
  public RoleContext createRoleContext(String pName)
  {
    RoleContext lCntx = new RoleContext(this, pName);
    mRoleContexts.put(null, lCntx.getName(), lCntx);
    return lCntx;
  }
  
  public RoleContext createSecuritySetting(String pName)
  {
    RoleContext lCntx = new RoleContext(this, pName);
    // Same as createRoleContext, except the context is tagged with RoleContextType 1 before it is
    // cached.
    lCntx._setRoleContextType(RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING));
    mRoleContexts.put(null, lCntx.getName(), lCntx);
    return lCntx;
  }

  public PermissionType createPermissionType(String pName)
  {
    PermissionType lType = new PermissionType(this, pName);
    mPermTypes.put(null, lType.getName(), lType);
    return lType;
  }

  /**
   * Delete a PermissionType from the cache.
   * @param pName PermissionType name to delete
   */
  public synchronized void deletePermissionType(String pName)
  {    
    mPermTypes.remove(null, pName);
  }

  /**
   * Delete a RoleType from the cache.
   * @param pName Name of the RoleType to delete
   */
  public synchronized void deleteRoleType(String pName)
  {
    mRoleTypes.remove(null, pName);
  }
    
  /**
   * Delete a RoleContext from the cache.
   * @param pName Name of the RoleContext to delete
   */
  public synchronized void deleteRoleContext(String pName)
  {
    mRoleContexts.remove(null, pName, false);
  }
  
  public Role createRole(String pRoleTypeName, RoleContext roleContext, int pOperatorType)
  {
    // roleContext must not be null, since its name is read here. The Role is returned but not
    // stored in any cache.
    return new Role(this, pRoleTypeName, roleContext.getName(), pOperatorType);
  }
  /**
   * Builds a Permission object out of the PermissionType identified using the permissionType parameter,
   * with the default value 10.
   * @param pPermissionType String permissionType to base the permission on.
   * @return The created permission
   */
  public Permission createPermission(String pPermissionType)
  {
    return createPermission(pPermissionType, Permission.VALUE_INHERIT);
  }
  
  public  Permission createPermission(String pPermissionType, int pValue)
  {
    // Permissions are not cached; each call builds a new object.
    return new Permission(this, pPermissionType, pValue);
  }
  // methods not implemented. Only for derived classes that need them
  public void setRoleTypes(Map pRoleTypes)
  {
    // not yet implemented on base.  For derived classes.
  }
  
  public void setPermissionTypes(Map pPermissionTypes)
  {
    // not yet implemented on base.  For derived classes.
  }
  
  public void setRoleHolders(Map pRoleHolders)
  {
    // not yet implemented on base.  For derived classes.
  }
  
  public void setRoleContexts(Map pRoleContexts)
  {
    // not yet implemented on base.  For derived classes.
  }
  
  public synchronized ICache getRoleTypes()
  { 
    // Reloads every RoleType through the engine on each call. getPermissionTypes, by contrast,
    // loads only while its cache is empty. The live cache itself is returned, not a copy.
    if (mPersEng != null)
      mPersEng.retrieveAll(this, RoleType.class);
    return mRoleTypes;
  }
  
  public synchronized ICache getPermissionTypes()
  {
    // Once the cache holds any entry, no further bulk load happens until it is cleared.
    if ((mPersEng != null) && (mPermTypes.size() == 0))
      mPersEng.retrieveAll(this, PermissionType.class);
    return mPermTypes;
  }
  
  public synchronized ICache getRoleHolders()
  {
    if (mPersEng != null)
      mPersEng.retrieveAll(this, RoleHolder.class);
    return mRoleHolders;
  }
  
  public synchronized ICache getRoleContexts()
  {    
    if (mPersEng != null)
      mPersEng.retrieveAll(this, RoleContext.class);
    return mRoleContexts;
  }
  
  /**
   * true returns the cache without any engine reload.
   */
  public ICache getRoleContexts(boolean lLocalized)
  {
    if (lLocalized)
      return mRoleContexts;
    else
      return getRoleContexts();
  }
  // internal convenience methods
  public void changeRoleContextParent(String pOldName, RoleContext pCntx)
  {
    // Remove must come before put. If the old and new names are equal, the reverse order would
    // delete the entry just stored.
    mRoleContexts.remove(null, pOldName);
    mRoleContexts.put(null, pCntx.getName(), pCntx);
  }
  /**
   * Re-keys the RoleType in the cache after its parent changed.
   * @param pOldName String key that was used for this RoleType before the change.  It is removed
   * and the RoleType is stored again under its current name.
   */
  public void changeRoleTypeParent(String pOldName, RoleType pType)
  {
    mRoleTypes.remove(null, pOldName);
    mRoleTypes.put(null, pType.getName(), pType);
  }
  
  public IRoleHolder createRoleHolder(long pId)
  {
    RoleHolder lUser = new RoleHolder(this, pId);
    // The key is a Long. Lookups and removals must box the id the same way, because an Integer or
    // String key would miss.
    mRoleHolders.put(null, new Long(pId), lUser);
    return lUser;
  }
  
  /**
   * The copy is built with the no-argument constructor, so it has its own fresh caches, no
   * PersistenceEngine, id 0 and is modifiable.
   */
  public ISandbox deepClone()
  {
    ISandbox lRet = new DefaultSandboxImpl();
    // permission types is the easy case, its flat
    clonePermissionTypes(lRet);
    // handle the RoleType tree
    cloneRoleTypes(lRet);
    // handle the RoleHolders
    cloneRoleHolders(lRet);
    // handle the RoleContexts
    cloneRoleContexts(lRet);
    // done.
    return lRet;
  }
  
  /**
   * Walks the RoleContexts of this sandbox; nothing is added to the ISandbox.
   * @param pNewSandbox target sandbox
   */
  private void cloneRoleContexts(ISandbox pNewSandbox)
  {
    Iterator lIter = null;
    RoleContext lRoleCntx = null;
    lIter = mRoleContexts.values().iterator();
    while (lIter.hasNext())
    {
      lRoleCntx = (RoleContext)lIter.next();
    }
  }
  
  /**
   * Clones all the RoleHolders into the given ISandbox.
   * @param pNewSandbox where to place the cloned objects
   */
  private void cloneRoleHolders(ISandbox pNewSandbox)
  {
    Iterator lIter = null;
    lIter = mRoleHolders.values().iterator();
    while(lIter.hasNext())
      ((RoleHolder)lIter.next()).clone(pNewSandbox);
  }
  
  /**
   * Clones the root RoleTypes into the given ISandbox.
   * @param pNewSandbox where to place the cloned objects
   */
  private void cloneRoleTypes(ISandbox pNewSandbox)
  {
    // Only root RoleTypes are passed to clone; non-root entries are not cloned directly here.
    Iterator lIter = null;
    RoleType lRoleType = null;
    // handle the RoleType tree
    lIter = mRoleTypes.values().iterator();
    while (lIter.hasNext())
    {
      lRoleType = (RoleType)lIter.next();
      if (lRoleType.isRoot())
        lRoleType.clone(pNewSandbox);
    }
  }
  
  /**
   * Clones all the PermissionType objects into the given ISandbox.
   */
  private void clonePermissionTypes(ISandbox pNewSandbox)
  {
    Iterator lIter = null;
    lIter = mPermTypes.values().iterator();
    while (lIter.hasNext())
      ((PermissionType)lIter.next()).clone(pNewSandbox);
  }
  
  public long getId()
  {
    return mId;
  }
  
  public void setId(long pId)
  {
    mId = pId;
  }
  
  public boolean isModifiable()
  {
    return mModifiable;
  }

  public void setModifiable(boolean pModifiable)
  {
    mModifiable = pModifiable;
  }

  public PersistenceEngine getPersistenceEngine()
  {
    return mPersEng;
  }


  public void setPersistenceEngine(PersistenceEngine pEngine)
  {
    mPersEng = pEngine;
  }
  
  /**
   * Dispatches on the runtime type to the private cascading deletes. A null or unrecognised object
   * is ignored silently.
   */
  public synchronized void deleteObject(Object pObj)
  {
    if (pObj instanceof RoleContext)
      deleteRoleContext((RoleContext)pObj);
    else if (pObj instanceof RoleType)
      deleteRoleType((RoleType)pObj);
    else if (pObj instanceof PermissionType)
      deletePermissionType((PermissionType)pObj);
    else if (pObj instanceof RoleHolder)
      deleteRoleHolder((RoleHolder)pObj);
  }
  
  private void deleteRoleContext(RoleContext pCntx)
  {
    RoleContext lCntxt = null;
    Object[] lKeys = null;
    mRoleContexts.remove(null, pCntx.getName());
    lKeys = mRoleContexts.keySet().toArray();
    for (int i=0; i<lKeys.length; i++)
    {
      lCntxt = (RoleContext)mRoleContexts.get(null, lKeys[i]);
    }
  }
  
  /**
   * A RoleType with an original is removed under the original's name. Every RoleHolder and
   * RoleContext that uses the type is deleted, and then each child is deleted recursively. When an
   * original exists, the same cascade is repeated for it.
   */
  private void deleteRoleType(RoleType pType)
  {
    Iterator lIter = null;
    RoleHolder lHolder = null;
    RoleContext lCntxt = null;
    Object[] lKeys = null;
    if (pType.getOriginal() == null)
      mRoleTypes.remove(null, pType.getName());
    else
      mRoleTypes.remove(null, ((RoleType)pType.getOriginal()).getName());
    
    // make sure that we clean the RoleHolders relations
    lKeys = mRoleHolders.keySet().toArray();
    // Keys are snapshotted into an array so entries can be removed during the loop. A key already
    // removed earlier in the cascade comes back null from get and is skipped.
    for (int i=0; i<lKeys.length; i++)
    {
      lHolder = (RoleHolder)mRoleHolders.get(null, lKeys[i]);
      if ((lHolder != null) && lHolder.hasRoleType(pType.getName()))
        deleteRoleHolder(lHolder);
    }
    
    // make sure that we clean the RoleContext relations
    lKeys = mRoleContexts.keySet().toArray();
    for (int i=0; i<lKeys.length; i++)
    {
      lCntxt = (RoleContext)mRoleContexts.get(null, lKeys[i]);
      if ((lCntxt != null) && lCntxt.hasRoleType(pType))
        deleteRoleContext(lCntxt);
    }
    
    // now do all the deletion stuff for children
    lIter = pType.getChildren().values().iterator();
    while (lIter.hasNext())
      deleteRoleType((RoleType)lIter.next());
    // more children deleting for the reassignments
    if (pType.getOriginal() != null)
    {
      // make sure that we clean the RoleHolders relations
      lKeys = mRoleHolders.keySet().toArray();
      for (int i=0; i<lKeys.length; i++)
      {
        lHolder = (RoleHolder)mRoleHolders.get(null, lKeys[i]);
        if ((lHolder != null) && lHolder.hasRoleType(((RoleType)pType.getOriginal()).getName()))
          deleteRoleHolder(lHolder);
      }

      // make sure that we clean the RoleContext relations
      lKeys = mRoleContexts.keySet().toArray();
      for (int i=0; i<lKeys.length; i++)
      {
        lCntxt = (RoleContext)mRoleContexts.get(null, lKeys[i]);
        if ((lCntxt != null) && lCntxt.hasRoleType((RoleType)pType.getOriginal()))
          deleteRoleContext(lCntxt);
      }
      
      lIter = ((RoleType)pType.getOriginal()).getChildren().values().iterator();
      while (lIter.hasNext())
        deleteRoleType((RoleType)lIter.next());
    }
  }
  
  /**
   * Dependent RoleContexts are deleted before the type itself. A copy is removed under its
   * original's name.
   */
  private void deletePermissionType(PermissionType pType)
  {
    Object[] lKeys = null;
    RoleContext lCntxt = null;
    // make sure that we clean the RoleContext relations
    lKeys = mRoleContexts.keySet().toArray();
    for (int i=0; i<lKeys.length; i++)
    {
      lCntxt = (RoleContext)mRoleContexts.get(null, lKeys[i]);
      if ((lCntxt != null) && lCntxt.hasPermissionType(pType.getName()))
        deleteRoleContext(lCntxt);
    }
    // now take care of our own destruction
    if (pType.getOriginal() == null)
      mPermTypes.remove(null, pType.getName());
    else
      mPermTypes.remove(null, ((PermissionType)pType.getOriginal()).getName());
  }

  private void deleteRoleHolder(RoleHolder pHolder)
  {
    // Boxed as a Long to match the key used by createRoleHolder.
    mRoleHolders.remove(null, new Long(pHolder.getId()));
  }
  /**
   * Retrieves the PermissionType corresponding to pName.
   * @param pName PermissionType to retrieve.
   * @return the PermissionType or null if it is not found
   */
  public synchronized PermissionType getPermissionType(String pName, boolean pLocalized)
  {
    PermissionType lRet = null;
    lRet = (PermissionType)mPermTypes.get(null, pName);
    if (lRet == null && mPersEng != null && !pLocalized)
      lRet = (PermissionType)mPersEng.retrieve(this, PermissionType.class, pName);
    return (PermissionType)mPermTypes.get(null, pName);
  }
  
  /**
   * Retrieves the RoleContext corresponding to pName.
   * @param pName RoleContext to retrieve.
   * @return the RoleContext or null if it is not found
   */
  public synchronized RoleContext getRoleContext(String pName, boolean pLocalized)
  {
    RoleContext lRoleContext = null;
    lRoleContext = (RoleContext)mRoleContexts.get(null, pName);
    if (lRoleContext == null && mPersEng != null && !pLocalized)
    {
      lRoleContext = (RoleContext)mPersEng.retrieve(this, RoleContext.class, pName);
    }
    return lRoleContext;
  }
  
  /**
   * Retrieves the RoleContext corresponding to pId.
   * @param pId the RoleContext's id
   * @return the RoleContext or null if it was not found
   */
  public synchronized RoleContext getRoleContext(long pId)
  {
    return getRoleContext(pId, false);
  }

  /**
   * Retrieves the RoleContext's name corresponding to pId.
   * @param pId the RoleContext's id
   * @return the RoleContext's name or null if it was not found
   */
  public String getRoleContextNameById(long pId)
  {
    // Local scan only; no engine fallback. It returns the name of the first context whose id
    // matches.
    RoleContext[] values = (RoleContext[])mRoleContexts.values().toArray(new RoleContext[0]);
    int size = values.length;
    for (int i = 0; i < size; i++) 
    {
      if (values[i].getId() == pId)
      {
      	return values[i].getName();
      }
    }
    return null;
  }
  
  /**
   * Retrieves the RoleContext corresponding to pId.
   * @param pId the RoleContext's id
   * @return the RoleContext or null if it was not found
   */
  public RoleContext getRoleContext(long pId, boolean pLocalized)
  {
    RoleContext lRoleContext = null;
    lRoleContext = getRoleContextById(pId);
    if (lRoleContext == null && mPersEng != null && !pLocalized)
    {
      lRoleContext = (RoleContext)mPersEng.retrieve(this, RoleContext.class, pId);
    }
    return lRoleContext;
  }
  
  public synchronized IRoleHolder getRoleHolder(long pId, boolean pLocalized)
  {
    IRoleHolder lRoleHolder = null;
    lRoleHolder = (IRoleHolder)mRoleHolders.get(null, new Long(pId));
    if (lRoleHolder == null && mPersEng != null && !pLocalized)
      lRoleHolder = (IRoleHolder)mPersEng.retrieve(this, RoleHolder.class, pId);
    return lRoleHolder;
  }
  
  /**
   * new Long(pId) throws NumberFormatException when pId is null or not a decimal long. The engine
   * receives the String itself.
   */
  public synchronized IRoleHolder getRoleHolder(String pId, boolean pLocalized)
  {
    IRoleHolder lRoleHolder = null;
    lRoleHolder = (IRoleHolder)mRoleHolders.get(null, new Long(pId));
    if (lRoleHolder == null && mPersEng != null && !pLocalized)
      lRoleHolder = (IRoleHolder)mPersEng.retrieve(this, RoleHolder.class, pId);
    return lRoleHolder;
  }
	public synchronized RoleType getRoleType(String pName, boolean pLocalized)
	{
	  RoleType lRoleType = null;
	  lRoleType = (RoleType)mRoleTypes.get(null, pName);
    // As with the other lookups, only a non-localized miss goes to the engine.
    if (!pLocalized)	  
	  {
		  if (lRoleType == null && mPersEng != null)
			lRoleType = (RoleType)mPersEng.retrieve(this, RoleType.class, pName);
	  }
	  return lRoleType;
	}
  
  
	/**
	 * Security settings are RoleContexts, so this returns the same cache as getRoleContexts().
	 */
	public synchronized ICache getSecuritySettings()
	{
	  if ((mPersEng != null))
	    mPersEng.retrieveAll(this, RoleContext.class);
	  return mRoleContexts;
	}

/**
 * Cleares the underlying caches for this sandbox
 */
  public void clearCaches()
  {
    // Only the in-memory caches are emptied. With an engine set, the next getRoleTypes or
    // getPermissionTypes call loads everything again.
    mPermTypes.clear();
    mRoleTypes.clear();
    mRoleHolders.clear(); 
    mRoleContexts.clear();
  }
  /**
   * Removed the roletypes from cache
   */
  public void removeRoleTypeFromCache(Object pId)
  {
    mRoleTypes.remove(null, pId);
  }
  public void removeRoleContextsFromCache(Object pId)
  {
    mRoleContexts.remove(null, pId);
  }
  
}  // End class
