/*
 * Command that clears the local cache named by the CACHENAME parameter, passing false to clear;
 * when no cache of that name exists nothing happens and execute still returns null.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.cache.cluster.ICacheComm;

/**
 * Invalidates an entire cache
 */
public class InvalidateCache extends ServletCacheCommand
{
    public Object execute(Object args) throws Exception
    {
        // get the cached object
        String cacheName = (String) mParameters.get (ICacheComm.CACHENAME);
        ICache cache = CacheFactory.getInstance().getExistingCache (cacheName);
        
        if (cache != null)            
            cache.clear (false);
        
        return null;        
    }
}
