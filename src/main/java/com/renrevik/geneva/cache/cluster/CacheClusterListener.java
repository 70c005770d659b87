package com.renrevik.geneva.cache.cluster;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.ICacheEvent;
import com.renrevik.geneva.cache.base.ICacheListener;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for cache events. Changes to the local cache (clear, invalidate, remove) trigger
 * broadcast messages to the other appserver nodes.
 */
public class CacheClusterListener implements ICacheListener
{
    /**
     * Updates the parameters for the command, instantiates the objects, and issues the 
     * execute method.
     */
    public void sendMessage (String pCacheCommand, String pCacheName, String pKeyName, String pValue)
    {
        Map lParameters = new HashMap();
        lParameters.put (ICacheComm.MESSAGE, pCacheCommand);
        lParameters.put (ICacheComm.CACHENAME, pCacheName);
        lParameters.put (ICacheComm.CACHEKEY, pKeyName);
        lParameters.put (ICacheComm.CACHEVALUE, pValue);
        
        ICommand lCommand = ServletCacheCommand.getCommandObject ("SendMessage", lParameters);

        try
        {
            lCommand.execute (null);
        }
        catch (Exception e)
        {
            // TODO - NEED LOGGING MECHANISM NOT DEPENDENT ON BASE PACKAGE
            e.printStackTrace();
        }        
    }
    
    /**
     * Sends a cache clear message
     */
    public void cacheCleared (ICacheEvent pEvent)
    {
        sendMessage (ICacheComm.INVALIDATECACHE, pEvent.getCache().getCacheName(), null, null);
    }

    /**
     * Nothing to do with broadcast for this
     */
    public void elementAdded (ICacheEvent pEvent)
    {
    }

    /**
     * Sends a cache invalidate element message
     */
    public void elementInvalidated (ICacheEvent pEvent)
    {
        sendMessage (ICacheComm.INVALIDATEKEY, pEvent.getCache().getCacheName(), pEvent.getKey().toString(), null); 
    }

    /**
     * Sends a cache remove element message.
     */
    public void elementRemoved (ICacheEvent pEvent)
    {
        sendMessage (ICacheComm.REMOVEKEY, pEvent.getCache().getCacheName(), pEvent.getKey().toString(), null);        
    }
}
