package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.registration.IRegistration;
import com.renrevik.geneva.cache.cluster.registration.RegistrationFactory;
import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Command for the unregistering of the local server.
 *
 */
public class UnregisterServer extends ServletCacheCommand {

    Category log = Category.getInstance(UnregisterServer.class);
    
    /**
     * Name of the local server.
     */
    String mServerName = null;
    
    /**
     * Address of the local server.
     */
    String mServerAddr = null;
    
    /**
     * Synchronization endpoint URL for the local server.
     */
    String mCacheSyncURL = null;
    
    
    /**
     * @see com.renrevik.command.base.ICommand#init(java.util.Map)
     */
    public void init( Map pParameters ) {
        super.init( pParameters );
        
        try { 
            InetAddress netinfo = InetAddress.getLocalHost();
            mServerName = netinfo.getHostName();
            mServerAddr = netinfo.getHostAddress();
            
            mCacheSyncURL  = (String) pParameters.get( "cachesyncurl" );
        } catch ( Exception e ) { 
            e.printStackTrace();
        }
    }
    
    
    /**
     * Unregisters the local server.
     *
     */
    private void unregisterServer() {
        IRegistration reg = RegistrationFactory.getInstance().getRegistrationHelper();
        reg.removeRegistration(mCacheSyncURL);
    }
    
    
    /**
     * Notifies peers of the local server unregistration.
     *
     * @throws Exception
     */
    public void notifyPeers() throws Exception {
        Map lParameters = new HashMap();
        lParameters.putAll(mParameters);
        lParameters.put("Message", "RefreshServerList");
        lParameters.put("async", "true");
        log.log(Priority.DEBUG, "UnregisterServer: Notify Peers, Set ICacheComm.ASYNC to true");
        ICommand lCommand  = ServletCacheCommand.getCommandObject("SendMessage", lParameters);
        lCommand.execute(null);
    }

    
    /**
     * Refreshes the in memory list of peer servers.
     *
     * @throws Exception
     */
    public void refreshServerList() throws Exception {
        Map lParameters = new HashMap();
        lParameters.putAll(mParameters);
        lParameters.put("cachesyncurl", mCacheSyncURL);

        ICommand lCommand  = ServletCacheCommand.getCommandObject("RefreshServerList", lParameters);
        lCommand.execute(null);
    }

    
    /**
     * @see com.renrevik.command.base.ICommand#execute(java.lang.Object)
     */
    public Object execute( Object args ) throws Exception {
        // if we're clustered, we should have a cachesyncurl. 
        if ( mCacheSyncURL == null ) { 
			log.warn("CacheSyncURL not specified.");
			return null;
		}
        
        unregisterServer();
        
        // repull peer list.
        refreshServerList();
        
        // message peers.
        notifyPeers();
        
        return null;
    }
}
