package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.cache.cluster.ICacheComm;

/**
 * Adds a new object to the local cache mechanism
 */
public class AddKey extends ServletCacheCommand
{
    public Object execute(Object args) throws Exception
    {
        // get the cached object
        String cacheName = (String) mParameters.get (ICacheComm.CACHENAME);
        String keyName = (String) mParameters.get (ICacheComm.CACHEKEY);
        String value = (String) mParameters.get (ICacheComm.CACHEVALUE);
        ICache cache = CacheFactory.getInstance().getExistingCache (cacheName);
        
        if (cache == null)
            cache = CacheFactory.getInstance().getNewCache (cacheName);
        
        cache.put (null, keyName, value, false);
        
        // TODO - NEED LOGGING MECHANISM NOT DEPENDENT ON BASE PACKAGE
        System.out.println (keyName + "[" + value + "] added to cache " + cacheName);        

        return null;        
    }
}
