package com.renrevik.command.exec;

import java.util.Comparator;
import java.util.Hashtable;

/**
 * This is an abstraction that caches external system calls into a java local VM.
 *
 */
public abstract class AbstractCachedExecCommand extends AbstractExecCommand
{
	/**
	 * Result caches, one per command class, keyed by the command class.
	 */
	private static Hashtable mCaches = new Hashtable();

	/**
	 * Per-class entry limit handed to each new CommandCache.
	 */
	public static final int DEFAULT_CACE_SIZE = 1000;
	public static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * This class is used as wrapper and placed in a cache.  
	 *
	 */
	public static class CacheableCommandWrapper
	{	
		private long mAccessTime = 0;
		private long mCreationTime = 0;
		private long mMaxAge = 0;
		private String mCommandKey = new String();
		private Object mResult = null;


		/**
		 * The key is the line count followed by every command line with each argument length
		 * prefixed, so {"a","bc"} and {"ab","c"} give different keys. The max age and result are
		 * read from the command when the wrapper is built.
		 */
		public CacheableCommandWrapper(String[][] pKey, AbstractCachedExecCommand pResult)
		{
			mAccessTime = System.currentTimeMillis();
			mCreationTime = mAccessTime;
			mMaxAge = pResult.getCommandResultMaxAge();
			mCommandKey = pKey.length + "#";
			for (int i = 0; i < pKey.length; i++) {
				mCommandKey += keyOf(pKey[i]);
			}
			mResult = pResult.getResult();
		}

		public long getLastAccessedTime() {
			return mAccessTime;
		}
		
		public void setLastAccessedTime(long pLastAccessed) {
			mAccessTime = pLastAccessed;
		}
		
		public long getCreationTime() {
			return mCreationTime;
		}
		
		public void setCreationTime(long pTime) {
			mCreationTime = pTime;
		}
		
		/**
		 * Valid while at most mMaxAge ms have passed since creation or the last touch; with a max
		 * age of 5000 and creation at 1000, it stays valid through 6000.
		 */
		public boolean isValidResult() {
			return ((System.currentTimeMillis() - mCreationTime) <= mMaxAge);
		}
		
		public Object getResults() {
			return mResult;
		}
		
		public void setResults(Object pResults) {
			mResult = pResults;
		}
		
		public void touch() {
			mCreationTime = System.currentTimeMillis();
			mAccessTime = mCreationTime;
		}

		public int hashCode() {
			return mCommandKey.hashCode();
		}
		
		/**
		 * Entries match when their command keys are equal.
		 */
		public boolean equals(Object pOther) {
			if (pOther instanceof CacheableCommandWrapper) {
				return mCommandKey.equals(((CacheableCommandWrapper)pOther).mCommandKey);
			}
			return false;
		}
	}
	
	
	/**
	 * Orders cached entries by last access time, placing entries with
	 * expired results before valid ones.
	 *
	 */
	public static class CacheableCommandComparator implements Comparator 
	{
		/**
		 * The earlier access sorts first, unless that entry is still valid and the other has
		 * expired. With equal times a valid entry sorts first, and a tie in validity returns 0,
		 * which a TreeMap treats as one key.
		 */
		public int compare(Object pObj1, Object pObj2) 
		{
			CacheableCommandWrapper lCmd1 = (CacheableCommandWrapper)pObj1;
			CacheableCommandWrapper lCmd2 = (CacheableCommandWrapper)pObj2;

			if (lCmd1.getLastAccessedTime() < lCmd2.getLastAccessedTime()) {
				if (lCmd1.isValidResult() && !lCmd2.isValidResult()) {
					return 1;
				} else {
					return -1;
				}
			} else if (lCmd1.getLastAccessedTime() > lCmd2.getLastAccessedTime()) {
				if (!lCmd1.isValidResult()	 && lCmd2.isValidResult()) {
					return -1;
				} else {
					return 1;
				}
			} else {
				if (lCmd1.isValidResult() && !lCmd2.isValidResult()) {
					return -1;
				} else if (!lCmd1.isValidResult() && lCmd2.isValidResult()) {
					return 1;
				} 
				return 0;
			}
		}
	}
	

	public abstract long getCommandResultMaxAge();

	/**
	 * This method handles the execution of an external command and
	 * looks to the local cache. 
	 * @param pArgs Any input arguments to the command
	 * @return Returns the results of the command (or cached results).
	 */
	public Object execute(Object pArgs, boolean pBlocking)
	{
		Hashtable lCache = null;
		CacheableCommandWrapper lWrapper = null;
		CacheableCommandWrapper lCachedWrapper = null;
		Object lResults = null; 
		String[] lCmdLns = null;
		
		// One cache per concrete class, shared by all its instances and created on first use.
		lCache = (CommandCache)mCaches.get(getClass());
		if (lCache == null) {
		    lCache = createNewCommandCache();
		}		
	
		// constructCommandLines runs here and again inside super.execute, so it must return the
		// same non-null lines both times.
		lWrapper = new CacheableCommandWrapper(constructCommandLines(pArgs), this);
		
		lCachedWrapper = (CacheableCommandWrapper)lCache.get(lWrapper);
		// A hit returns the cached result without starting a process or changing this command's
		// own result.
		if (lCachedWrapper != null) {
			return lCachedWrapper.getResults();
		} else {
			lResults = super.execute(pArgs, pBlocking);
			lWrapper.setResults(lResults);
			// touch restarts the age at completion, so the max age counts from when the run
			// finished.
			lWrapper.touch();
			lCache.put(lWrapper, lWrapper);
		}
		
		return lResults;
	}
	
	public Object testFromFiles(String[] pInputResources, String[] pErrorResources)
	{	
		Hashtable lCache = null;
		CacheableCommandWrapper lCachedWrapper = null;
		CacheableCommandWrapper lWrapper = null;
		Object lResults = null; 
		String[] lCmdLns = null;
		
		lCache = (CommandCache)mCaches.get(getClass());
		if (lCache == null) {
		    lCache = createNewCommandCache();
		}
		
		// Test calls key on constructCommandLines(null) plus the test inputs, so each distinct
		// test input gets its own cached result.
		lWrapper = new CacheableCommandWrapper(constructCommandLines(null), this);
		lWrapper.mCommandKey = "F" + lWrapper.mCommandKey + keyOf(pInputResources) + keyOf(pErrorResources);
		
		lCachedWrapper = (CacheableCommandWrapper)lCache.get(lWrapper);
		if (lCachedWrapper != null) {
			return lCachedWrapper.getResults();
		} else {
			lResults = super.testFromFiles(pInputResources, pErrorResources);
			lWrapper.setResults(lResults);
			lWrapper.touch();
			lCache.put(lWrapper, lWrapper);
		}
		
		return lResults;
	}

	public Object testFromStrings(String[] pTestInputArgs, String[] pTestErrorArgs)
	{
		Hashtable lCache = null;
		CacheableCommandWrapper lWrapper = null;
		CacheableCommandWrapper lCachedWrapper = null;
		Object lResults = null; 
		String[] lCmdLns = null;
		
		lCache = (CommandCache)mCaches.get(getClass());
		if (lCache == null) {
		    lCache = createNewCommandCache();
		}		
	
		lWrapper = new CacheableCommandWrapper(constructCommandLines(null), this);
		lWrapper.mCommandKey = "S" + lWrapper.mCommandKey + keyOf(pTestInputArgs) + keyOf(pTestErrorArgs);
		
		lCachedWrapper = (CacheableCommandWrapper)lCache.get(lWrapper);
		if (lCachedWrapper != null) {
			return lCachedWrapper.getResults();
		} else {
			lResults = super.testFromStrings(pTestInputArgs, pTestErrorArgs);
			lWrapper.setResults(lResults);
			lWrapper.touch();
			lCache.put(lWrapper, lWrapper);
		}
		
		return lResults;
	}


    private static String keyOf(String[] pArgs) {
		if (pArgs == null) {
			return "-";
		}
		String lKey = pArgs.length + ";";
		for (int i = 0; i < pArgs.length; i++) {
			lKey += (pArgs[i] == null) ? "-" : pArgs[i].length() + ":" + pArgs[i];
		}
		return lKey;
	}

    private CommandCache createNewCommandCache() {
	    CommandCache lRet = null;
		lRet = new CommandCache(getClass(), DEFAULT_CACE_SIZE);
		mCaches.put(getClass(), lRet);
		return lRet;
	}	
	
}
