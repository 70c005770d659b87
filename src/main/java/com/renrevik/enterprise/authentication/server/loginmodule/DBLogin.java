/*
 * Authenticates with a user name and password taken from the login parameters, checking each for
 * null or empty before asking the user factory for a match. Each failure has its own error code:
 * blank user name, blank password, or no matching user.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;

import java.util.Map;

public class DBLogin implements ILoginModule {

	public DBLogin(){
	}
	public ISecUser login(DBconnection pConn,Map loginParameters)  throws AuthenticationException,LoggableException {
		String username,password;
	
		username =(String)loginParameters.get("username");	
		password =(String)loginParameters.get("password");	

		// The user name is checked first, so when both values are blank only USERNAME_BLANK is
		// reported.
		if(username==null || username.equals(""))
					throw new AuthenticationException("Username is empty",AuthenticationException.USERNAME_BLANK);

		if(password==null ||password.equals(""))
					throw new AuthenticationException("Password is empty",AuthenticationException.PASSWORD_BLANK);

		ISecUser secUser = SecUserFactory.getInstance().loadUserByUsernamePassword(pConn,username,password, true,false);


		if(secUser== null)
					throw new AuthenticationException("Invalid username/password",AuthenticationException.INVALID_USERNAME_PASSWORD);

		return secUser;
	}

	/**
	 * Logout does nothing for this module.
	 */
	public void logout(AuthToken authToken) throws AuthenticationException, LoggableException{
	}
}
