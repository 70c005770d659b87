/*
 * Command that answers an echo by storing the local server's alias, or its cache sync URL when no
 * alias is set, as its result.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.cluster.ServerInfo;

/**
 * Retrieves server information from local server
 */
public class EchoResponse extends ServletCacheCommand
{
    public Object execute(Object pArgs) throws Exception
    {
        ServerInfo info = ServletCacheCommand.getLocalServer();
        String lRet = "";
        lRet += info.getAlias();
        setResult (lRet);
        return null;        
    }
}
