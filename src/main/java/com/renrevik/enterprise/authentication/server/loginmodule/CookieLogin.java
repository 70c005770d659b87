/*
 * Authenticates a user from a login cookie found among the request's cookies, which arrive under a
 * fixed parameter key, and loads the matching user through the cookie factory.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.CookieFactory;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;

import java.util.Map;

import javax.servlet.http.Cookie;

public class CookieLogin implements ILoginModule{

	public ISecUser login(DBconnection pConn, Map loginAttributes) 
		throws AuthenticationException, LoggableException{
		Cookie loginCookie = null;
		ISecUser secUser;
		 Cookie[] lLoginCookies = (Cookie[])loginAttributes.get("renrevik.cookie.array");
		 // Scans every cookie without stopping early, so when several qualify the last one is
		 // used.
		 for (int i = 0; i < lLoginCookies.length; i++) {
			 Cookie cookie = lLoginCookies[i];
			 if (com.renrevik.enterprise.authentication.server.CookieFactory.getInstance().hasLoginCookie(cookie))
				 loginCookie = cookie;
		 }
		if(loginCookie == null){
			throw new AuthenticationException("No login cookie found",AuthenticationException.LOGIN_MODULE_FAILED);
		}
		// A null result means the cookie matched no user, reported with the same message as a bad
		// password.
		secUser = CookieFactory.getInstance().loadByCookie(pConn,loginCookie);
		if(secUser== null)
					throw new AuthenticationException("Invalid username/password",AuthenticationException.LOGIN_MODULE_FAILED);

		return secUser;
	}

	/**
	 * Logout does nothing for this module.
	 */
	public void logout(AuthToken authToken) throws AuthenticationException, LoggableException{
	}
    

}
