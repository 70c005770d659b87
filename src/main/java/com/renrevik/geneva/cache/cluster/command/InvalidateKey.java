/*
 * Command that removes the CACHEKEY entry from the local cache named by CACHENAME, passing false
 * as the last argument to remove. If no cache of that name exists nothing happens, and execute
 * always returns null.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.cache.cluster.ICacheComm;

/**
 * Removes an object from the local cache.
 */
public class InvalidateKey extends ServletCacheCommand
{
    public Object execute(Object args) throws Exception
    {
        // get the cached object
        String cacheName = (String) mParameters.get (ICacheComm.CACHENAME);
        String keyName = (String) mParameters.get (ICacheComm.CACHEKEY);
        ICache cache = CacheFactory.getInstance().getExistingCache (cacheName);
        
        if (cache != null)
            cache.remove (null, keyName, false);
        
        return null;        
    }
}
