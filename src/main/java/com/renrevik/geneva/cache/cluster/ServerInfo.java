package com.renrevik.geneva.cache.cluster;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.messaging.CacheMessage;
import com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSenderManager;
import com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSenderThread;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores information about a registered cluster server.
 */
public class ServerInfo
{
    long mID = 0;
    String mServerIP = null;
    String mServerName = null;
    String mCacheSyncURL = "unspecified";
    String mAlias = null;
    Date mLastActive = null;
    Date mFirstActive = null;
    long mLastContactedBy = -1;
    String mLastReceivedMessage = null;
    boolean mLocalServer = false;
    boolean mEnabled = true;
    LinkedList mRcvHistory = new LinkedList();
    
       
    /**
     * Gets the URL used to communicate with this server
     * @return String containing the CacheSyncURL (used for communication)
     */
    public String getCacheSyncURL ()
    {
        return mCacheSyncURL;
    }    
    
    /**
     * Enabled/Disabled
     * @param pEnabled
     */
    public void setEnabled (boolean pEnabled)
    {
        mEnabled = pEnabled;
    }

    /**
     * Is Enabled/Disabled
     * @return boolean true if server is enabled and false if disabled
     */
    public boolean isEnabled ()
    {
        if (isLocalServer())
            return CacheFactory.getInstance().isCachingEnabled();
        
        return mEnabled;
    }
    
    /**
     * Copies the values of the update to this object, so that even though the 
     * server info object remains the same, the information can be properly updated
     * or refreshed.
     * @param pInfo
     */
    public void updateInfo (ServerInfo pInfo)
    {
        setID (pInfo.getID());
        setAlias (pInfo.getAlias());
        setServerIP (pInfo.getServerIP());
        setServerName (pInfo.getServerName());
        setCacheSyncURL (pInfo.getCacheSyncURL());
        setFirstActive (pInfo.getFirstActive());
        setLastActive (pInfo.getLastActive());
        setLocalServer (pInfo.isLocalServer());
    }
    
    /**
     * Gets the date this server instance was first activated
     * @return Date indicating the date/time the cluster registration was first activated
     */
    public Date getFirstActive ()
    {
        return mFirstActive;
    }
    
    /**
     * Gets the ID (generated when first registered to the cluster)
     * @return long containing the ID assigned to this server.
     */
    public long getID ()
    {
        return mID;
    }
    
    /**
     * Gets the time that the cluster registration was last updated
     * @return Date indicating the last time the cluster registration was updated
     */
    public Date getLastActive ()
    {
        return mLastActive;
    }
    
    /**
     * Gets the IP address
     * @return String containing the IPAddress
     */
    public String getServerIP ()
    {
        return mServerIP;
    }    
     
    /**
     * Gets the server name
     * @return String containing the server name
     */
    public String getServerName ()
    {
        return mServerName;
    }
    /**
     * Sets the CacheSyncURL
     * @param cacheSyncURL containing the CacheSyncURL
     */
    public void setCacheSyncURL (String cacheSyncURL)
    {
        mCacheSyncURL = cacheSyncURL;
    }
    
    /**
     * Sets the first activation time
     * @param firstActive indicating the first activation time
     */
    public void setFirstActive (Date firstActive)
    {
        mFirstActive = firstActive;
    }
    
    /**
     * Sets the ID
     */
    public void setID (long iD)
    {
        mID = iD;
    }
    
    /**
     * Sets the last activation time
     * @param lastActive the last time this instance was activated
     */
    public void setLastActive (Date lastActive)
    {
        mLastActive = lastActive;
    }
    
    /**
     * Sets the IP Address
     * @param serverIP containing the IP Address of the server
     */
    public void setServerIP (String serverIP)
    {
        mServerIP = serverIP;
    }
    
    /**
     * Sets the server name
     * @param serverName containing the name of the server
     */
    public void setServerName (String serverName)
    {
        mServerName = serverName;
    }
    
    /**
     * Returns whether or not this is the local server
     * @return boolean true if it is the local server; false if not.
     */
    public boolean isLocalServer ()
    {
        return mLocalServer;
    }
    
    /**
     * Marks the peer as contacted
     */
    public void markContacted (String pMsg, Map pParameters)
    {
        CacheMessage msg = new CacheMessage (pMsg, pParameters);
        msg.setDelivered (true);
        msg.setDeliveryTime (System.currentTimeMillis());
        mRcvHistory.addFirst (msg);
        if (mRcvHistory.size() > 100)
            mRcvHistory.removeLast();
        
        mLastContactedBy = System.currentTimeMillis();
        mLastReceivedMessage = pMsg;
        
        if (!getMessageSenderThread().isActive())
            getMessageSenderThread().resetFailureCount();
    }
    
    /**
     * Gets the last message contacted received by us
     * @return String indicating the last message contact received
     */
    public String getLastReceivedMessage ()
    {
       return mLastReceivedMessage;
    }
    
    /**
     * Gets the Last Contacted by difference in ms (from now; 0 diff
     * indicates now) 
     * @return long containing the difference in ms, or -1 if never contacted
     */
    public long getLastContactedByDiff ()
    {
        if (mLastContactedBy == -1)
          return mLastContactedBy;
      
        return System.currentTimeMillis() - mLastContactedBy;
    }
    
    /**
     * Sets the Local Server flag
     * @param pLocalServer indicating if this is the local server or not
     */
    public void setLocalServer (boolean pLocalServer)
    {
        mLocalServer = pLocalServer;
    }
    
    public String getAlias()
    {
        if (mAlias == null)
            return getCacheSyncURL();
        
        return mAlias;
    }

    public void setAlias(String pAlias)
    {
        mAlias = pAlias;
    }

    /**
     * Gets the Messages Sender thread
     * @return the sender thread for this server's CacheSyncURL
     */
    public HTTPMessageSenderThread getMessageSenderThread ()
    {
        return HTTPMessageSenderManager.getInstance().getThread (getCacheSyncURL());        
    }
    
    public String toString ()
    {
       StringBuffer str = new StringBuffer();
       
       str.append ("Alias = " + getAlias() + "\r\n");
       str.append ("CacheSyncURL = " + getCacheSyncURL() + "\r\n");
       str.append ("ServerName = " + getServerName() + "\r\n");
       str.append ("ServerIP = " + getServerIP() + "\r\n");
       str.append ("LastUpdated = " + getLastActive() + "\r\n");

       if (!isLocalServer())
       {
           Map queues = HTTPMessageSenderManager.getInstance().getQueues();
           Iterator it = queues.keySet().iterator();
           while (it.hasNext())
           {
               String key = (String) it.next();
               if (key.equals (getCacheSyncURL()))
               {
                   HTTPMessageSenderThread sms = (HTTPMessageSenderThread) queues.get (key);
                   if (sms.getLastActiveTime() == -1)
                       str.append ("Never contacted");
                   else
                       str.append ("contacted " + (System.currentTimeMillis() - sms.getLastActiveTime()) + " ms ago\r\n");
               }
           }
       }
       
       return str.toString();
    }

    /**
     * Gets the message history
     * @return the most recently received messages, newest first
     */
    public List getMessageHistory()
    {
        return mRcvHistory;
    }
}
