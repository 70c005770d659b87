package com.renrevik.geneva.rbac.base;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.lock.ILock;
import com.renrevik.geneva.rbac.base.lock.ILockBroker;
import com.renrevik.geneva.rbac.base.lock.LockHeldException;
import com.renrevik.geneva.rbac.base.sandbox.DefaultSandboxImpl;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the coordinator of objects into and out of persistent stores
 * and provides functionality to marshal the objects from persist store to
 * memory and back.
 *
 * "rbac.peristbroker.permissiontype", "com.renrevik.geneva.rbac.base.PermissionTypePersistBroker
 * "rbac.peristbroker.roletype", "com.renrevik.geneva.rbac.base.RoleTypePersistBroker
 * "rbac.peristbroker.rolecontext", "com.renrevik.geneva.rbac.base.RoleContextPersistBroker
 * "rbac.peristbroker.roleholder", "com.renrevik.geneva.rbac.base.RoleHolderPersistBroker
 * rbac.lockbroker=com.renrevik.geneva.rbac.base.lock.LockBrokerDefaultImpl
 */

public class PersistenceEngine {
    /**
     * While true, every persist is refused in obtainLocksForPersist with LockHeldException; delete
     * does not check it.
     */
    boolean mSavingAssetBas = false;
    /** Facilitates persisting of <code>PermissionType</code> object to persistent store  */
    public static final String PROP_PERSISTBROKER_PERMISSIONTYPE = "rbac.peristbroker.permissiontype";
    /** Facilitates persisting of <code>RoleType</code> object to persistent store  */
    public static final String PROP_PERSISTBROKER_ROLETYPE = "rbac.peristbroker.roletype";
    /** Facilitates persisting of <code>RoleContext</code> object to persistent store  */
    public static final String PROP_PERSISTBROKER_ROLECONTEXT = "rbac.peristbroker.rolecontext";
    /** Facilitates persisting of <code>RoleHolder</code> object to persistent store  */
    public static final String PROP_PERSISTBROKER_ROLEHOLDER = "rbac.peristbroker.roleholder";

    /**
     * Keyed by class name. Lookups use the runtime class of the persistable, so a subclass with no
     * entry of its own has no broker.
     */
    Map mBrokers = Collections.synchronizedMap(new HashMap());

    /** Manager of changes that need to be made back to the persist store and from persist store */
    ISandbox mSandbox = new DefaultSandboxImpl(this);

	ILockBroker mLockBroker = null;

	/**
	 * Reused for each broker during construction; afterwards it holds the last one created, the
	 * role holder broker.
	 */
	IPersistBroker lPersistBroker = null;

    /**
     * Default Constructor for a PersistenceEngine accepting an ISandbox.
     * @param pSandbox Sandbox responsible for working with this PersistenceEngine.
     */
    public PersistenceEngine(ISandbox pSandbox) {
        // Replaces the sandbox made by the field initializer, which has already run by the time
        // this line executes.
        mSandbox = pSandbox;
        try {
	        // Each broker class can be overridden by a system property and must offer a no-arg
	        // constructor reachable from this package.
	        String lBrokerClassName = System.getProperty(
	            PROP_PERSISTBROKER_PERMISSIONTYPE, "com.renrevik.geneva.rbac.base.PermissionTypePersistBroker");
	        lPersistBroker = (IPersistBroker)Class.forName(lBrokerClassName).newInstance();
	        lPersistBroker.setSandbox(mSandbox);
	        mBrokers.put(PermissionType.class.getName(), lPersistBroker);        
        
	        lBrokerClassName = System.getProperty(
		            PROP_PERSISTBROKER_ROLETYPE, "com.renrevik.geneva.rbac.base.RoleTypePersistBroker");
            lPersistBroker = (IPersistBroker)Class.forName(lBrokerClassName).newInstance();
            lPersistBroker.setSandbox(mSandbox);
            mBrokers.put(RoleType.class.getName(), lPersistBroker);
            
	        lBrokerClassName = System.getProperty(
		             PROP_PERSISTBROKER_ROLECONTEXT, "com.renrevik.geneva.rbac.base.RoleContextPersistBroker");
            lPersistBroker = (IPersistBroker)Class.forName(lBrokerClassName).newInstance();
            lPersistBroker.setSandbox(mSandbox);
            mBrokers.put(RoleContext.class.getName(), lPersistBroker);
            
	        lBrokerClassName = System.getProperty(
		            PROP_PERSISTBROKER_ROLEHOLDER, "com.renrevik.geneva.rbac.base.RoleHolderPersistBroker");
            lPersistBroker = (IPersistBroker)Class.forName(lBrokerClassName).newInstance();
            lPersistBroker.setSandbox(mSandbox);
            mBrokers.put(RoleHolder.class.getName(), lPersistBroker);
			
			// Unlike the brokers above, the lock broker class comes from SettingsBroker, not from
			// system properties.
			lBrokerClassName = SettingsBroker
				.getInstance()
				.getStringSetting("rbac.lockbroker", "com.renrevik.geneva.rbac.base.lock.LockBrokerDefaultImpl");
            mLockBroker = (ILockBroker)Class.forName(lBrokerClassName).newInstance();
        } catch (Exception e) {
        	// Any failure (bad class name, failed cast, instantiation error) aborts construction.
        	// Only the message of the cause is kept.
        	throw new LoggableException("PersistenceEngine::PersistenceEngine" + "(ISandbox) [" + e.getMessage() + "]");
        }
    }

	/** Does a retrieval of all persistable objects from persistent stores into the memory cache
	 * of this Sandbox.
	 */
    public void retrieveAll() {
    	((IPersistBroker)mBrokers.get(PermissionType.class.getName())).retrieveAll();
    	((IPersistBroker)mBrokers.get(RoleType.class.getName())).retrieveAll();
    	((IPersistBroker)mBrokers.get(RoleHolder.class.getName())).retrieveAll();
    	((IPersistBroker)mBrokers.get(RoleContext.class.getName())).retrieveAll();
    }

	/** Reads the role types of the modified sandbox; nothing is persisted.
	 */
    public void persist(ISandbox pSandboxModifed, ISandbox pSandboxOriginal) {
		pSandboxModifed.getRoleTypes();  
    }
    
    /**
     * Retrieves all role contexts into the sandbox.
     * @return the sandbox of this engine
     */
    public ISandbox retrieve() {
    	((IPersistBroker)mBrokers.get(RoleContext.class.getName())).retrieveAll();
    	
    	return mSandbox;
    }

	/** Remove an instance of IPersistable from the repository and invalidate in memory
	 *  representation
	 * @param pSandbox the sandbox holding the in memory representation
	 * @param pPersistable the instance of IPersistable to remove from the repository and 
	 *  invalidate in memory representation
	 * @throws LoggableException
	 */
	public void delete(ISandbox pSandbox, IPersistable pPersistable) {
		// get the necessary locks
		List lLocks = null;
		IPersistBroker lPersistBroker = null;
		Map lLockMap = new HashMap();
		Iterator lIter = null;
		ILock lLock = null;
		LoggableException lLoggableException = null;
		
		// A null persistable is a no-op: no broker lookup and no locks taken.
		if (pPersistable == null)
			return;
			
		try
		{
			// obtain pers broker
			lPersistBroker = obtainPersistenceBroker(pPersistable);
			
			if (lPersistBroker == null)
				throw new LoggableException("No persistence broker associated with class: '"
					+ pPersistable.getClass().getName() + "'");
			
			// get locks that are needed to delete
			lLocks = obtainLocksForDelete(pSandbox, pPersistable);
			// create the map
			lIter = lLocks.iterator();
			while (lIter.hasNext())
			{
				lLock = (ILock) lIter.next();
				// Brokers find their lock through hasLock using this map. If the same object is
				// locked twice, only the later lock stays in the map, but the list still releases
				// both.
				lLockMap.put(lLock.getLockedObject(), lLock);
			}
			
			// delete
			lPersistBroker.delete(pPersistable, lLockMap);
			
			// After the rows are removed, every locked object is evicted from the sandbox cache.
			invalidateObjects(pSandbox, pPersistable, lLocks);
	
		} catch(Exception e)
		{
			// Any failure, even a LoggableException, is wrapped again and logged before being
			// rethrown. The finally block then frees whatever locks were obtained.
			lLoggableException = new LoggableException(e);
			lLoggableException.log();
			throw lLoggableException;
		}
		finally
		{
			// release all locks
			if (lLocks != null)
				releaseLocks(lLocks);
		}

	}
	

	/** Persists an instance of IPersistable to the repository.
	 * @param pSandbox The sandbox to persist to.
	 * @param pPersistable the instance of IPersistable to save to the repository
	 * @throws LoggableException if an error occurs during the persist processing
	 */
	public boolean persist(ISandbox pSandbox, IPersistable pPersistable) {
		return persist(pSandbox, pPersistable, true);
	}	

	/** Persists an instance of IPersistable to the repository.
	 * @param pSandbox The sandbox to persist to.  
	 * @param pPersistable The instance of IPersistable to save to the repository/
	 * @param pInvalidate Whether to invalidate the given persistable
	 * 
	 * @throws LoggableException if an error occurs during the persist processing
	 * @throws NotCloneException if the supplied object is not a clone
	 */
	public boolean persist(ISandbox pSandbox, IPersistable pPersistable, boolean pInvalidate) {
		// Only clones may be persisted; this check runs before any broker lookup or lock.
		if( pPersistable.isClone() == false)
		{
			throw new NotCloneException();
		}
		
		// get the necessary locks
		List lLocks = null;
		IPersistBroker lPersistBroker = null;
		Map lLockMap = new HashMap();
		Iterator lIter = null;
		ILock lLock = null;
		LoggableException lLoggableException = null;
		
		try
		{
			// obtain pers broker
			lPersistBroker = obtainPersistenceBroker(pPersistable);
			
			if (lPersistBroker == null)
				throw new LoggableException("No persistence broker associated with class: '"
					+ pPersistable.getClass().getName() + "'");
			
			// get locks that are needed to persist
			lLocks = obtainLocksForPersist(pSandbox, pPersistable);
			// create the map
			lIter = lLocks.iterator();
			while (lIter.hasNext())
			{
				lLock = (ILock) lIter.next();
				lLockMap.put(lLock.getLockedObject(), lLock);
			}
			// persist
			lPersistBroker.persist(pPersistable, lLockMap);
			
			// With pInvalidate false, the locked objects stay cached in the sandbox after the
			// save.
			if(pInvalidate)
			{
				invalidateObjects(pSandbox, pPersistable, lLocks);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
			lLoggableException = new LoggableException(e);
			lLoggableException.log();
			throw lLoggableException;
		}
		finally
		{
			// release all locks
			if (lLocks != null)
				releaseLocks(lLocks);
		}

		// Always true; failure is reported only by the exception.
		return true;
	}

	/**
	 * Obtains the locks needed to persist the given persistable.
	 */
	protected List obtainLocksForPersist(ISandbox pSandbox, IPersistable pPersistable) {
		// Checked before any lock is requested, so no locks need releasing when this throws.
		if(mSavingAssetBas)
		{
			throw new LockHeldException("The lock for the asset bas is unavailable");
		}
		
		List lList = new LinkedList();
		List lLocks = null;
		IPersistable lPersistable = null;
		// add the persistable to the list (modified persistable)
		if (!lList.contains(pPersistable))
			lList.add(pPersistable);
			
		// add all committable parents to the list	
		lPersistable = pPersistable.getCommittableParent();
		while (lPersistable != null)
		{
			if (!lList.contains(lPersistable))
				lList.add(lPersistable);
			lPersistable = lPersistable.getCommittableParent();
		}
		
		// add the original persistable to the list
		lPersistable = (IPersistable) pPersistable.getOriginal();
		// The original is locked along with the clone and its parents, and is later evicted too.
		if (!lList.contains(lPersistable))
			lList.add(lPersistable);
			
		// get the locks
		lLocks = mLockBroker.getLocks(lList);
		
		return lLocks;
	}
	
	/**
	 * Obtains the locks needed to delete the given persistable.
	 */
	protected List obtainLocksForDelete(ISandbox pSandbox, IPersistable pPersistable) {

		List lList = new LinkedList();
		List lLocks = null;
		// A delete locks only the object itself; its committable parents and original are not
		// included.
		determineLocksForDeletion(pSandbox, pPersistable, lList);
		lLocks = mLockBroker.getLocks(lList);
			
		return lLocks;
	}
	
	/**
	 * Assists <code>obtainLocksForDelete</code>.
	 */
	private void determineLocksForDeletion(ISandbox pSandbox, IPersistable pPersistable, List pList) {
		
		// add the persistable to the list (original persistable)
		pList.add(pPersistable);
	}

	/**
	 * Releases the given locks.
	 */
	protected void releaseLocks(List pLocks) {
		mLockBroker.releaseLocks(pLocks);	
	}

	/** Retrieve the specific instance of IPersistable for the given class name and unique 
	 * identifier.  This method will determine via the given class name and identifier which 
	 * specific instance of IPersistable needs to be retrieved.  This method is usually called
	 * from delivery layers to retrieve individual instances of IPersistable from the
	 * persistent repository.
	 * @return IPersistable from the repository.
	 * @throws LoggableException if an error occurs during the retrieve processing
	 */
    public IPersistable retrieve(ISandbox pSandbox, Class pClass, String pIdentifier) {
        IPersistable lPersistable = null;
        // The exact class name must have a registered broker; an unknown class makes the next line
        // throw NullPointerException.
        IPersistBroker lPersistBroker = (IPersistBroker)mBrokers.get(pClass.getName());
        lPersistable = lPersistBroker.retrieve(pIdentifier);
        return lPersistable;	
    }


	/** Retrieve the specific instance of IPersistable for the given class name and unique 
	 * identifier.  This method will determine via the given class name and identifier which 
	 * specific instance of IPersistable needs to be retrieved.  This method is usually called
	 * from delivery layers to retrieve individual instances of IPersistable from the
	 * persistent repository.
	 * @return IPersistable from the repository.
	 * @throws LoggableException if an error occurs during the retrieve processing
	 */
    public IPersistable retrieve(ISandbox pSandbox, Class pClass, long pIdentifier) {
        IPersistable lPersistable = null;
        IPersistBroker lPersistBroker = (IPersistBroker)mBrokers.get(pClass.getName());
        lPersistable = lPersistBroker.retrieve(pIdentifier);
        return lPersistable;	
    }

	/**
	 * Retrieve all instances of IPersistable for the given class name into the sandbox.
	 * This method will determine via the given class name which persistence broker
	 * performs the retrieval.
	 * @throws LoggableException if an error occurs during the retrieve processing
	 */
	public void retrieveAll(ISandbox pSandbox, String pClassName) {
		IPersistBroker lPersistBroker = (IPersistBroker)mBrokers.get(pClassName);
        lPersistBroker.retrieveAll();
	}    

	/**
	 * Retrieve all instances of IPersistable for the given class into the sandbox.
	 * This method will determine via the given class which persistence broker
	 * performs the retrieval.
	 * @throws LoggableException if an error occurs during the retrieve processing
	 */
	public void retrieveAll(ISandbox pSandbox, Class pClass) {
		retrieveAll(pSandbox, pClass.getName());
	}    

	/**
	 * Invalidates the objects within the list.  Removes (and causes eventual GC of) 
	 * them from the caches.
	 */
	private void invalidateObjects(ISandbox pSandbox, IPersistable pPersistable, List pLockList) {
		Iterator lIter = null;
		ILock lLock = null;
			
		lIter = pLockList.iterator();
		while (lIter.hasNext())
		{
			lLock = (ILock) lIter.next();
			// Eviction covers every locked object (the persistable, its parents and its original),
			// not just pPersistable.
			pSandbox.deleteObject( lLock.getLockedObject() );
		}
	}
	
	/**
	 * Obtains the persistence broker associated with the persistable.
	 */
	private IPersistBroker obtainPersistenceBroker(IPersistable pPersistable) {
		
		return (IPersistBroker) mBrokers.get(pPersistable.getClass().getName());
	}
    
    public ILockBroker getLockBroker()
    {
    	return mLockBroker;
    }

}
