package com.renrevik.enterprise.authentication;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * An application-specific login context.
 * A given instance of ILoginContext can support multiple users 
 */
public interface ILoginContext{
	
	// constants used to communicate between the user and the login module; TreeMap keys
	public static String ATTRIB_AUTH_TOKEN = "enterprise.authtoken";
	/**
	 * These keys name entries in the Map passed to login, logout, containerLogin and cookieLogin.
	 * LoginContextWrapper puts the request under ATTRIB_HTTP_REQUEST. EnterpriseSessionManager
	 * puts the token under ATTRIB_AUTH_TOKEN and the session under ATTRIB_HTTP_SESSION. Interface
	 * fields are implicitly final, so none of these can be reassigned.
	 */
	public static String ATTRIB_HTTP_REQUEST = "enterprise.http.request";
	public static String ATTRIB_HTTP_RESPONSE = "enterprise.http.response";
	public static String ATTRIB_HTTP_SESSION = "enterprise.http.session";
	/**
	 * Unlike the prefixed keys, these two are bare words. The keys are matched only as strings, so
	 * a caller and an implementation must use exactly the same text.
	 */
	public static String ATTRIB_SECLOGIN = "login";
	public static String ATTRIB_SECUSER = "user";
	/**
	 * Cookie-related map keys. LoginContextWrapper.cookieLogin(DBconnection, Cookie) passes its
	 * single cookie under ATTRIB_LOGIN_COOKIE.
	 */
	public static String ATTRIB_CREATE_COOKIE = "enterprise.createcookie.flag";
	public static String ATTRIB_LOGIN_COOKIE = "renrevik.cookie.login";
	public static String ATTRIB_LOGIN_COOKIES = "renrevik.cookie.array";
	/**
	 * Changing any of these strings breaks every caller or implementation that still uses the old
	 * text. Nothing checks them at compile time.
	 */
	public static String COOKIE_USERNAME = "renrevik.username";
	public static String COOKIE_USERLOGIN = "renrevik.userlogin";
	public static String COOKIE_AUTHTOKEN = "renrevik.authtoken";
	public static String COOKIE_SID = "renrevik.sid";
	/**
	 * Keys for the credentials that LoginContextWrapper.login puts into the map. The password
	 * travels there as a plain String value.
	 */
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
	/**
	 * Changing this separator changes every string built or split with it.
	 */
	public static String MAP_DELIMITER = ":";
	
    /**
     * Logs the user into the system and returns an AuthToken containing
     * information of the user that attempted to log in
     * @param pConn - the Renrevik DBconnection reference
     * @param pParams - params in the form of a Map
     * @return AuthToken
     * @throws AuthenticationException
     */
    public AuthToken login(DBconnection pConn, Map pParams) throws AuthenticationException, LoggableException;
    
    /**
     * Logs the user into the system and returns a SecUser containing
     * information of the user that attempted to log in
     * @param pConn - the Renrevik DBconnection reference
     * @param pParams - params in the form of a Map
     * @return ISecUser 
     * @throws AuthenticationException
     */
    public ISecUser authenticateLogin(DBconnection pConn, Map pParams) throws AuthenticationException, LoggableException;
    
    /**
     * Remove the Authtoken Object and logs the user out of the system
     * no default implementation - needs to be overridden per implementation
     * @param Map pParams - params in the form of a TreeMap
     * @throws AuthenticationException
     */
    public void logout(Map pParams) throws AuthenticationException, LoggableException;

     /**
     * Login via a user AuthToken object obtained through a prior login - no authentication is made.
     * if the AuthToken and User Object matches the known current user of the system
     * returns the SecUser Object matching the User ID given else null
     * no default implementation - needs to be overridden per implementation
     * @param pAuthToken
     * @return ISecUser
     * @throws AuthenticationException
     */
    public ISecUser authenticateToken(AuthToken pAuthToken) throws AuthenticationException, LoggableException;

    /**
     * Login via a user token string - no authentication is made.
     * if the AuthToken and User Object matches the known current user of the system
     * returns the SecUser Object matching the User ID given else null
     * no default implementation - needs to be overridden per implementation
     * @param pToken - the auth token in the form of a string
     * @return ISecUser
     * @throws AuthenticationException
     */
    public ISecUser authenticateToken(String pToken) throws AuthenticationException, LoggableException;
    
    /**
     * Gets an AuthToken Object for the token supplied
     * no default implementation - needs to be overridden per implementation
     * @param pToken
     * @return AuthToken
     * @throws AuthenticationException
     */
    public AuthToken getAuthToken(String pToken) throws AuthenticationException, LoggableException;

    /**
     * Returns an ISecLogin that contains all information about the current login session
     * @param pUserID
     * @return ISecLogin
     * @throws AuthenticationException
     */
    public ISecLogin getSecLogin(long pUserID) throws AuthenticationException, LoggableException;

    /**
     * Gives the Enterprise Container Server Side Authenticate component a way
     * to directly authenticate a Renrevik user.
     * @param pConn
     * @param pParams
     * @return AuthToken
     * @throws AuthenticationException
     */
    public AuthToken containerLogin(DBconnection pConn, Map pParams) throws AuthenticationException, LoggableException;

	/**
	 * Sets up a populated AuthToken containing information about
	 * the user that is contained in the login cookie passed as pParam
	 * @param pConn - the Renrevik DBconnection reference
	 * @param pParams - params in the form of a TreeMap
	 * @return AuthToken
	 * @throws AuthenticationException
	 */
    public AuthToken cookieLogin(DBconnection pConn, Map pParams) throws AuthenticationException, LoggableException;

    /**
     * Returns the current logins
     */
    public ISecLogin[] getLoggedInUsers() throws AuthenticationException, LoggableException;
    
    /**
     * Return the logged in user map
     */
    public Map getLoggedInUserMap() throws AuthenticationException, LoggableException;
    
    /**
     * pass in a SecUser to determine if that user has a session login
     * @param pSecUser
     */
    public boolean isLoggedIn(ISecUser pSecUser) throws AuthenticationException, LoggableException;

    /**
     * Returns true if user profile info and authentication info
     * comes from a securityprovider other than Enterprise
     */
    public boolean isExternalAuthentication() throws AuthenticationException, LoggableException;
    
    /**
     * Returns true if user authentication is enabled by the application server too
     */
    public boolean isContainerAuthentication();
    
    /**
     * LoginContextWrapper.getLoginCookies passes an incoming cookie array straight to
     * getLoginCookies and returns its result unchanged. The filtering rules belong to the
     * implementation.
     */
    public void addCookie(long pUserID, Cookie pCookie);
    public boolean removeCookie(Cookie pCookie);
    public boolean hasLoginCookie(Cookie pCookie);
    public Cookie[] getLoginCookies(Cookie[] pCookies);
    /**
     * Raw Iterator, so the element type is set by the implementation and callers must cast.
     */
    public Iterator getCookiePaths();
    
    /**
     * Returns true if the login requires a popup window
     */
    public boolean isShowLoginPopup();
    
    /**
     * Allow cookie functionality
     */
    public boolean isCookieAllow();
    
    /**
     * Allow unapproved users to log into the app UI
     */
    public boolean isAllowUnapprovedUserLogin();

	public String getUrlPathServlet();
	public String getUrlPathJsp();

}
