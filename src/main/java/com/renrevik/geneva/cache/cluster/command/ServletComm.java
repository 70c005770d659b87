package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.log4j.Category;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Comm object for receiving commands from remote servers running the cache.
 * The commands must inherit from {@link ServletCacheCommand}.
 * <p> The basic flow of the service() method consists of pulling the message name, determining 
 * if it is a request for the diagnostics page, and otherwise executing the command specified.
 * </p>
 * <p> This servlet will receive commands through the following URL: <br>
 * <code>CacheSyncURL</code>/<code>Command</code>?serverKey=<code>ServerID</code> <br>
 * &<i>CommandSpecificParameters</i> <br>
 * or through the following URL: <br>
 * <code>CacheSyncURL</code>?msg=<code>Command</code> <br>
 * &serverKey=<code>ServerID</code> <br>
 * &<i>CommandSpecificParameters</i> <br>
 * </p>
 * <dl>
 * <dt>CacheSyncURL</dt>
 * <dd>URL mapped to this servlet.</dd>
 * <dt>Command</dt>
 * <dd>the name of the command to be executed by the receiving server.</dd>
 * <dt>ServerID</dt>
 * <dd>the ID of the sending server.</dd>
 * <dt>CommandSpecificParameters</dt>
 * <dd> the parameters required by the specific command being sent.</dd>
 * </dl>
 * 
 * @see ServletCacheCommand
 * @see ServerInfo
 * @see RegistrationThread
 * @see com.renrevik.geneva.cache.cluster.messaging.MessageSenderFactory
 */
public class ServletComm extends HttpServlet {
	private static final long serialVersionUID = -8892893442051653694L;

	/**
	 * Logger.
	 */
    Category log = Category.getInstance(ServletComm.class);

	/** 
	 * Flag indicating the system is in a cluster. 
	 */ 
	protected static boolean clusterEnabled = false;

	/** 
	 * Map of the servlet parameter properties, loaded on first use.
	 */
	static Map fileProperties = null;

	/**
	 * Sets the hashmap of servlet properties. 
	 * 
	 * @param pProps
	 */
	public static void setProperties(Map pProps) {
		fileProperties = pProps; 
	}

	/**
	 * Gets the hashmap of servlet properties. 
	 * 
	 * @return
	 * @see #setProperties(Map)
	 * @see #service(HttpServletRequest, HttpServletResponse)
	 */
	public static Map getProperties() {
	    if (fileProperties == null) {
	        try {
	         ICommand cmd = ServletCacheCommand.getCommandObject("ReloadProperties", null);
	          cmd.execute(null);
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	    }
	    
	    // make a copy of the fileProps so people can not mess w/ 'em.
	    return fileProperties == null ? new HashMap() : new HashMap(fileProperties);
	}
	
	
	
	/**
	 * Sets the cluster enablement flag. 
	 * 
	 * @param pVal
	 * @see #isClustered()
	 */
	public static void setClusterEnabled(boolean pVal) {
		clusterEnabled = pVal;
	}
	
	/**
	 * Returns whether the system is running in a cluster. 
	 * 
	 * @return 
	 */
	public static boolean isClustered() {
		return clusterEnabled;
	}
	
	/** 
	 * Servlet initialization method.
	 */
	public void init() {
		startRegistrationThread();
	}

	/**
	 * Starts RegistrationThread and waits for the first registration to complete. 
	 * @see RegistrationThread
	 */
	public void startRegistrationThread() {
		//start a thread to periodically call the register service
		Map lParameters = getProperties();
		Thread registrationThread = new RegistrationThread(lParameters);
		registrationThread.setName("LocalClusterRegistration");
		registrationThread.start();

		// wait until the first registration has completed
		while (RegistrationThread.getNumRegistrations () == 0) {
			try {
				Thread.sleep (200);
			} catch (Exception e) {}
		}
	}

	/**
	 * Parses the URL and returns the command to be executed. 
	 * 
	 * @param pRequest
	 * @return the name of the command to be executed by the servlet. 
	 */
	public String getMessageName (HttpServletRequest pRequest) {
		String lMsg = "";
    
		String lPath = pRequest.getPathInfo();
		
		try { 
			if (lPath != null && lPath.length() > 0) { 
				if (lPath.startsWith("/")) {
					lMsg = lPath.substring(1);
				} 
			} else {
				lMsg = (String) pRequest.getAttribute( "msg" ); 
				if (lMsg == null || lMsg.length() == 0) {
					lMsg = pRequest.getParameter ("msg");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lMsg; 
	}

	/**
	 * Executes the parent 'service' operation for servlets. 
	 * The name of the message to be implemented is parsed out of the URL.
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 * @see #getProperties()
	 * @see ServerInfo
	 */
	public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException   {

  	  	pResponse.setContentType("text/html; charset=UTF-8");
  	  
		String lMsg = getMessageName(pRequest); 
		
	 	PrintWriter lOut =  pResponse.getWriter();

		Map lParameters = getProperties();
		
		lParameters.put(ServletCacheCommand.REQUEST, pRequest); 
		lParameters.put(ServletCacheCommand.RESPONSE, pResponse); 

        // redirect to the diagnostics page. 
        if ("Diag".equals(lMsg)) {
            pResponse.sendRedirect((String) lParameters.get( ServletCacheCommand.CACHEDIAGURL ));
        } else {
    		handleMessage(lMsg, lOut, lParameters);
    		lOut.flush(); 
    		lOut.close(); 
        }

		return; 
	}

	/**
	 * 
	 * Executes the cache message received. 
	 * The source server is marked as contacted if it is known, then the command 
	 * named by the message is instantiated and executed. 
	 * If no command is found, an invalid command notice is written. 
	 * If the command fails, the CommandError command is executed with the exception 
	 * in the parameters. 
	 * 
	 * @param lMsg
	 * @param lOut
	 * @param lParameters
	 */
	void handleMessage(String lMsg, PrintWriter lOut, Map lParameters) {
		lParameters.put(ServletCacheCommand.PRINTWRITER, lOut);

		// set the source server.
		try {
			HttpServletRequest request = (HttpServletRequest)lParameters.get(ServletCacheCommand.REQUEST);
            
			String sourceStr = request.getParameter ( "serverKey" );
			long source = Long.parseLong(sourceStr);
			
			ServerInfo lRemoteServer = ServletCacheCommand.getPeer(source);
			
			if (lRemoteServer == null) {
				lOut.println("sourceServer not loaded");
			} else {
				lRemoteServer.markContacted (lMsg, lParameters); 
				lOut.println("sourceServer=" + lRemoteServer.getAlias());
			}
		} catch ( Exception e ) { 
			lOut.println("sourceServer=unspecified");
		}
		
		lOut.println("localServer=" + ServletCacheCommand.getLocalServer().getAlias());

        try {
            ICommand lCommand = ServletCacheCommand.getCommandObject(lMsg, lParameters);
    		if (lCommand == null) { 
    		    lOut.println("Invalid Command: " + escapeHtml(lMsg));
    		} else {
    		    lOut.println("command=" + lCommand.getName());
    			lCommand.execute(lParameters);
    			log.debug(lCommand.getClass().getName() + " executed.");
    		}
        } catch (Exception e ) { 
            log.warn(e); 
            lParameters.put("exception", e); 
            ICommand lCommand = ServletCacheCommand.getCommandObject("CommandError", lParameters); 
            try { 
                lCommand.execute(lParameters);
            } catch (Exception ee) { 
                ee.printStackTrace();
            }

            lOut.println("error=" + e.getMessage());
        }
	}

	/**
	 * Escapes HTML special characters in the given text.
	 */
	private static String escapeHtml(String pText) {
		if (pText == null) {
			return null;
		}
		StringBuffer lBuf = new StringBuffer(pText.length());
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
				case '<': lBuf.append("&lt;"); break;
				case '>': lBuf.append("&gt;"); break;
				case '&': lBuf.append("&amp;"); break;
				case '"': lBuf.append("&quot;"); break;
				case '\'': lBuf.append("&#39;"); break;
				default: lBuf.append(c);
			}
		}
		return lBuf.toString();
	}

	/**
	 * @see javax.servlet.Servlet#destroy()
	 */
	public void destroy() {
		super.destroy();
	}
}
