/*
 * Command that bounces an echo between servers: at depth zero it stores the local alias as its
 * result; above zero it sends a synchronous EchoRoundtrip message carrying depth minus one and its
 * own ID as source. The incoming source ID picks the one peer to message, so each hop replies
 * toward its sender; without a usable ID the one-argument sendMessage is used and the result
 * reports all servers messaged.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.cluster.ICacheComm;
import com.renrevik.geneva.cache.cluster.messaging.CacheMessage;
import com.renrevik.geneva.cache.cluster.messaging.MessageSenderFactory;
import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.util.HashMap;
import java.util.Map;

/**
 * Echo spawns additional echo commands until 
 * the depth reaches 0, at which point the local
 * alias is returned. If a server key was specified,
 * only that server is messaged; otherwise all are.
 */
public class EchoRoundtrip extends ServletCacheCommand
{
    private static Category log = Category.getInstance(EchoRoundtrip.class.getName());

    public void init (Map pParameters)
    {
        super.init (pParameters);
    }
    
    public Object execute(Object pArgs) throws Exception
    {
        int depth = 0;
        
        try
        {
            // A missing or non-numeric depth becomes 0, so such a request just returns the alias
            // without messaging anyone.
            depth = Integer.parseInt ((String) getParameter ("depth"));
        }
        catch (Exception e)
        {
            depth = 0;
        }            
            
        if (depth == 0)
        {
            setResult (ServletCacheCommand.getLocalServer().getAlias());
            return null;
        }
        
        ServletCacheCommand.getPeerList();
        String serverkey = (String) getParameter (ICacheComm.SOURCE);
        long serverLongKey = 0;
        String lRet = "";
        
        try
        {
            // A missing or non-numeric source ID becomes 0, which selects the broadcast branch.
            serverLongKey = Long.parseLong (serverkey);
        }
        catch (Exception e)
        {
            serverLongKey = 0;
        }            
        
        Map lParameters = new HashMap();

        lParameters.put (ICacheComm.MESSAGE, "EchoRoundtrip");
        lParameters.put (ICacheComm.ASYNC, "false");
        log.log (Priority.DEBUG, "EchoRoundtrip: Set ICacheComm.ASYNC to false");
        // For local ID 7 and incoming depth 3 this is serverKey=7&depth=2, so the receiver targets
        // this server and each hop lowers depth by one.
        lParameters.put ("ADDITIONAL_PARAMETERS",
                        ICacheComm.SOURCE + "=" + ServletCacheCommand.getLocalServer().getID()
                       +"&depth=" + (depth - 1));

        if (serverLongKey == 0)
        {   
            // Message all if not specific server requested
            MessageSenderFactory.getInstance().sendMessage (new CacheMessage ("EchoRoundTrip", lParameters));
            lRet += "Message sent to all servers";
        }
        else if (getPeer(serverLongKey) == null)
        {
            // A null here marks an unknown peer ID; the check below turns it into the not-found
            // text.
            lRet = null;
        }
        else
        {
            CacheMessage lMsg = new CacheMessage ("EchoRoundTrip", lParameters);
            MessageSenderFactory.getInstance().sendMessage (getPeer(serverLongKey), lMsg);
            lRet += lMsg.getResult();
        }
        
        if (lRet == null)
        {
            lRet = "Server with id " + serverLongKey +  " not found.";
            setResult (lRet);
            return null;
        }
        
        setResult (lRet);
        return null;        
    }
}
