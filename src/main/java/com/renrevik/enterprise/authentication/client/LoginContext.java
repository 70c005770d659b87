/*
 * Client-side login context that forwards each public ILoginContext call to the context
 * LoginContextFactory returns for SERVER_LOGIN_CONTEXT, looked up again on every call, so the
 * class holds no state beyond its logger. The login-style methods first take the
 * HttpServletRequest out of the attribute map under "enterprise.http.request". They then delegate,
 * and afterwards store the returned AuthToken in the HTTP session under "enterprise.authtoken".
 * logout removes that attribute before delegating. containerLogin also copies user data from
 * configurable request headers into the map, and cookieLogin supplies a cookie array, before the
 * server context sees the attributes.
 */
package com.renrevik.enterprise.authentication.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.EnterpriseSessionManager;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
* Client-side login context; delegates to the login context of type 2
* and keeps the auth token in the HTTP session.
*/
public class LoginContext implements ILoginContext
{
	/**
	 * Shared logger, written to only by containerLogin to trace each header name and the value
	 * read.
	 */
	static Category mLog = Category.getInstance(LoginContext.class.getName());
	
	/**
	* validates User given login id and password.
	* @param pConn				DBconnection
	* @param loginAttributes 	login attributes
	* @return AuthToken		    
	* @throws AuthenticationException	
	 * @throws LoggableException 
	*/
	public AuthToken login(DBconnection pConn, Map loginAttributes)												
	throws AuthenticationException, LoggableException
	{
		AuthToken				authToken		= null;
		HttpServletRequest 		lReq 			= null;
		
		// A value of another type under the request key throws ClassCastException, which is
		// printed; lReq stays null, so login still delegates but writes nothing to a session.
		try
		{
			lReq = (HttpServletRequest)loginAttributes.get("enterprise.http.request");
			
			// Removing the request means the server context receives only the remaining login
			// attributes.
			loginAttributes.remove("enterprise.http.request");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		ILoginContext loginContext = null;
		
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// A failed login throws here, before the session step, so a rejected attempt leaves any
		// existing session token untouched.
		authToken = loginContext.login(pConn,loginAttributes);
		
		if(lReq != null)
		{
			// getSession(true) creates a session when none exists, so every request-based login
			// that returns ends with the token stored in the session.
			lReq.getSession(true).setAttribute("enterprise.authtoken",authToken );
		}
		
		return authToken;
	}
	
	/**
	* Logs out User.
	* @param logoutAttributes	logout attributes
	* @throws AuthenticationException	
	*/
	public void logout(Map logoutAttributes)
	throws AuthenticationException, LoggableException
	{
		HttpServletRequest 	lReq 			= null;
		
		HttpSession 		lSession 		= null;

		try
		{
			lReq = (HttpServletRequest)logoutAttributes.get("enterprise.http.request");
			logoutAttributes.remove("enterprise.http.request");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(lReq != null)
		{
			// getSession(false) avoids creating a session merely to log out.
			lSession = lReq.getSession(false);
			if(lSession != null)
				lSession.removeAttribute("enterprise.authtoken");
		}
		
		// The directly passed session is used only when the request gave none, and it is
		// invalidated entirely, whereas the request path removes just the token attribute.
		if(lSession == null)
		{
			try
			{
				lSession = (HttpSession)logoutAttributes.get("enterprise.http.session");
				
				if(lSession != null)
				{
					logoutAttributes.remove("enterprise.http.session");
					// Invalidating a session that is already invalid throws IllegalStateException,
					// which the catch below absorbs.
					lSession.invalidate();
				}
			}
			catch(Exception e)
			{
				// do nothing if we do not have a valid HTTP Session object
			}
		}
		
		ILoginContext loginContext = null;
		// Local session cleanup happens first, so the token is gone from the session even if the
		// server logout then throws.
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		loginContext.logout(logoutAttributes);
	}
	
	/**
	* authenticates the given AuthToken, returns the ISecUser in valid authtoken is present
	* @param authToken		
	* @return ISecUser		
	* @throws AuthenticationException	
	 * @throws LoggableException 
	*/
	public ISecUser authenticateToken(AuthToken authToken)
	throws AuthenticationException, LoggableException
	{
		ISecUser 	secUser 		= null;
		ILoginContext loginContext 		= null;
		// Pure delegation; this overload does not consult the HTTP session.
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		secUser = loginContext.authenticateToken(authToken);
		
		return secUser;
	}
	
	/**
	* authenticates the given String token, returns the ISecUser in valid authtoken is present
	* @param token		
	* @return ISecUser		
	* @throws AuthenticationException	
	 * @throws LoggableException 
 	*/
	public ISecUser authenticateToken(String token)
	throws AuthenticationException, LoggableException
	{
		ISecUser 			secUser 		= null;
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Same as the AuthToken overload but keyed by the raw token string.
		secUser = loginContext.authenticateToken(token);	
		
		return secUser;
	}
	
	/**
	* returns authtoken pertaining to given string token
	* @param token			
	* @return AuthToken		
	* @throws AuthenticationException	
	 * @throws LoggableException 
	*/
	public AuthToken getAuthToken(String token)
	throws AuthenticationException, LoggableException
	{
		AuthToken 			authToken 		= null;
		ILoginContext     loginContext 	= null;

		// No session lookup or caching; each call goes to the server context.
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		authToken = loginContext.getAuthToken(token);
		
		return authToken;
	}
	
	/**
	* returns ISecLogin pertaining to given id; prefers the client-side login
	* registered for the same token when the returned login has no session
	* @param id
	* @return ISecLogin		
	* @throws AuthenticationException	
	 * @throws LoggableException 
	*/
	public ISecLogin getSecLogin(long id)
		throws AuthenticationException, LoggableException
	{
		ISecLogin secLogin = null;

        ILoginContext loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		secLogin = loginContext.getSecLogin(id);
		
		// Replacement is considered only when the login has no session and a non-empty token
		// string. For example, a login with token "abc" and no session is looked up by "abc" in
		// EnterpriseSessionManager; if nothing is registered there, the server result is returned
		// unchanged.
		if(secLogin.getSession() == null &&
		   secLogin.getAuthToken() != null &&
		   secLogin.getAuthToken().getToken() != null &&
		   secLogin.getAuthToken().getToken().length() > 0)
		{
			ISecLogin clientSideLogin = EnterpriseSessionManager.getInstance().getSecLoginByToken(secLogin.getAuthToken().getToken());
			
			if(clientSideLogin != null)
				secLogin = clientSideLogin;
		}
		
		return secLogin;
	}
	
	
	/**
	* Container login; copies user data from the request headers into the login attributes
	* @param loginAttributes	
	* @return AuthToken		
	* @throws AuthenticationException	
	 * @throws LoggableException 
	*/
	public AuthToken containerLogin(DBconnection pConn, Map loginAttributes)												
	throws AuthenticationException, LoggableException
	{
		AuthToken 				authToken 		= null;
		HttpServletRequest 		lReq 			= null;
		
		List	lRoles = null;
		List	lDepts = null;
		
		String lUserName 	= null;
		String lFirstName 	= null;
		String lMiddleName 	= null;
		String lLastName 	= null;
		String lStatus 		= null;
		String lEmail  		= null;
		String lPhone  		= null;
		
		try
		{
			// Unlike login, the request is left in the map, so the server context receives it
			// together with the copied header values.
			lReq = (HttpServletRequest)loginAttributes.get("enterprise.http.request");			
			
			if(lReq != null)
			{
				String remoteUser = lReq.getRemoteUser();
				
				// The container's remote user fills "username" only when the caller did not supply
				// one, so a caller-supplied username wins.
				if(!loginAttributes.containsKey("username"))
				{
					loginAttributes.put("username",remoteUser);
				}
				
				// Each header name comes from a setting with a default, while the value is always
				// stored under the fixed setting key; a missing header stores null. The next six
				// fields follow the same pattern.
				lUserName = lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.username", "username"));
				loginAttributes.put("enterprise.container.auth.username", lUserName);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.username", "username")+"] value["+lUserName+"]");
				
				lFirstName = lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.firstname", "firstname"));
				loginAttributes.put("enterprise.container.auth.firstname", lFirstName);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.firstname", "firstname")+"] value["+lFirstName+"]");
			
				lMiddleName = lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.middlename", "middlename"));
				loginAttributes.put("enterprise.container.auth.middlename", lMiddleName);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.middlename", "middlename")+"] value["+lMiddleName+"]");
			
				lLastName = lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.lastname", "lastname"));
				loginAttributes.put("enterprise.container.auth.lastname", lLastName);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.lastname", "lastname")+"] value["+lLastName+"]");
			
				lStatus = lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.status", "status"));
				loginAttributes.put("enterprise.container.auth.status", lStatus);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.status", "status")+"] value["+lStatus+"]");
			
				lEmail 	= lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.email", "email"));
				loginAttributes.put("enterprise.container.auth.email", lEmail);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.email", "email")+"] value["+lEmail+"]");
			
				lPhone 	= lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.phone", "phone"));
				loginAttributes.put("enterprise.container.auth.phone", lPhone);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.phone", "phone")+"] value["+lPhone+"]");
				
				
				
				// In single-header mode one header is split on the configured delimiter, for
				// example "admin editor" with the default " " gives [admin, editor]; otherwise
				// each repeated header value becomes one role.
				if( SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.roles-single-header"))
				{
					mLog.debug("roles passed within a single header");
					lRoles = parseValues(lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.roles", "roles")),
										 SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.roles-delimiter", " "));
				}
				else
				{
					lRoles = enumeration2List(lReq.getHeaders(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.roles", "roles")));
				}				
				loginAttributes.put("enterprise.container.auth.roles", lRoles);				
				// lRoles is never null here, because both helpers return a list, so size() is
				// safe.
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.roles", "roles")+"] numRoles["+lRoles.size()+"] value["+list2Str(lRoles)+"]");

				
				// Departments are read the same way as roles, with default header name
				// "departments".
				if( SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.depts-single-header"))
				{
					mLog.debug("depts passed within a single header");
					lDepts = parseValues(lReq.getHeader(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.depts", "departments")),
										 SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.depts-delimiter", " "));
				}
				else
				{
					lDepts = enumeration2List(lReq.getHeaders(SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.depts", "departments")));
				}				
				loginAttributes.put("enterprise.container.auth.depts", lDepts);
				mLog.debug("container header["+SettingsBroker.getInstance().getStringSetting("enterprise.container.auth.depts", "departments")+"] numDepts["+lDepts.size()+"] value["+list2Str(lDepts)+"]");

			}
		}
		catch(Exception e)
		{
			// Any failure while reading headers is printed, and the login still proceeds with
			// whatever attributes were already copied.
			e.printStackTrace();
		}
		
		ILoginContext loginContext = null;
		
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		authToken = loginContext.containerLogin(pConn,loginAttributes);
		
		if(lReq != null)
		{
			// As in login, the token lands in a session that is created if needed.
			lReq.getSession(true).setAttribute("enterprise.authtoken",authToken );
		}
				
		return authToken;
	}
		
	/**
	* Cookie login; passes the login cookie or the request cookies on as a cookie array
	* @param loginAttributes	
	* @return AuthToken		
	* @throws AuthenticationException 	
	 * @throws LoggableException 
	*/
	public AuthToken cookieLogin(DBconnection pConn, Map loginAttributes)												
	throws AuthenticationException, LoggableException
	{
		AuthToken 				authToken 		= null;
		HttpServletRequest 		lReq 			= null;
		Cookie[] 				loginCookies 	= null;
		
		try
		{
			lReq = (HttpServletRequest)loginAttributes.get("enterprise.http.request");			

			// An explicit cookie in the map takes precedence over the request's cookies and is
			// wrapped as a one-element array.
			Cookie lCookie = (Cookie)loginAttributes.get("renrevik.cookie.login");

			if(lCookie != null)
			{
				loginCookies    = new Cookie[1];
				loginCookies[0] = lCookie;
				loginAttributes.put("renrevik.cookie.array",loginCookies);
			}
			else if(lReq != null)
			{
				// The request is removed only on this branch; with an explicit cookie it stays in
				// the map.
				loginAttributes.remove("enterprise.http.request");
				
				// HttpServletRequest.getCookies returns null when the request carries no cookies,
				// so the array passed on may be null.
				loginCookies = lReq.getCookies();
				loginAttributes.put("renrevik.cookie.array",loginCookies);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		ILoginContext loginContext = null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		authToken = loginContext.cookieLogin(pConn, loginAttributes);
		
		if(lReq != null)
		{
			// The session is updated whenever a request was given, including the explicit-cookie
			// path.
			lReq.getSession(true).setAttribute("enterprise.authtoken",authToken );
		}
		
		return authToken;
	}
	
	/** 
	* Get a collection of logged in users
	* @return ISecLogin[]
	* @throws AuthenticationException	
	 * @throws LoggableException 
	 */
	public ISecLogin[] getLoggedInUsers()
	throws AuthenticationException, LoggableException
	{
		ISecLogin[] 		authTokenSecUsers 		= null;
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Returns the server context's array as is.
		authTokenSecUsers = loginContext.getLoggedInUsers();
		
		return authTokenSecUsers;
	}

	/** 
	* Get a map of logged in users
	* @return Map
	* @throws AuthenticationException	
	 * @throws LoggableException 
	 */
	public Map getLoggedInUserMap()
	throws AuthenticationException, LoggableException
	{
		Map 	authTokenSecUsers 		= null;
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		authTokenSecUsers = loginContext.getLoggedInUserMap();
		
		return authTokenSecUsers;
	}

	/** 
	* returns if given user is logged in or not
	* @param secUser	
	* @return boolean	
	* @throws AuthenticationException		
	 * @throws LoggableException 
	 */
	public boolean isLoggedIn(ISecUser secUser)
	throws AuthenticationException, LoggableException
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Login state is decided entirely by the server context.
		return loginContext.isLoggedIn(secUser);
	}
	
	/** 
	* returns 'true' if authentication scheme is external,otherwise it returns 'false' 
	* @return boolean	
	* @throws AuthenticationException		
	 * @throws LoggableException 
	 */
	public boolean isExternalAuthentication()
	throws AuthenticationException, LoggableException
	{
		ILoginContext     loginContext 	= null;
		
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		return loginContext.isExternalAuthentication();
	}
	
	/** 
	* returns 'true' if authentication is done by the container
	* @return boolean		
	 */
	public boolean isContainerAuthentication()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Unlike most delegates here it declares no checked exceptions, so callers need no try
		// block.
		return loginContext.isContainerAuthentication();
	}
	
	/** 
	* validates User login.
	* @param pConn		
	* @param pLoginAttributes	 
	* @return ISecUser		
	* @throws AuthenticationException		
	 * @throws LoggableException 
	 */
	public ISecUser authenticateLogin(DBconnection pConn, Map pLoginAttributes)														  
	throws AuthenticationException, LoggableException
	{
		ISecUser lSecUser = null;
		HttpServletRequest lReq = null;
		
		try
		{
			lReq = (HttpServletRequest)pLoginAttributes.get("enterprise.http.request");
			// Only the request is stripped. Unlike login, this returns a user rather than a token
			// and writes nothing to the session.
			pLoginAttributes.remove("enterprise.http.request");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		ILoginContext loginContext = null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		lSecUser = loginContext.authenticateLogin(pConn, pLoginAttributes);
		
		return lSecUser;
	}
	
	/** 
	* adds a login cookie for the given user
	* @param userid		
	* @param usercookie	 
	 */
	public void addCookie(long userid, Cookie usercookie)
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Cookie bookkeeping lives in the server context; this class keeps no cookie state.
		loginContext.addCookie(userid, usercookie);
	}
	
	/** 
	* removes the given login cookie
	* @param usercookie	 
	 */
	public boolean removeCookie(Cookie usercookie)
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Returns the server context's result for removing the cookie.
		return loginContext.removeCookie(usercookie);
	}

	/** 
	* returns if the given cookie is a login cookie
	* @param usercookie	 
	* @return boolean		
	 */
	public boolean hasLoginCookie(Cookie usercookie)
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		return loginContext.hasLoginCookie(usercookie);
	}

	/** 
	* returns the login cookies among the given cookies
	* @param cookies	 
	* @return Cookie[]		
	 */
	public Cookie[] getLoginCookies(Cookie[] cookies)
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// The filtering is done by the server context.
		return loginContext.getLoginCookies(cookies);
	}

	/** 
	* returns the cookie paths
	* @return Iterator		
	 */
	public Iterator getCookiePaths()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		return loginContext.getCookiePaths();
	}

	/** 
	* returns if the login popup is shown
	* @return boolean		
	 */
	public boolean isShowLoginPopup()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// This setting and those below are read from the server context on each call, never cached
		// here.
		return loginContext.isShowLoginPopup();
	}
	
	public boolean isCookieAllow()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Delegates without caching, like the accessors around it.
		return loginContext.isCookieAllow();
	}
	
	public boolean isAllowUnapprovedUserLogin()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// Forwards to the server context without caching.
		return loginContext.isAllowUnapprovedUserLogin();		
	}
	
	public String getUrlPathServlet()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// The servlet path comes from the server context.
		return loginContext.getUrlPathServlet();		
	}
	
	public String getUrlPathJsp()
	{
		ILoginContext     loginContext 	= null;
		loginContext = LoginContextFactory.getLoginContext(LoginContextFactory.SERVER_LOGIN_CONTEXT);
		// The JSP path comes from the server context.
		return loginContext.getUrlPathJsp();		
	}
		
	/**
	 * StringTokenizer treats each character of pDelimiter as a separator and skips empty runs;
	 * tokens are then trimmed. For example "a, b" with "," gives [a, b], while with " " it gives
	 * [a,, b]. A null input yields an empty list, never null.
	 */
	protected List parseValues(String pStr, String pDelimiter)
	{
		List lList = new LinkedList();
		
		StringTokenizer lStringTokenizer = null;
		
		if(pStr != null)
		{
			lStringTokenizer = new StringTokenizer(pStr,pDelimiter);
			
			while(lStringTokenizer.hasMoreTokens())
			{
				String lToken = lStringTokenizer.nextToken().trim();
				lList.add(lToken);
			}
		} 
		
		return lList;
	}

	/**
	 * A null enumeration yields an empty list; the servlet API allows getHeaders to return null
	 * when the container denies header access.
	 */
	protected List enumeration2List(Enumeration pEnumeration)
	{
		List lList = new LinkedList();
		
		if(pEnumeration != null)
		{
			while(pEnumeration.hasMoreElements())
			{
				lList.add(pEnumeration.nextElement());
			} 
		}
		
		return lList;
	}
	
	/**
	 * Each element is followed by ", ", so [a, b] gives "a, b, " and a null or empty list gives
	 * "".
	 */
	protected String list2Str(List pList)
	{
		StringBuffer lStringBuffer = new StringBuffer();
		Iterator lIterator = null;
		
		if(pList != null)
		{
			lIterator = pList.iterator();
			
			while(lIterator.hasNext())
			{
				lStringBuffer.append(lIterator.next()+", ");
			} 
		}
		
		return lStringBuffer.toString();
	}
	
}
