/*
 * Forwards every user-facade operation to the facade returned by
 * `SecUserFacadeFactory.getSecUserFacade(2)`. Each call passes all its arguments through unchanged
 * and returns the delegate's result. No state is kept between calls, and exceptions from the
 * delegate propagate unchanged.
 */
package com.renrevik.enterprise.secureuser.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFacade;
import com.renrevik.enterprise.secureuser.SecUserFacadeFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;

/**
 * A class that holds the Facade of a SecUser module.
 *
 * @see ISecUserFacade
 */


public class SecUserFacade implements ISecUserFacade
{
    /**
     *  Loads object of type ISecUser.
     */
    public ISecUser load(
        DBconnection    pConn,
        AuthToken       authToken,
        long            id)
        throws LoggableException
    {
        ISecUser    secUser         = null;
        ISecUserFacade  secUserFacade   = null;

        // The factory is asked again on every call rather than once per instance. Each call uses
        // whatever facade the factory returns at that moment.
        secUserFacade = SecUserFacadeFactory.getSecUserFacade(2);
        secUser = secUserFacade.load(pConn, authToken, id);

        return secUser;
    }

    public ISecUser save(
        DBconnection    pConn,
        AuthToken       authToken,
        ISecUser        secUser)
        throws  EntityException, SecUserException,
                LoggableException
    {
        ISecUserFacade  secUserFacade   = null;

        secUserFacade = SecUserFacadeFactory.getSecUserFacade(2);
        // The returned object replaces the argument, so the caller receives the delegate's copy.
        secUser = secUserFacade.save(pConn, authToken, secUser);

        return secUser;
    }
    public String changePassword(
        DBconnection    pConn,
  	  	AuthToken       authToken,
  	  	long            id,
  	  	String          oldPassword,
  	  	String          newPassword,
  	  	String confirmationPassword)
        throws LoggableException
    {
        ISecUserFacade  secUserFacade   = null;

        secUserFacade = SecUserFacadeFactory.getSecUserFacade(2);

        // The delegate's string result is passed straight back to the caller.
        return secUserFacade.changePassword(pConn, authToken, id, oldPassword, newPassword, confirmationPassword);
    }
   public ISecUser getUserByUserName(
      DBconnection pConn,
      String         userName)
      throws LoggableException
    {
        ISecUserFacade  secUserFacade   = null;

        secUserFacade = SecUserFacadeFactory.getSecUserFacade(2);

        return secUserFacade.getUserByUserName(pConn, userName);
    }
   public ISecUser getUserByContainerUserName(
      DBconnection pConn,
      String         userName)
      throws LoggableException
    {
        ISecUserFacade  secUserFacade   = null;

        secUserFacade = SecUserFacadeFactory.getSecUserFacade(2);

        return secUserFacade.getUserByContainerUserName(pConn, userName);
    }
   public java.util.List get(com.renrevik.db.DBconnection dbConnection, com.renrevik.geneva.util.interfaces.IParameterProvider paramProvider ) throws com.renrevik.geneva.errors.EntityException
   {
       // Unlike the other methods, the list queries chain the lookup and the call in one
       // expression. Any `EntityException` from the delegate reaches the caller as is.
       return SecUserFacadeFactory.getSecUserFacade(2).get(dbConnection, paramProvider);
   }
   public java.util.List getIds( com.renrevik.db.DBconnection dbConnection, com.renrevik.geneva.util.interfaces.IParameterProvider paramProvider ) throws com.renrevik.geneva.errors.EntityException
   {
       return SecUserFacadeFactory.getSecUserFacade(2).getIds( dbConnection, paramProvider );
   }
}
