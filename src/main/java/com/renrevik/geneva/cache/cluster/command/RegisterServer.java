package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.registration.IRegistration;
import com.renrevik.geneva.cache.cluster.registration.RegistrationFactory;
import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Command for the registration of the local server. 
 * <p>
 *  This command will: 
 *  <ol>
 *  <li> get the server name and server IP address of the local server
 *  <li> register the local server through the registration helper
 *  <li> refresh the in memory list of peer servers
 *  <li> update the server interval for the cache factory
 *  <li> notify the peer servers
 *  </ol>
 */
public class RegisterServer extends ServletCacheCommand {

    Category log = Category.getInstance(RegisterServer.class);
    
	/**
	 * The alias, if any, of the local server. 
	 */
	String mAlias = null;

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
	 * Flag indicating that this is a new registration. 
	 */
    boolean mNewRegistration = false;


	/**
     * @see com.renrevik.command.base.ICommand#init(java.util.Map)
     */
    public void init(Map pParameters) {
        super.init(pParameters);

		try {
			InetAddress netinfo = InetAddress.getLocalHost();
			mServerName = netinfo.getHostName();
			mServerAddr = netinfo.getHostAddress();

			mAlias = (String) pParameters.get("alias"); 
			mCacheSyncURL  = (String) pParameters.get("cachesyncurl"); 

			
			Boolean lNewRegistration = (Boolean) pParameters.get("newRegistration");
			if (lNewRegistration != null && lNewRegistration.equals(Boolean.TRUE)) {
				mNewRegistration = true; 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    }


	/**
	 * Registers this cache server with the registration helper. 
	 * All caches are disabled if the registration fails.
	 * 
	 * @return whether the registration succeeded.
	 */
	public boolean registerServer() throws Exception {
		ServerInfo lInfo = new ServerInfo();
		lInfo.setAlias(mAlias);
		lInfo.setCacheSyncURL(mCacheSyncURL);
		lInfo.setServerName(mServerName);
		lInfo.setServerIP(mServerAddr); 

        IRegistration reg = RegistrationFactory.getInstance().getRegistrationHelper();
		boolean serverOk = reg.updateRegistration(lInfo, mNewRegistration); 

        if (!serverOk) {
            // registration failed; disable all caches
            CacheFactory.getInstance().setAllEnabled(false);
        }

        return serverOk;
	}


	/**
	 * Sends processing instructions to peers asynchronously through a SendMessage command.
	 * <ol>
	 *  <li> If newRegistration is set, a RefreshServerList message is sent.
	 *  <li> If newRegistration is not set, an EchoResponse message is sent.
	 * </ol>
	 * 
	 * @param pNewRegistration flag indicating that this is new registration. 
	 */
	public void notifyPeers (boolean pNewRegistration) throws Exception {
		Map lParameters = new HashMap ();
		lParameters.putAll(mParameters);
		if (pNewRegistration) {
			lParameters.put ("Message", "RefreshServerList");
		} else {
			lParameters.put ("Message", "EchoResponse");
		}
		lParameters.put ("async", "true");
		log.log (Priority.DEBUG, "RegisterServer: Notify Peers with New Registration, Set ICacheComm.ASYNC to true");
		ICommand lCommand  = ServletCacheCommand.getCommandObject ("SendMessage", lParameters);
		lCommand.execute (null);
	}

	/**
	 * Refreshes the peer list through a RefreshServerList command.
	 */
	public void refreshServerList () throws Exception {
		Map lParameters = new HashMap ();
		lParameters.putAll(mParameters);
		lParameters.put ("cachesyncurl", mCacheSyncURL);
		
		ICommand lCommand  = ServletCacheCommand.getCommandObject ("RefreshServerList", lParameters);
		lCommand.execute (null);
	}

	/**
	 * @see com.renrevik.command.base.ICommand#execute(java.lang.Object)
	 */
	public Object execute(Object args) throws Exception {

		// if we're clustered, we should have a cachesyncurl. 
		if (mCacheSyncURL != null) {
			boolean serverOk = registerServer();
			
			if (!serverOk) {
				throw new Exception ("Server could not be registered");
			}
		} 

		// repull peer list. 
		refreshServerList();
		
		// update the server interval
		CacheFactory.getInstance().updateServerInterval();

		// message peers.
		notifyPeers(mNewRegistration);
		
		return null;
	}
}
