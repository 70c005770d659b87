package com.renrevik.command.exec;

import java.util.Collections;
import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Size-bounded cache of command results; when full, the first entry
 * in comparator order is evicted.
 */
public class CommandCache extends Hashtable
{
	private int mMaxSize = 5000;
	private SortedMap mLRU = Collections.synchronizedSortedMap(new TreeMap(new AbstractCachedExecCommand.CacheableCommandComparator()));
	private Class mCachedCommmandClass = null;

	CommandCache(Class pCommandClass, int pMaxSize)
	{
		mCachedCommmandClass = pCommandClass;
		mMaxSize = pMaxSize;
	}
	
	public synchronized Object put(Object pKey, Object pValue)
	{
		Object lValue = null;
		Object lOldest = null;

		lValue = super.put(pKey, pValue);
		
		mLRU.put(pKey, pValue);
		
		// Eviction starts once the size goes past mMaxSize; with 1000, the 1001st distinct entry
		// evicts the comparator's first entry.
		if (mLRU.size() > mMaxSize) {
			lOldest = mLRU.firstKey();
			remove(lOldest);
		}
		
		return lValue;
	}

	public synchronized Object get(Object pKey)
	{
		AbstractCachedExecCommand.CacheableCommandWrapper lRet = null;
		
		// first touch the LRU
		((AbstractCachedExecCommand.CacheableCommandWrapper)pKey).setLastAccessedTime(System.currentTimeMillis());
		
		lRet = (AbstractCachedExecCommand.CacheableCommandWrapper)super.get(pKey);

		// Expired or missing entries are removed and reported as null, so the caller reruns the
		// command.
		if (lRet != null && lRet.isValidResult()) {
			return lRet;
		} else {
			remove(pKey);
			// this might not be in the LRU if not there, but it does not
			// matter because the removal will be tolerated
			mLRU.remove(pKey);
			return null;
		}		
	}

	/**
	 * Depends only on the command class name.
	 */
	public int hashCode()
	{
		return mCachedCommmandClass.getName().hashCode();
	}

	public Object remove(Object pKey)
	{
		mLRU.remove(pKey);
		return super.remove(pKey);
	}
}
