package com.renrevik.enterprise.deltav.security;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.deltav.settings.FileStoreSection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.security.AbstractSecurityProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultAuthenticationProvider extends
		AbstractSecurityProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renrevik.security.AbstractSecurityProvider#isAuthenticated(java.util.Map)
	 */
	public boolean isAuthenticated(Map pParameters) throws Exception {
		DBconnection lConn = null;
		
		try {
			lConn = new DBconnection("DefaultAuthenticationProvider::isAuthenticated(Map)");
			return isAuthenticated(lConn, pParameters);
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// The connection is released whether authentication succeeds, fails or throws.
			if(lConn != null)
				lConn.cleanup();
		}
	}
	
	/**
	 * Checks run in order: cookie tokens, then the authtoken parameter, then username and
	 * password. The map must hold the request and response.
	 */
	public boolean isAuthenticated(DBconnection pConn, Map pParameters) throws Exception {
		boolean lIsAuthenticated = false;
		boolean lIsCmeeAuthenticated = false;
		ILoginContext lLoginContext = null;
		ISecUser lSecUser = null;
		HttpServletRequest lReq = (HttpServletRequest) pParameters.get("request");
		HttpServletResponse lRes = (HttpServletResponse) pParameters.get("response");
		String lAuthorization = (String) pParameters.get("authorization");
		String lUsername = (String) pParameters.get("username");
		String lPassword = (String) pParameters.get("password");
		String lAuthToken = (String) pParameters.get("authtoken");
		List lCmeeUserCookies = (List) pParameters.get("cmeeusercookies");
		
		try {
			lLoginContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
		}
		catch(Exception e) {
			// Any failure to get the login context surfaces as a ServletException carrying only
			// the message.
			throw new ServletException(e.getMessage());
		}
		
		// The first cookie whose token authenticates wins. Cookies whose tokens fail are blanked
		// in the response, and cookies whose tokens throw are skipped.
		if(lCmeeUserCookies != null && lCmeeUserCookies.size() > 0) {
			Iterator lIteratorAuthTokens = lCmeeUserCookies.iterator();
			Cookie lCookieAuthToken = null;
			lIsCmeeAuthenticated = false;
			while(lIteratorAuthTokens.hasNext()) {
				lCookieAuthToken = (Cookie)lIteratorAuthTokens.next();
				try {
					if(lCookieAuthToken != null && lCookieAuthToken.getValue().length() > 0) {
						lSecUser = lLoginContext.authenticateToken(lCookieAuthToken.getValue());
						if(lSecUser != null) {
							lIsCmeeAuthenticated = true;
							lAuthToken = lCookieAuthToken.getValue();
							break;
						}
						else {
							removeCookie(lRes, lCookieAuthToken);
						}
					}
				}
				catch(Exception e) {
					continue;
				}
			}
		}
	
		// A cookie match must pass the same active-status and username checks as below; it sets the
		// same request attributes, with the cookie's token as authToken.
		if(lIsCmeeAuthenticated == true && (lUsername == null || lSecUser.getUserName().equals(lUsername))
				&& ((lSecUser.getActiveStatusInEnterprise() == ISecUser.STATUS_ACTIVE) || (lSecUser.getActiveStatusInEnterprise() == ISecUser.STATUS_UNAPPROVED))) {
			lIsAuthenticated = true;
			lReq.setAttribute("secUser",lSecUser);
			lReq.setAttribute("authToken",lAuthToken);
			lReq.setAttribute("username",lUsername);
			lReq.setAttribute("password",lPassword);
			lReq.setAttribute("secUserId",String.valueOf(lSecUser.getID()));
		}
		else {
			// A cookie that failed the checks does not stand in for the request's own token.
			lAuthToken = (String) pParameters.get("authtoken");
			// An authtoken parameter takes precedence; the password is then ignored.
			if(lAuthToken != null) {
				try {
					lSecUser = lLoginContext.authenticateToken(lAuthToken);
				}
				catch(Exception e) {
					// the authentication token cannot be authenticated
				}
			}
			else {
				Map lMap = new HashMap();
				if(lUsername != null && lPassword != null) {
					lMap.put("username", lUsername);
					lMap.put("password", lPassword);
					
					try {
						lSecUser = lLoginContext.authenticateLogin(pConn, lMap);
					}
					catch(Exception e) {
						// the username / password could not be authenticated
					}
				}
			}
			
			// Make sure the user is active
			if (lSecUser != null && (lUsername == null || lSecUser.getUserName().equals(lUsername))
	                && ((lSecUser.getActiveStatusInEnterprise() == ISecUser.STATUS_ACTIVE) || (lSecUser.getActiveStatusInEnterprise() == ISecUser.STATUS_UNAPPROVED))) {
				
	            // Only status 0 or 10 counts as active, and a username parameter, when given, must
	            // match the user name exactly, case included.
	            lIsAuthenticated = true;
	            lReq.setAttribute("secUser",lSecUser);
	            
	            try {
	                
	            	// Save the authentication token in an attribute
	            	lReq.setAttribute("authToken",lAuthToken);
	                lReq.setAttribute("username",lUsername);
	                lReq.setAttribute("password",lPassword);
	            }
	            catch (Exception e) {
	               		// Not throw
	                    e.printStackTrace();
	            }
	            
	            // Save the users sec_user id in an attribute
	            lReq.setAttribute("secUserId",String.valueOf(lSecUser.getID()));
			}
		}
		
		return lIsAuthenticated;
	}
	
	/**
	 * Only cookies with a value and a path are overwritten. The blank replacement must share the
	 * same name and path to replace the original.
	 */
	private void removeCookie(HttpServletResponse res, Cookie pCookie) {
		// blank the existing cookie
		if(pCookie.getValue().length() > 0) {
			if(pCookie.getPath() != null && pCookie.getPath().length() > 0) {
				Cookie c = new Cookie(pCookie.getName(), "");	// blank the cookie
				c.setMaxAge(-1);								// session cookie
				c.setPath(pCookie.getPath());					// needs to match the original path
				
				res.addCookie(c);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.renrevik.security.AbstractSecurityProvider#canAuthenticate(java.util.Map)
	 */
	public boolean canAuthenticate(Map pParameters) {
		// if file stores are disabled, this provider is not used
		boolean fileStoreEnabled = Boolean.valueOf(SettingsBroker.getInstance().getStringSetting(FileStoreSection.ADVANCED_FILESTORES)).booleanValue();
		// Parsed with Boolean.valueOf, so any value but "true" in any case, including a missing
		// one, disables this provider.
		if ( !fileStoreEnabled )
			return false;
		else
			return true;
	}

	
	

}
