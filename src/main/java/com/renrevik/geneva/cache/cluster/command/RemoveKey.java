/*
 * Removes one key from a named cache, and only if that cache already exists.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

/**
 * Command for triggering the removal of a cache object.
 * 
 * @see com.renrevik.geneva.cache.base.ICache#remove(String, Object, boolean)
 */
public class RemoveKey extends ServletCacheCommand {
	/**
	 * @see com.renrevik.command.base.ICommand#execute(java.lang.Object)
	 */
	public Object execute(Object args) throws Exception {
		String cacheName = (String) mParameters.get("CName");
		String keyName = (String) mParameters.get("CKey");

		ICache cache = CacheFactory.getInstance().getExistingCache(cacheName);
		if (cache != null) {
			Object keyValue = null;
			try {
				// Numeric keys are matched as Long: "42" gives 42L and "0x1F" gives 31L. "abc"
				// fails to parse and stays a String.
				keyValue = Long.decode(keyName);
			} catch (NumberFormatException nfe) {
				keyValue = keyName;
			}

			cache.remove(null, keyValue, false); 
		}
		
		return null;
	}
}
