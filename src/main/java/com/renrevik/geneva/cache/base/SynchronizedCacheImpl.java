package com.renrevik.geneva.cache.base;

import com.renrevik.db.ITransaction;
import com.renrevik.db.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* Synchronized Cache implements a threadsafe version of the cache.
*/

public class SynchronizedCacheImpl extends CacheImpl {

  /**
   * Every method here locks this instance, so all of them exclude one another. Java monitors are
   * reentrant, so a superclass method calling back into these overrides does not block.
   */
  public synchronized void clear(){
    super.clear();
  }

	public synchronized void clear(boolean pFireEvts){
		super.clear(pFireEvts);
	}

  /**
  * Does this cache contain the key in the mapping?
  *
  * @param pKey key is checked
  * @return boolean if contains key
  */
  public synchronized boolean containsKey(Object pKey){
		return super.containsKey(pKey);
  }

  /**
  * Does this cache contain the key in the mapping?
  *	 override for transient caching support
  * <p>
  * @param pConn connect used to determine which transient cache from, if any, is checked
  * @param pKey key is checked
  */
  public synchronized boolean containsKey(ITransaction pConn, Object pKey){
    return super.containsKey(pConn,pKey);
  }

  /**
  * Retrieves the cache element associated with pKey.
  *
  * @param pKey the key of the element to retrieve
  *
  * @return CacheElement object containing the value, status and possibly the
	*				 value's size
  */
  public synchronized CacheElement getCacheElement(Object pKey){
		return super.getCacheElement(pKey);
  }

  /*
  **  Retrieve Map containing the invalid cache elements
  *
  * @return Map containing the invalid elements
  *
  */
  public synchronized Map getInvalidElements(){
    return super.getInvalidElements();
	}

 /**
  *
  * Retrieve Map containing the valid cache elements
  *
  * @return Map containing the valid elements
  *
	*/
  public synchronized Map getValidElements(){
		return super.getValidElements();
	}

  /**
  * Invalidates an element in the cache.
  *
  * @param pKey cache element key
  * @param pFireEvts control firing of cache notification
  *
	* @return if are able to invalidate object
	*/
  public synchronized boolean invalidate(Object pKey, boolean pFireEvts){
    return super.invalidate(pKey, pFireEvts);
  }

	public synchronized boolean invalidate(Object pKey){
		return super.invalidate(pKey);
	}

	/**
	* Is the cache empty?
	* @return boolean if cache has no keys
	*/
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	* Returns a copy of the valid keys
	* @return a Set of keys
	*/
	public synchronized Set keySet() {
		// Copied under the lock so callers can iterate without holding it.
		return new HashSet(super.keySet());
	}

	/**
	* Cache size
	* @return int cache size
	*/
	public synchronized int size() {
		return super.size();
	}

	/**
	* Returns a copy of the values
	* @return a Collection of values
	*/
	public synchronized Collection values() {
		// A list copied under the lock: equal values under different keys are all kept, so
		// values().size() matches size().
		return new ArrayList(super.values());
	}


	/**
  * Get object from the cache
  *
  * @param pConn connection transaction
  * @param pKey Key for object to retrieve
  * @return Object
  */
  public synchronized Object get(ITransaction pConn, Object pKey){
    return super.get( pConn,pKey);
	}

  /**
  * Put a key and value into the mapping
  *
  * @param pConn current transaction object
  * @param pKey mapping's key
  * @param pVal mapping's value
	* @param pFireEvts control firing of cache notification
	*
  * @return Object what was first put in the cache
  */
  public synchronized Object put(ITransaction pConn, Object pKey, Object pVal, boolean pFireEvts){
    return super.put(pConn,pKey,pVal, pFireEvts);
  }

  /**
  * Put a key and value into the mapping
  *
  * @param pConn current transaction object
  * @param pKey mapping's key
  * @param pVal mapping's value
  *
	* @return Object what was first put in the cache
	*/
  public synchronized Object put(ITransaction pConn, Object pKey, Object pVal){
    return super.put(pConn,pKey,pVal);
  }

  /**
  *	Put all of the mappings into the cache
  *
  * @see Transaction
  * @param pConn current transaction object
  * @param pMap mappings to add to the cache
	* @param pFireEvts control firing of cache notification
	*/
  public synchronized void putAll(ITransaction pConn, Map pMap, boolean pFireEvts){
    super.putAll(pConn,pMap, pFireEvts);
  }

  /**
  * Put all of the mappings into the cache
  *
  * @see Transaction
  * @param pConn current transaction object
  * @param pMap mappings to add to the cache
  */
  public synchronized void putAll(ITransaction pConn, Map pMap){
   super.putAll(pConn,pMap);
  }


  /**
  *	Remove an element from the mapping
  *
  * @see Transaction
  * @param pConn current transaction object
  * @param pKey key to the mapping to be removed
	* @param pFireEvts control firing of cache notification
  *
  * @return Object what was first put in the cache
  */
  public synchronized Object remove(ITransaction pConn, Object pKey, boolean pFireEvts){
    return super.remove(pConn,pKey, pFireEvts);
  }

  public synchronized Object remove(ITransaction pConn, Object pKey) {
    return super.remove(pConn, pKey);
  }

  /**
   * Remove transient cache correlated with transaction specified.
   * Synchronized to prevent corruption on clearing event.
   * <p>
   * @param pTransaction transaction with transient cache to remove
   */
   public synchronized void removeTransientCache(Transaction pTransaction) {
      // The cast binds to the superclass's ITransaction overload.
      super.removeTransientCache((ITransaction)pTransaction);
   }

   public synchronized void removeTransientCache(ITransaction pTransaction) {
      super.removeTransientCache(pTransaction);
   }

	/**
	* Return the Set of Entry values.
	* @return Set of KeyEntry values.
	*/
	public synchronized Set entrySet() {
    // Not copied here, unlike keySet() and values(): the superclass already builds the set from a
    // fresh copy of the valid elements, so iterating it outside this lock is safe.
    return super.entrySet();
  }

  /**
    * Return Map of transient caches
    *
    * @return Map of transient caches
    */
   public synchronized Map getTransientCaches() {
      return super.getTransientCaches();
   }
}
