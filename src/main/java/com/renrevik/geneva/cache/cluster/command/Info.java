/*
 * Command that writes a plain text report to out: the current date, one line per peer with its
 * server name and cache sync URL, then every parameter this command was given as key=value.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.cluster.ServerInfo;

import java.util.Date;
import java.util.Iterator;

/**
 * Gives information about this server, including the name of the other services
 * known. Requests info about server.
 */
public class Info extends ServletCacheCommand
{
    public Object execute(Object args) throws Exception
    {
        out.println (new Date());
        Iterator it = ServletCacheCommand.getPeerList().iterator();
        while (it.hasNext())
        {
            ServerInfo info = (ServerInfo) it.next();
            out.println ("servername: " + info.getServerName() + " can be contacted at " + info.getCacheSyncURL());
        }
        
        out.println ("Info about this server: ");
        // This section lists mParameters, the command's own inputs, not fields of a ServerInfo.
        it = mParameters.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            out.println (key + "=" + mParameters.get(key));
        }

        return null;        
    }
}
