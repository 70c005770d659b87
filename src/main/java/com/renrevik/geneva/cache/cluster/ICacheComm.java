/*
 * String names shared by cluster cache messaging: parameter-map keys for the message, source
 * server ID, cache name, key, value and async flag, plus message values such as InvalidateCache.
 */
package com.renrevik.geneva.cache.cluster;

/**
 * ICacheCommunication
 */
public interface ICacheComm
{
    // Message Parameters
    public static final String SOURCE = "serverKey";
    public static final String MSGID = "msgid";
    
    // Cache message keys
    public static final String MESSAGE = "Message";
    public static final String CACHENAME = "CName";
    public static final String CACHEKEY = "CKey";
    public static final String CACHEVALUE = "CValue";
    /**
     * EchoRoundtrip stores the string "false" under this key, not a Boolean.
     */
    public static final String ASYNC = "async";
    
    // Cache messages
    public static final String INVALIDATECACHE = "InvalidateCache";
    public static final String INVALIDATEKEY = "InvalidateKey";
    public static final String REMOVEKEY = "RemoveKey";
    public static final String ADDKEY = "AddKey";

}
