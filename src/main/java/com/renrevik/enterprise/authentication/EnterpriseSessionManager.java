/*
 * Keeps one process-wide registry of active logins, keyed by HTTP session id, and finds logins by
 * session id or by auth-token string. getInstance creates the single instance lazily, and the
 * methods that read or change the map are synchronized on it, apart from getSessionLoginMap.
 * Unregistering a login drops its entry. If the login carries an auth token, that token and its
 * session go to the client login context from LoginContextFactory for logout.
 */
package com.renrevik.enterprise.authentication;

import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

public class EnterpriseSessionManager {

	private static EnterpriseSessionManager instance = null;
	private static Category sLog = Category.getInstance(EnterpriseSessionManager.class);
	
	// map of currently logged in users, keyed by session id:
	private Map logins;
	
	private EnterpriseSessionManager() {
		logins = new TreeMap();
	}
	
	public static synchronized EnterpriseSessionManager getInstance() {
		if(instance == null) {
			instance = new EnterpriseSessionManager();
		}
		return instance;
	}
	
	public synchronized ISecLogin getSecLoginBySID(String pSid) {
		ISecLogin secLogin;
		secLogin = (ISecLogin)logins.get(pSid);
		return secLogin;
	}

	public synchronized void registerLogin(ISecLogin login) {
		long userID = 0L;
		if(login.getSecUser() != null) {
			userID = login.getSecUser().getID();
		}
		if(logins.containsKey(login.getSessionId())) {
			logins.remove(login.getSessionId());
		}
		// An empty id is still stored, so logins whose id is empty share one entry and each
		// replaces the one before.
		if(login.getSessionId().length() == 0) {
			sLog.warn("Attempting to put a session login into the map without access to the sessionid.  Login data: " + login.toString());
		}
		logins.put(login.getSessionId(), login);
	}
	
	public synchronized void unregisterLogin(ISecLogin login) {
		long userID = 0L;
		if(login.getSecUser() != null) {
			userID = login.getSecUser().getID();
		}
		if(logins.containsKey(login.getSessionId())) {
			logins.remove(login.getSessionId());
		}
		if(login.getAuthToken() != null) {
			// Runs while this manager's lock is held, so other registry calls wait until the
			// logout returns.
			invalidate(login.getAuthToken(), login.getSession());
		}
		if(login.getSecUser() != null) {
		}
	}
	
	public Map getSessionLoginMap() {
		// Returns the registry map itself rather than a copy.
		return logins;
	}
	
	
	
	public void invalidate(AuthToken authtoken) {
		invalidate(authtoken, (HttpSession)null);
	}

	public void invalidate(AuthToken authtoken, HttpSession pSession) {
		ILoginContext lc = null;
		TreeMap tm = new TreeMap();
		tm.put(ILoginContext.ATTRIB_AUTH_TOKEN, authtoken);
		if(pSession != null) {
			tm.put(ILoginContext.ATTRIB_HTTP_SESSION, pSession);
		}
		
		try {
			// logout using the client login context:
			lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
			lc.logout(tm);
		}
		catch(AuthenticationException ae) {
			ae.printStackTrace();
			LoggableException le = new LoggableException(ae);
			le.log();
		}
		catch(LoggableException le) {
			le.printStackTrace();
			le.log();
		}
	}
	
	public synchronized Map getSessionLoginMapByToken() {
		ISecLogin login;
		String tokenString;
		Map secLoginTokenMap = new TreeMap();
		
		// create a new Map and map the logins by authToken:
		Iterator sessionKeys = logins.keySet().iterator();
		while(sessionKeys.hasNext()) {
			login = getSecLoginBySID((String)sessionKeys.next());
			if(login.getAuthToken() != null) {
				tokenString = login.getAuthToken().getToken();
				if(tokenString != null && tokenString.length() > 0) {
					// When two sessions hold the same token string, the later session id wins:
					// sessions "a" and "b" both holding "t" leave b's login.
					secLoginTokenMap.put(tokenString, login);
				}
			}
		}
		
		return secLoginTokenMap;
	}
	
	public ISecLogin getSecLoginByToken(String pToken) {
		ISecLogin secLogin;
		
		// Rebuilds the whole token map on each lookup and returns null when no login holds pToken.
		Map loginMapByToken = getSessionLoginMapByToken();
		
		// find the logged in user by its token:
		secLogin = (ISecLogin)loginMapByToken.get(pToken);
		
		return secLogin;
	}
}
