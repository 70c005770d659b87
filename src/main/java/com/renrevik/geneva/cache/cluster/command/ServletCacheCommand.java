package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.CacheSyncCommand;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.events.IPeerAddedListener;
import com.renrevik.geneva.cache.cluster.events.IPeerRemovedListener;
import com.renrevik.geneva.cache.cluster.events.PeerAddedEvent;
import com.renrevik.geneva.cache.cluster.events.PeerRemovedEvent;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.event.EventListenerList;

/**
 * Base class for servlet based cache commands.
 * 
 * The static method getCommandObject() creates and initializes command 
 * objects by name.
 * 
 * This class manages the list of peer servers.
 */
public abstract class ServletCacheCommand extends CacheSyncCommand {
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String PRINTWRITER = "printwriter";
    public static final String SERVERLIST = "serverlist";
    public static final String CACHESYNCURL = "cachesyncurl";
    public static final String CACHEDIAGURL = "cachediagurl";

    /**
     * Default packages for the command objects. 
     */
    protected static String[] mCommandPackages =  { 
		"com.renrevik.geneva.cache.cluster.command", 
		"com.renrevik.geneva.cache.diag"
    };

	/**
	 * Event listener repository. 
	 */
	private static EventListenerList listenerList = new EventListenerList();
	
	/**
	 * List of peer servers. 
	 */
	private static List mPeers = new ArrayList();

	/**
	 * Map of peer servers, keyed by ServerID.
	 */
	private static Map mPeerMap = new HashMap();

	/**
	 * Local server.
	 */
	private static ServerInfo mLocalServer = null;
	
	/**
	 * Parameters passed into the servlet from the caller. 
	 */
	Map mParameters = null;
	

    /**
     * Request from servlet. 
     */
	HttpServletRequest  mRequest = null;
	
	/**
	 * Response from servlet. 
	 */
	HttpServletResponse mResponse = null;

	/**
	 * Writer to send data back to the caller. Populated from the parameter map 
	 * with the PRINTWRITER key.
	 * 
	 */
	PrintWriter out = null;

	/**
	 * Returns the current peer list. 
	 * 
	 * @see #setPeerList(List)
	 * @return the current peer list. 
	 */
	public static List getPeerList() {
		return  mPeers;
	}

	/**
	 * Compares incoming peer lists looking for changes. Fires PeerAdded and PeerRemoved
	 * as necessary. 
	 * @param oldPeerList the previous peer list
	 * @param newPeerList the new peer list
	 */
	private static void diffPeerLists (List oldPeerList, List newPeerList) {
	    
	    if (oldPeerList == null) oldPeerList = new ArrayList();
	    if (newPeerList == null) newPeerList = new ArrayList();

	    for (int i = 0; i < oldPeerList.size(); i++) {	        
	        ServerInfo lOldServer = (ServerInfo) oldPeerList.get(i);
	        
	        boolean removed = true;
	        for (int j = 0; j < newPeerList.size(); j ++) {
	            ServerInfo lNewServer = (ServerInfo) newPeerList.get(j);
	            
	            if (lOldServer.getID() == lNewServer.getID()) {
	                removed = false;
	            }	           	            
	        }
	        
	        if (removed) {
	            firePeerRemoved(new PeerRemovedEvent(lOldServer));
	        }
	    }
	    
	    for (int i = 0; i < newPeerList.size(); i++) {	        
	        ServerInfo lNewServer = (ServerInfo) newPeerList.get(i);
	        
	        boolean added = true;
	        for (int j = 0; j < oldPeerList.size(); j ++) {
	            ServerInfo lOldServer = (ServerInfo) oldPeerList.get(j);
	            
	            if (lOldServer.getID() == lNewServer.getID()) {
	                added = false;
	            }	           
	        }
	        
	        if (added) {
	            firePeerAdded(new PeerAddedEvent(lNewServer));
	        }	        
	    }
	}
	
	/**
	 * Updates the current peer list.
	 * 
	 * @param pPeers the new peer list
	 * @see #getPeerList()
	 */
	public static void setPeerList(List pPeers) {	
	    diffPeerLists(mPeers, pPeers);
		
	    mPeers = pPeers;
		mPeerMap = new HashMap ();;
		
		if (mPeers != null) { 
			int size = mPeers.size();
			for (int i = 0; i < size; i++) {
				ServerInfo lServer = (ServerInfo) mPeers.get(i);
				mPeerMap.put (new Long (lServer.getID()), lServer);
			}
		}
	}
	 
	/**
	 * Returns the peer server with the given ID.
	 * 
	 * @param peerID
	 * @return the peer server, or null if not known.
	 */
	public static ServerInfo getPeer (long peerID) {
		return  (ServerInfo) mPeerMap.get (new Long(peerID)); 
	}
	
	/**
	 * Returns the local server.
	 * @return
	 * @see #setLocalServer(ServerInfo)
	 */
	public static ServerInfo getLocalServer ( ) {
		return  mLocalServer; 
	}
	
	
	/**
	 * Updates the local server.
	 * @param pInfo
	 * @see #getLocalServer()
	 */
	public static void setLocalServer (ServerInfo pInfo) {
		mLocalServer = pInfo;
	}
	
	
	/**
	 * Creates a new command object based on the command name. 
	 * <p> 
	 * A variety of packages are available for the commands. The packages
	 * are searched for the command.
	 * The first command found using the command name will be used. 
	 *  
	 * @param pCommandName
	 * @return the new command object if the command name is found, otherwise null.
	 */
	static public ICommand getCommandObject  (String pCommandName, Map pParameters) {
		String lClassName = null;
		ICommand cmd = null;

		for (int i = 0; i < mCommandPackages.length; i++) {
			try {
				lClassName = mCommandPackages[i] + "." +pCommandName; 
				Class cls = Class.forName (lClassName);
				cmd = (ICommand) cls.newInstance();
				cmd.init(pParameters);
				cmd.setName(pCommandName);
				break;
			} catch (Exception e) {
				continue;
			}
		}
		
		return cmd;
	}

	/**
	 * Returns the parameters passed in a servlet request. 
	 * 
	 * @return the parameters passed in a servlet request. 
	 */
	public Map getParameters() {
		return mParameters;
	}

	/**
	 * Returns a specific servlet parameter. 
	 * 
	 * @param pKey key for the parameter to retrieve. 
	 * @return parameter value
	 */
	public Object getParameter(String pKey) {
		return getParameters().get(pKey);
	}


	/**
     * @see com.renrevik.command.base.ICommand#init(java.util.Map)
     */
    public void init(Map pParameters) {
		mParameters = pParameters;
		if (pParameters != null) {
			out = (PrintWriter) pParameters.get ( PRINTWRITER );
		}

		try {
			if (mParameters != null) { 
				mRequest = (HttpServletRequest) mParameters.get(REQUEST);
				if (mRequest != null) {
					Enumeration e = mRequest.getParameterNames();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						mParameters.put(key, mRequest.getParameter(key));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Resets this parent object by loading an empty peer list. 
     * 
     * @see com.renrevik.geneva.cache.cluster.CacheSyncCommand#reset()
     */
    public void reset() {
		setPeerList (new ArrayList ());
    }

	/**
	 * Adds a listener for peer added events.
	 * 
	 * @param listener
	 */
	public static void addPeerAddedListener (IPeerAddedListener listener) {
		listenerList.add(IPeerAddedListener.class, listener);
	}

	
	/**
	 * Removes a listener for peer added events, assuming it has been registered.
	 * 
	 * @param listener
	 */
	public static void removePeerAddedListener (IPeerAddedListener listener) {
		listenerList.remove(IPeerAddedListener.class, listener);
	}

	
	/**
	 * Adds a listener for peer removed events.
	 * 
	 * @param listener
	 */
	public static void addPeerRemovedListener (IPeerRemovedListener listener) {
		listenerList.add(IPeerRemovedListener.class, listener);
	}

	
	/**
	 * Removes a listener for peer removed events, assuming it has been registered.
	 * 
	 * @param listener
	 */
	public static void removePeerRemovedListener (IPeerRemovedListener listener) {
		listenerList.remove(IPeerRemovedListener.class, listener);
	}

	/**
	 * Executes the list of listeners with the event. 
	 * 
	 * @param evt
	 */

	static void firePeerAdded(PeerAddedEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// Each listener occupies two elements - the first is the listener class
		// and the second is the listener instance
		for (int i=0; i<listeners.length; i+=2) {
			if (listeners[i]== IPeerAddedListener.class) {
				((IPeerAddedListener) listeners[i+1])
					.peerAddedEventOccurred(evt);

			}
		}
	}

	static void firePeerRemoved(PeerRemovedEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// Each listener occupies two elements - the first is the listener class
		// and the second is the listener instance
		for (int i=0; i<listeners.length; i+=2) {
			if (listeners[i]== IPeerRemovedListener.class) {
				((IPeerRemovedListener) listeners[i+1])
					.peerRemovedEventOccurred(evt);

			}
		}
	}
}
