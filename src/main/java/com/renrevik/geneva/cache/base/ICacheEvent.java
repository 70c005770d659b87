package com.renrevik.geneva.cache.base;

/**
* Title:   ICacheEvent
* Description:  interface used for all cache events
*/
public interface ICacheEvent {
	/**
	* Constants for the various types of cache events that can occur
	*/
	public final static int TYPE_ELEMENT_ADDED = 1;
	/**
	 * Type codes returned by getType(); each value is distinct.
	 */
	public final static int TYPE_ELEMENT_REMOVED = 2;
	public final static int TYPE_ELEMENT_INVALIDATED = 3;
	public final static int TYPE_CACHE_CLEARED = 4;

	/**
	* Method to get the source cache where the event was fired
	*/
	ICache getCache();
	/**
	 * The key and element the event concerns.
	 */
	Object getKey();
	Object getElement();

	/**
	* Method to get the description of the cache event
	* This string will include:
	*	cache modified,
	*	type of event modification,
	*	object key, and
	*	object modified
	*/
	String getDescription();

	/**
	* Method to get the type of cache event that occurred
	*/
	int getType();
} // End of ICacheEvent
