package com.renrevik.geneva.cache.cluster.command;

import com.quanevik.net.smtp.QueuedSMTPMessage;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.cache.cluster.ICacheComm;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.messaging.CacheMessage;
import com.renrevik.geneva.cache.cluster.messaging.MessageSenderFactory;
import com.renrevik.geneva.cache.cluster.registration.RegistrationFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the server list from the registered servers. Only runs if the server
 * is in the cluster.  If running in non-clustered mode, this only returns the
 * current peer list.
 */
public class RefreshServerList extends ServletCacheCommand
{
    String mServerName = null;
    String mServerAddr = null;
    String mCacheSyncURL = null;
    public static long DEFAULT_MAX_TIMEOUT_SECONDS = 120L;
    public static boolean sFailureSent = false;
    
    public void init (Map pParameters)
    {
        super.init (pParameters);
        try
        {
            InetAddress netinfo = InetAddress.getLocalHost();
            mServerName = netinfo.getHostName();
            mServerAddr = netinfo.getHostAddress();
            mCacheSyncURL = (String) pParameters.get ("cachesyncurl");
        }
        catch (Exception e)
        {
            // TODO - NEED LOGGING MECHANISM NOT DEPENDENT ON BASE PACKAGE
            e.printStackTrace();
        }        
    }    

    /**
     * Based on configuration information, we'll return the maximum number of ms
     * a server is allowed to be inactive in order for us to consider it active.
     */
    public static long getMaxTimeoutSeconds ()
    {
        long lTimeoutMSeconds = 0;    
        Map lParameters = ServletComm.getProperties();
        String secs = (String) lParameters.get ("registrationTimeoutSeconds");
        
        if (secs == null || secs.length() == 0)
            secs = "" + DEFAULT_MAX_TIMEOUT_SECONDS;
        
        try
        {
            lTimeoutMSeconds = Long.parseLong (secs) * 1000;
        }
        catch (Exception e)
        {
            lTimeoutMSeconds = DEFAULT_MAX_TIMEOUT_SECONDS * 1000;
        }
        
        return lTimeoutMSeconds;
    }
    
    /**
     * Retrieves the list of registered servers and updates the local server and peer list.
     * Sends a failure e-mail once if a communication failure is detected.
     */
    public synchronized List refreshPeerList ()
    {
        ServerInfo lLocalServer = null;
        List lPeers = new ArrayList();
        long lTimeoutMSeconds = getMaxTimeoutSeconds();
        List lNewPeerList = RegistrationFactory.getInstance().getRegistrationHelper().getRegisteredServers (lTimeoutMSeconds);    
        boolean lCommunicationFailureDetected = false;
        
        if (lNewPeerList != null)
        {
            for (int i = 0; i < lNewPeerList.size(); i++)
            {
                ServerInfo lInfo = (ServerInfo) lNewPeerList.get(i);
                ServerInfo existingPeer = ServletCacheCommand.getPeer (lInfo.getID());

                if (existingPeer == null)
                {
                    // First time using this instance.
                    existingPeer = new ServerInfo();
                }

                if (lInfo.getCacheSyncURL().equals (mCacheSyncURL))
                {
                    lInfo.setLocalServer (true);
                    lLocalServer = existingPeer;
                }
                else
                {
                    lPeers.add (existingPeer);
                }
                
                existingPeer.updateInfo (lInfo);
                
                long diff = (new Date()).getTime() 
                          - RegistrationFactory.getInstance().getTimeDiff()
                          - existingPeer.getLastActive().getTime();
           
                // Both the diff and the timeout are in ms
                existingPeer.setEnabled (diff < lTimeoutMSeconds);  
                
                if (diff < lTimeoutMSeconds && existingPeer.getLastContactedByDiff() > lTimeoutMSeconds)
                    lCommunicationFailureDetected = true;
            }
        }
        
        ServletCacheCommand.setLocalServer (lLocalServer);
        ServletCacheCommand.setPeerList (lPeers);
        
        if (lCommunicationFailureDetected && !sFailureSent && mParameters.get("email.to") != null)
        {
            QueuedSMTPMessage msg = new QueuedSMTPMessage();
            
            try
            {
                msg.init (new DBconnection("cache.refreshserverlist.sendfailuremessage"));
                msg.addRecipient ((String) mParameters.get("email.to"));
                msg.setSender ((String) mParameters.get("email.from"));
                msg.setSubject ((String) mParameters.get("email.subject"));
                msg.setMessage ((String) mParameters.get("email.message"));                
                msg.setSendDate ("{fn NOW()}");
                if (msg.send())
                    sFailureSent = true;
            }
            catch (Exception e)
            {
                // TODO - NEED LOGGING MECHANISM NOT DEPENDENT ON BASE PACKAGE
                e.printStackTrace();
            }
            finally
            {
                msg.cleanup();
            }
        }
        
        return lPeers;
    }
    
    /**
     * Sends a response to the given server
     */
    public void sendResponse () throws Exception
    {
        String sourceID = (String) mParameters.get (ICacheComm.SOURCE);
        if (sourceID == null)
            return;
        
        long lPeerID = Long.parseLong (sourceID);
        ServerInfo peer = ServletCacheCommand.getPeer (lPeerID);
        Map lParams = new HashMap();
        
        lParams.put (ICacheComm.MESSAGE, "EchoResponse");
        
        MessageSenderFactory.getInstance().sendMessage (peer, new CacheMessage ("EchoResponse", lParams));
    }
    
    /**
     * First we'll refresh our peer list, then we'll respond to the source of this command, and then
     * return our server list back to the requester!
     */
    public Object execute (Object args) throws Exception
    {   
        if (ServletComm.isClustered())
        {
            refreshPeerList();
            sendResponse();
        }
        
        setResult (ServletCacheCommand.getPeerList());
        
        return null;
    }
}
