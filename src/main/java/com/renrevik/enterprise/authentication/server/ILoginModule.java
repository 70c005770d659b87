package com.renrevik.enterprise.authentication.server;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;

import java.util.Map;

/**
 * Defines native authentication module login capability.
 *
 * @hidden
 */
public interface ILoginModule
{
  /**
   * Perform a native login
   * @param conn the db connection
   * @param loginParams the parameters required for login
   */
  public ISecUser login(DBconnection conn, Map loginParams) throws AuthenticationException, LoggableException;

  /**
   * Perform the module logout 
   * 
   * @param token the authentication token of the user logging out
   */
  void logout(AuthToken token) throws AuthenticationException, LoggableException;
}
