/*
 * A base for custom ISecUserFactory implementations in which every interface method throws
 * NotImplementedException. A subclass overrides only the operations it supports. Any method it
 * leaves alone fails when called, not when compiled. Being abstract, this class cannot be
 * instantiated directly.
 */
package com.renrevik.enterprise.secureuser;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.mockobjects.util.NotImplementedException;

import java.util.List;

/**
 * Use this if you are going to write your own SecUserFactory.
 */
public abstract class AbstractSecUserFactory implements ISecUserFactory {

  /**
   * The interface says this returns null when no username matches, but this default never returns.
   * Callers that rely on the null check need a subclass that overrides it.
   */
  public ISecUser loadUserByUsername( DBconnection conn, String username ) throws LoggableException {
    throw new NotImplementedException();
  }

  public void lockout( DBconnection conn, long secUserID ) throws LoggableException {
    throw new NotImplementedException();
  }

  /**
   * None of the four loadUserByUsernamePassword overloads delegates to another. A subclass that
   * overrides one of them still gets NotImplementedException from the other three.
   */
  public SecUser loadUserByUsernamePassword( DBconnection pConn,
                                             String username,
                                             String password,
                                             boolean showInactive,
                                             SecUser newSecUser
                                             ) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser loadUserByUsernamePassword( DBconnection conn,
                                             String username,
                                             String password,
                                             boolean showInactive
                                             ) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser loadUserByUsernamePassword(DBconnection conn,
                                            String username,
                                            String password,
                                            boolean showInactive,
                                            SecUser newSecUser,
                                            boolean pPassThroughHashes
                                           ) throws LoggableException {
    throw new NotImplementedException();
  }
  
  public SecUser loadUserByUsernamePassword(DBconnection conn,
                                            String username,
                                            String password,
                                            boolean showInactive,
                                            boolean pPassThroughHashes
                                           ) throws LoggableException {
    throw new NotImplementedException();
  }
  /**
   * The three load overloads are likewise independent. Overriding load(conn, id) does not make the
   * active-only or cache-checking variants work.
   */
  public SecUser load(DBconnection pConn, long id) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser load(DBconnection pConn, long id, boolean showActiveOnly, boolean retrieveFromCache) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser load( DBconnection conn, long id, boolean showActiveOnly ) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser save(DBconnection conn, SecUser secUser) throws SecUserException, LoggableException {
    throw new NotImplementedException();
  }

  /**
   * The parameter names differ from the interface's findString and validchars, but the contract is
   * the same: return true if the first string contains any character of the second.
   */
  public boolean containsChars(String password, String letters) {
    throw new NotImplementedException();
  }

  /**
   * The interface expects "success" or an error message, but this throws before returning any
   * string.
   */
  public String changePassword(DBconnection pConn, AuthToken authToken, long entSecUserID_ToModify, String oldpassword, String newpassword0, String newpassword1) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser getUserByContainerUserName(DBconnection pConn, String userName) throws LoggableException {
    throw new NotImplementedException();
  }

  public SecUser getUserByContainerUserName(DBconnection conn, String userName, boolean pCreateIfMissing) throws LoggableException {
    throw new NotImplementedException();
  }

  /**
   * This declares no checked exception, so it compiles only because NotImplementedException is
   * unchecked. Callers get it as a runtime failure.
   */
  public SecUser getUserByUserName(DBconnection conn, String userName) {
    throw new NotImplementedException();
  }

  public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException {
    throw new NotImplementedException();
  }

  public List getIds(DBconnection pConn, IParameterProvider pParameters) throws EntityException {
    throw new NotImplementedException();
  }
}
