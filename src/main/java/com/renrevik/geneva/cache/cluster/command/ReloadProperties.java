/*
 * Loads the cluster settings from the classpath resource /cluster.properties, letting the system
 * property cmee.cachesyncurl override the file's sync URL. It derives the sync and diagnostics
 * URLs from that value and publishes the result through ServletComm. It then picks multi-server or
 * single-server mode. In single-server mode it installs a local ServerInfo and drops the peer
 * list. It then refreshes peer status and returns the name of the command to run next.
 */
package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.log4j.Category;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Command for loading the cluster servlet property file.
 * 
 */
public class ReloadProperties extends ServletCacheCommand {

    /**
     * Logger.
     */
    Category log = Category.getInstance(ReloadProperties.class);
    
	 
	/**
	 * @see com.renrevik.command.base.ICommand#execute(java.lang.Object)
	 */
	public Object execute(Object pArgs) throws Exception {
		Map lProperties = null; 

		try {
            lProperties = new HashMap();
               
            Properties props = new Properties(); 

			// A missing resource is not an error; props simply stays empty.
			URL url = this.getClass().getResource("/cluster.properties");
			if (url != null) {
				InputStream in = url.openStream();
				try {
					props.load(in);
				} finally {
					in.close();
				}
			}

			// if passed in as a system property, use it
			String cachesyncurl = System.getProperty("cmee.cachesyncurl");
            // The system property wins over any value read from the file.
            if (cachesyncurl != null) {
                props.put("cachesyncurl", cachesyncurl);
            }
      
            for (Enumeration en = props.propertyNames(); en.hasMoreElements(); ) {
                String key = (String)en.nextElement();
                lProperties.put(key, props.getProperty(key));
            }
		} catch (IOException ioe) {
		    // If loading fails, nothing has been copied yet, so lProperties stays empty and the
		    // code falls through to single-server mode.
		    ioe.printStackTrace();
		}

		// make sure we've got the right last character 
		String cachesyncurl = (String) lProperties.get("cachesyncurl");
		if (cachesyncurl != null && !cachesyncurl.endsWith("/")) {
			cachesyncurl = cachesyncurl + "/";
		}
		if (cachesyncurl != null) {
			lProperties.put("cachesyncurl", cachesyncurl + "cachesync/");
			lProperties.put("cachediagurl", cachesyncurl + "cachediag/");
		}
		ServletComm.setProperties(lProperties);
		
		// determine the running mode
		if (lProperties.containsKey("cachesyncurl") && 
			lProperties.get("cachesyncurl") != null) {
			
		    String lRunningMode = "running in multi-server mode with sync-url of '" + (String) lProperties.get("cachesyncurl") + "'";    
		    System.out.println(lRunningMode); 
			log.info ( lRunningMode );
			 setResult ( lRunningMode ) ; 
			ServletComm.setClusterEnabled(true);
		} else { 
		    String lRunningMode = "running in single server mode";    
		    System.out.println(lRunningMode); 
			log.info ( lRunningMode );
			setResult ( lRunningMode ) ; 
			ServletComm.setClusterEnabled(false);

			ServerInfo local = new ServerInfo();
			local.setCacheSyncURL("");
			local.setAlias( "local" );
			local.setLocalServer(true);
			local.setFirstActive(new Date());
			local.setLastActive(new Date());
			
			// Passing null to setPeerList is treated as an empty list when diffing, so a removed
			// event fires for each previous peer.
			ServletCacheCommand.setLocalServer(local);
			
			// clear the peer list
			ServletCacheCommand.setPeerList (null);
		}		

		// Flags the next registration as new in the published properties.
		lProperties.put("newRegistration", new Boolean ("true"));
		ServletComm.setProperties(lProperties);
		
		// reflect any server config changes on current peer list
		refreshLocalInfo();
		
		// Returns the command name as a plain string; nothing is executed here.
		return "RegisterServer";
	}

	/**
	 * Updates the status of peer servers. Should be called whenever properties have been reloaded. 
	 */
	 public void refreshLocalInfo() {
	     
	     // allow a failure notice to be sent again
	     RefreshServerList.sFailureSent = false;
	     
	     // Each known peer is marked contacted with a fresh copy of the reloaded properties.
	     List peers = ServletCacheCommand.getPeerList();
		 if (peers != null) { 
		 	for (int i = 0; i < peers.size(); i++) {
				ServerInfo info = ((ServerInfo) peers.get(i));
				info.markContacted("Properties Reloaded", ServletComm.getProperties());
		 	}
		 }
	 }
}
