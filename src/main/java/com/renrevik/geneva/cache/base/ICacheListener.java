package com.renrevik.geneva.cache.base;

/*
 *	Interface that defines a cache listener responsible for notification of cache events
 */
public interface ICacheListener {

	/*
	 *	Callback that receives this cache event's callback when an element is added to the cache
	 *
	 * @param pEvent the event that occurred
	 * @see ICacheEvent
	 */
	void elementAdded(ICacheEvent pEvent);

	/*
	 *	Callback that receives this cache event's callback when an element is invalidated in the cache
	 *
	 * @param pEvent the event that occurred
	 * @see ICacheEvent
	 */
	void elementInvalidated(ICacheEvent pEvent);

	/*
	 *	Callback that receives this cache event's callback when an element is removed from the cache
	 *
	 * @param pEvent the event that occurred
	 * @see ICacheEvent
	 */
	void elementRemoved(ICacheEvent pEvent);

	/*
	 *	Callback that receives this cache event's callback when the cache is cleared
	 *
	 * @param pEvent the event that occurred
	 * @see ICacheEvent
	 */
	void cacheCleared(ICacheEvent pEvent);

}
