package com.renrevik.enterprise.secureuser;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * Interface for loading SecUserImpls for 3rd party interaction.
 */
public interface ISecUserFacade {

  /**
   * These keys are public constants shared by callers and implementations. Changing a value breaks
   * any code or stored data that already uses the literal string.
   */
  public static final String NAME_PARAMETER = "search.users.name";

  public static final String DEPARTMENT_PARAMETER = "search.users.department";

  public static final String ROLE_PARAMETER = "search.users.role";

  public static final String STATUS_PARAMETER = "search.users.status";

  /**
   * This key, unlike the others, has no "search.users." prefix. It is spelled exactly "id", so an
   * implementation must look it up under that plain name.
   */
  public static final String ID_PARAMETER = "id";
  
  /**
   * Loads the <CODE>ISecUser</CODE> with the supplied id.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param authToken an authentication token for the user performing the operation
   * @param id the id of the <CODE>ISecUser</CODE> to load.
   * @return the loaded <CODE>ISecUser</CODE>.
   */
  public ISecUser load( DBconnection pConn, AuthToken authToken, long id ) throws LoggableException;

  /**
   * Saves the <CODE>ISecUser</CODE>
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param authToken an authentication token for the user performing the operation
   * @param secUser new <CODE>ISecUser</CODE> or <CODE>ISecUser</CODE> to update
   */
  public ISecUser save( DBconnection pConn, AuthToken authToken, ISecUser secUser ) throws EntityException, SecUserException, LoggableException;

  /**
   * Changes an <CODE>ISecUser</CODE>'s password.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param authToken an authentication token for the user performing the operation
   * @param id the ID of the user whose password we want to change
   * @param oldPassword the old password of this user.
   * @param newPassword the new password for this user.
   * @param confirmationPassword a conformation of the new password.
   * @return an error string.
   */
  public String changePassword( DBconnection pConn, AuthToken authToken, long id,
                                String oldPassword, String newPassword, String confirmationPassword ) throws LoggableException;

  /**
   * Retrieves a <CODE>ISecUser</CODE> by its userName.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param userName the userName of the <CODE>ISecUser</CODE> to get.
   * @return the loaded <CODE>ISecUser</CODE>
   */
  public ISecUser getUserByUserName( DBconnection pConn, String userName ) throws LoggableException;

  /**
   * Retrieves a <CODE>ISecUser</CODE> by its container username.
   */
  public ISecUser getUserByContainerUserName(DBconnection pConn, String userName) throws LoggableException;
  
  /**
   * Get list of <CODE>SecUser</CODE>s populated with <CODE>Role</CODE>s.
   *
   * @exclude
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param pParameters a hash of parameters to filter the users that are
   * returned.
   * @return a list of <CODE>ISecUser</CODE>s.
   */
  public List get( DBconnection pConn, IParameterProvider pParameters )
       throws EntityException;

  /**
   * Get list of <CODE>SecUser</CODE>s ids.
   *
   * @exclude
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param pParameters a hash of parameters to filter the users that are
   * returned.
   * @return a list of <CODE>ISecUser</CODE>s.
   */
  public List getIds( DBconnection pConn, IParameterProvider pParameters )
       throws EntityException;

}
