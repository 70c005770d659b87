package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.util.Map;

/**
 * IPersistBrokers persist IPersistables.  They do the dirty work in the DB access layer.
 *
 */
public interface IPersistBroker
{
	/**
	 * Sets the sandbox the broker works with.
	 * 
	 * @param pSandbox
	 */
	public void setSandbox(ISandbox pSandbox);

	/**
	 * Retrieves all available instances from a persistent store.
	 */
	public void retrieveAll();
	
	/**
	 * Retrieves an object based on its name.
	 * 
	 * @param pKey
	 */
	public IPersistable retrieve(String pKey);
	
	/**
	 * Retrieves an object based on its id.
	 * 
	 * @param pId
	 */
	public IPersistable retrieve(long pId);
	
	/**
	 * Persists the given persistable
	 * 
	 * @param pPersistable
	 * @param pLocks
	 */
	public void persist(IPersistable pPersistable, Map pLocks);
	
	/**
	 * Removes the given persistable from persistence.
	 * 
	 * @param pPersistable
	 * @param pLocks
	 */
	public void delete(IPersistable pPersistable, Map pLocks);
}
