package com.renrevik.geneva.cache.base;

import com.renrevik.db.ITransaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 *	Base ICache interface
 *
 *   This is the interface that all the cache interfaces use.
 */
public interface ICache {

	/*
	 *	Constant for the default size of an element; used
	 * 	to determine the element size of elements that do not
	 *	implement ISizedCacheElement
	 */
	public final static int DEFAULT_ELEMENT_SIZE_LIMIT = 0;

	/*
	 *	Get boolean value whether the cache's element is valid or not
	 *
	 * @param pElm the cache element whose valid status is to be checked
	 * @return <code>true</code> if the element is valid; <code>false</code>
     *		   otherwise
	 */
	boolean isValid(Object pElm);

	/*
	 *	Invalidate the element in the cache
	 *
	 * @param pKey the key to the element in the cache
	 * @return <code>true</code> if the element was invalidated successfully;
	 *		   <code>false</code> otherwise
	 */
	boolean invalidate(Object pKey);

	/*
	 *	Invalidate the element in the cache
	 *
	 * @param pKey the key to the element in the cache
	 * @param pFireEvts control firing of CacheEvent
	 * @return <code>true</code> if the element was invalidated successfully;
	 *		   <code>false</code> otherwise
	 */
	boolean invalidate(Object pKey, boolean pFireEvts);

	/*
	 *	Returns a Map containing all the cache's valid elements
	 *
	 * @return Map containing all the cache's valid elements
	 */
	Map getValidElements();

	/*
	 *	Returns a Map containing all the cache's invalid elements
	 *
	 * @return Map containing all the cache's invalid elements
	 */
	Map getInvalidElements();

	/*
	 *	Adds a cache listener to this cache
	 *
	 * @param pListener the ICacheListener to add to this cache
	 * @see #removeCacheListener
	 * @see #getCacheListeners
	 */
	void addCacheListener(ICacheListener pListener);

	/*
	 *	Return an Iterator of the Cache's Listeners
	 *
	 * @return <code>Iterator</code> of the Cache's ICacheListeners
	 */
	Iterator getCacheListeners();

	/*
	 *	Removes a cache listener from this cache
	 *
	 * @param pListener the ICacheListener to remove from this cache
	 * @see #addCacheListener
	 * @see #getCacheListeners
	 */
	void removeCacheListener(ICacheListener pListener);

	/*
	 *	Specifies whether to return elements that are invalid or not
	 *
	 * @param pReturnInvalid a flag indicating whether to return invalid elements
	 * @see #doesReturnInvalidElements
	 */
	void setReturnInvalidElements(boolean pReturnInvalid);

	/*
	 *	Determine whether to return elements that are invalid or not
	 *
	 * @return boolean value indicating whether to return invalid elements
	 * @see #setReturnInvalidElements
	 */
	boolean doesReturnInvalidElements();

	/*
	 *	Set the cache's name
	 *
	 * @param pName cache name to set to
	 * @see #getCacheName
	 */
	void setCacheName(String pName);

	/*
	 *	Get the cache's name
	 *
	 * @return cache name
	 * @see #setCacheName
	 */
	String getCacheName();

	/*
	 *	Retrieves the cache element that is associated with the key in the cache
	 *
	 * @param pKey key of the  mapping to get the cache associated with the key
	 */
	CacheElement getCacheElement(Object pKey);

	/*
	 *	Set whether the cache is enabled
	 *
	 * @param pEnabled specifies whether the cache is enabled
	 * @see #isEnabled
	 */
	void setEnabled(boolean pEnabled);

	/*
	 *	Return whether the cache is enabled
	 *
	 * @return boolean value specifying whether the cache is enabled or not
	 * @see #setEnabled
	 */
	boolean isEnabled();

	/*
	 *	Return this cache's timeout parameter
	 *
	 * @return timeout specified in seconds
	 * @see #setTimeoutSeconds
	 */
	long getTimeoutSeconds();

	/*
	 *	Set this cache's timeout parameter
	 *
	 * @param pSeconds timeout period in seconds
 	 * @see #getTimeoutSeconds
	 */
	void setTimeoutSeconds(long pSeconds);

	/*
	 *	Indicates whether this cache's puts follow a 'replace' or additive
	 *	paradigim.
	 *
	 * @return <code>true</code> if this is additive; <code>false</code>
	 *		    otherwise
	 * @see #setAdditive
	 */
	boolean isAdditive();

	/*
	 *	Set whether this cache is additive
	 *
	 * @param pAdditive boolean value specifying if this cache is additive
	 * @see #isAdditive
	 */
	void setAdditive(boolean pAdditive);

	/*
	 *	Indicates whether this cache's puts follow a 'replace' or always
	 *  additive paradigim.
	 *
	 * @return <code>true</code> if this is always additive; <code>false</code>
	 *		    otherwise
	 * @see #setAlwaysAdditive
	 */
	boolean isAlwaysAdditive();

	/*
	 *	Set whether this cache is always additive
	 *
	 * @param pAlwaysAdditive boolean value specifying if this cache is additive
	 * @see #isAlwaysAdditive
	 */
	void setAlwaysAdditive(boolean pAlwaysAdditive);

	/*
	 *	Remove all the mappings
	 *
	 * @param pFireEvts control firing of cache notification
	 */
	void clear(boolean pFireEvts);

	/*
	 *	Remove all the mappings
	 */
	void clear();

	/*
	 *	Cache size
	 *
	 * @return int cache size
	 */
	int size();


	/*
	 *	Retrieve a Set of all valid keys
	 *
	 * @return Set of keys
	 */
	Set keySet();

	/*
	 *	Does this cache contain the key in the mapping?
	 *  <p>
	 * @param pConn current transaction
	 * @param pKey key is checked
	 */
	boolean containsKey(ITransaction pConn, Object pKey);

	/*
	 *	Put a key and value into the mapping
	 *
	 * @param pConn current transaction object
	 * @param pKey mapping's key
	 * @param pVal mapping's value
	 * @return Object what was first put in the cache
	 */
	Object put(ITransaction pConn, Object pKey, Object pVal);

	/*
	 *	Put a key and value into the mapping
	 *
	 * @param pConn current transaction object
	 * @param pKey mapping's key
	 * @param pVal mapping's value
	 * @return Object what was first put in the cache
	 * @param pFireEvts control firing of cache notification
	 */
	Object put(ITransaction pConn, Object pKey, Object pVal, boolean pFireEvts);

	/*
	 *	Put all of the mappings into the cache
	 *
	 * @param pConn current transaction object
	 * @param pMap mappings to add to the cache
	 * @param pFireEvts control firing of cache notification
	 */
	void putAll(ITransaction pConn, Map pMap, boolean pFireEvts);

	/*
	 *	Put all of the mappings into the cache
	 *
	 * @param pConn current transaction object
	 * @param pMap mappings to add to the cache
	 */
	void putAll(ITransaction pConn, Map pMap);

	/*
	 *	Remove an element from the mapping
	 *
	 * @param pConn current transaction object
	 * @param pKey key to the mapping to be removed
	 * @return Object what was first put in the cache
	 */
	Object remove(ITransaction pConn, Object pKey);

	/*
	 *	Remove an element from the mapping
	 *
	 * @param pConn current transaction object
	 * @param pKey key to the mapping to be removed
	 * @param pFireEvts control firing of cache notification
	 * @return Object what was first put in the cache
	 */
	Object remove(ITransaction pConn, Object pKey, boolean pFireEvts);


	/*
	 *	Set the maximum element size limit
	 *
	 * @param pLimit maximum element size limit
	 * @see #getElementSizeLimit
	 */
	public void setElementSizeLimit(int pLimit);

	/*
	 *	Get the maximum element size limit
	 *
	 * @return maximum element size limit
	 * @see #setElementSizeLimit
	 */
	public int getElementSizeLimit();

	/**
	 * Get object from the cache
	 *
	 * @param pConn connection transaction
	 * @param pKey Key for object to retrieve
	 * @return Object
	 */
	public Object get(ITransaction pConn, Object pKey);

	/**
	 * Remove transient cache correlated with transaction specified.
	 * <p>
	 * @param pConn transaction with transient cache to remove
	 */
	public void removeTransientCache(ITransaction pConn);


	/**
	 * Return Map of transient caches
	 *
	 * @return Map of transient caches
	 */
	public Map getTransientCaches();


	/**
	 * Return Transient cache
	 *
	 * @param pConn transaction whose transient cache is returned
	 */
	public TransientCache getTransientCache(ITransaction pConn);

	/**
	 * These two take no ITransaction, unlike get, put, remove and containsKey above.
	 */
	public Collection values() ;
	public boolean isEmpty();

}
