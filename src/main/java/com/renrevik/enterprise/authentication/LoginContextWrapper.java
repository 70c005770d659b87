/*
 * Gives the application one shared front to the client login context. The eagerly built instance
 * fetches that context from LoginContextFactory once in its constructor, and each method forwards
 * to it. Credential-style calls pack their inputs into a TreeMap under the ILoginContext key
 * constants before delegating. login, containerLogin, loginByToken and the request-based
 * cookieLogin then log the module class name and token id of the returned AuthToken.
 */
package com.renrevik.enterprise.authentication;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFacade;
import com.renrevik.enterprise.secureuser.SecUserFacadeFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class LoginContextWrapper {
    
    /**
     * Created when the class loads, so the factory lookup runs then; the public constructor still
     * allows extra instances, each with its own context.
     */
    private static LoginContextWrapper instance = new LoginContextWrapper();
    private ILoginContext lc;
    private static Category sLog = Category.getInstance(LoginContextWrapper.class);
    
    public static LoginContextWrapper getInstance() {
    	return instance;
    }
    
    public LoginContextWrapper() {
    	lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
    }
    
    public AuthToken login(DBconnection pConn, String username, String password) throws AuthenticationException, LoggableException {
        return login(pConn, username, password, null);
    }
    
    public AuthToken login(DBconnection pConn, String username, String password, HttpServletRequest req) throws AuthenticationException, LoggableException {
        // Replaced by the context's result on success; on failure it is the blank token passed to
        // the user reload below.
        AuthToken authToken = new AuthToken();
        
        TreeMap tm = new TreeMap();
        tm.put(ILoginContext.USERNAME, username);
        tm.put(ILoginContext.PASSWORD, password);
        // A null request is left out of the map, so the context sees only username and password.
        if (req != null) {
            tm.put(ILoginContext.ATTRIB_HTTP_REQUEST, req);
        }
        
        try {
            authToken = lc.login(pConn, tm);
        } catch (AuthenticationException ae) {
            // look up the user by user name and reload it,
            // then re-throw the exception
            ISecUserFacade secUserFacade = SecUserFacadeFactory.getSecUserFacade(1);
            ISecUser secUser = secUserFacade.getUserByUserName(pConn, username);
            if (secUser != null) {
            	boolean lActiveOnly = false;
            	boolean lRetrieveFromCache = false;
                secUser = secUserFacade.load(pConn, authToken, secUser.getID());
            }
            
            throw ae;
        }
        
        sLog.info("LoginContextWrapper::login - Login Module: '" + authToken.getLoginModuleClassname() + "' - Token Id: " + authToken.getID());

        return authToken;
    }
    
    public AuthToken containerLogin(DBconnection pConn, HttpServletRequest req) throws AuthenticationException, LoggableException {
        AuthToken authToken = new AuthToken();
        
        TreeMap tm = new TreeMap();
        // Without a request the context receives an empty map.
        if (req != null) {
            tm.put(ILoginContext.ATTRIB_HTTP_REQUEST, req);
        }
        
        authToken = lc.containerLogin(pConn, tm);
        
        sLog.info("LoginContextWrapper::containerLogin - Login Module: '" + authToken.getLoginModuleClassname() + "' - Token Id: " + authToken.getID());

        return authToken;
    }

	public AuthToken getAuthToken(String token) throws AuthenticationException, LoggableException {
		return lc.getAuthToken(token);
	}
	
    /**
     * Unlike getAuthToken, a null token from the context becomes an AuthenticationException,
     * logged at error level.
     */
    public AuthToken loginByToken(String token) throws AuthenticationException, LoggableException {
    	AuthToken lAuthToken = null;
    	
    	lAuthToken = lc.getAuthToken(token);
        if (lAuthToken == null) {
        	String lMessage = "AuthToken is null.";
			sLog.error(lMessage);
        	throw new AuthenticationException(lMessage);
        }
        sLog.info("LoginContextWrapper::loginByToken - Login Module: '" + lAuthToken.getLoginModuleClassname() + "' - Token Id: " + lAuthToken.getID());
    	
    	return lAuthToken;
    }
    
    public AuthToken cookieLogin(DBconnection pConn, HttpServletRequest req) throws AuthenticationException, LoggableException {
        TreeMap tm = null;
        AuthToken lAuthToken = null;
    	
    	// get User's info from login cookie
    	tm = new TreeMap();
   		// The request is stored even when null, unlike in login and containerLogin.
   		tm.put(ILoginContext.ATTRIB_HTTP_REQUEST, req);

		lAuthToken = lc.cookieLogin(pConn, tm);
        sLog.info("LoginContextWrapper::authenticateByCookie - Login Module: '" + lAuthToken.getLoginModuleClassname() + "' - Token Id: " + lAuthToken.getID());
    	
    	return lAuthToken;
    }

    public AuthToken cookieLogin(DBconnection pConn, Cookie pCookie) throws AuthenticationException, LoggableException {
        TreeMap tm = null;
        AuthToken lAuthToken = null;
    	
    	// get User's info from login cookie
    	tm = new TreeMap();
		// Supplies a single cookie instead of a request; this path writes no info log.
		tm.put(ILoginContext.ATTRIB_LOGIN_COOKIE, pCookie);

		lAuthToken = lc.cookieLogin(pConn, tm);
    	
    	return lAuthToken;
    }
    
    public ISecUser authenticateToken(AuthToken authToken) throws AuthenticationException {
        return lc.authenticateToken(authToken);
    }
    
    public ISecUser authenticateToken(String authTokenString) throws AuthenticationException {
        return lc.authenticateToken(authTokenString);
    }
    
    /**
     * Returns whatever the context yields; the argument array is only reassigned locally.
     */
    public Cookie[] getLoginCookies(Cookie[] cookies) {
        cookies = lc.getLoginCookies(cookies);
        return cookies;
    }
    
    public Iterator getLoggedInUsers() {
        List loginList = new ArrayList();
        ISecLogin[] logins = null;
        try {
        	// An AuthenticationException is only printed, leaving logins null so the caller gets
        	// an empty iterator rather than an error.
        	logins = lc.getLoggedInUsers();
        }
        catch(AuthenticationException ae) {
        	ae.printStackTrace();
        }
        
        if (logins != null) {
            for (int i = 0; i < logins.length; i++) {
                loginList.add(logins[i]);
            }
        }
        
        return loginList.iterator();
    }
    
    /**
     * These flags are read from the context on every call, not cached here.
     */
    public boolean isShowLoginPopup() {
    	return lc.isShowLoginPopup();
    }
    
    public boolean isCookieAllow() {
        return lc.isCookieAllow();
    }
    
    public boolean isContainerAuthentication() {
        return lc.isContainerAuthentication();
    }
    
    public boolean isAllowUnapprovedUserLogin() {
    	return lc.isAllowUnapprovedUserLogin();
    }
}
