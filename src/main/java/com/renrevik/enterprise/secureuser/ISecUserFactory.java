package com.renrevik.enterprise.secureuser;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * Interface that must be implemented by any SecUserFactory.
 */
public interface ISecUserFactory {

  /**
   * Length of the SecUser schema's username column.
   */
  public static final int SCHEMA_USERNAME_LENGTH = 255;

  /**
   * Length of the SecUser schema's password column.
   */
  public static final int SCHEMA_PASSWORD_LENGTH = 256;

  /**
   * Length of the SecUser schema's email column.
   */
  public static final int SCHEMA_EMAIL_LENGTH = 100;

  /**
   * Length of the SecUser schema's prefix column.
   */
  public static final int SCHEMA_PREFIX_LENGTH = 32;

  /**
   * Length of the SecUser schema's firstname column.
   */
  public static final int SCHEMA_FIRST_LENGTH = 64;

  /**
   * Length of the SecUser schema's middlename column.
   */
  public static final int SCHEMA_MIDDLE_LENGTH = 64;

  /**
   * Length of the SecUser schema's lastname column.
   */
  public static final int SCHEMA_LAST_LENGTH = 64;

  /**
   * Length of the SecUser schema's suffix column.
   */
  public static final int SCHEMA_SUFFIX_LENGTH = 32;

  /**
   * Length of the SecUser schema's phone number columns.
   */
  public static final int SCHEMA_PHONENUMBER_LENGTH = 25;

  /**
   * Returns the user with the given username.
   *
   * @param conn  DBConnection with which to hit the database
   * @param username the username by which to search
   * @return the ISecUser matching the username, or null if no match is found
   */
  public ISecUser loadUserByUsername( DBconnection conn, String username ) throws LoggableException;

  /**
   * Sets a user to a non active state, meaning that the user cannot log in at the current time and should be warned.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param pSecUserID  The ID of the secUser that is being locked out.
   */
  public void lockout( DBconnection pConn, long pSecUserID ) throws LoggableException;

  /**
   * Returns the user, active or not, with the given username and password.
   *
   * @param conn  DBConnection with which to hit the database
   * @param username the username by which to search
   * @param password the password with which to search
   * @param showInactive when <code>true</code> include inactive users in search
   * @return the SecUser matching the username, or null if no match is found
   */
  public SecUser loadUserByUsernamePassword( DBconnection conn, String username,
                                             String password, boolean showInactive  ) throws LoggableException;

  /**
   * Returns the user, active or not, with the given username and password.
   *
   * @param conn  DBConnection with which to hit the database
   * @param username the username by which to search
   * @param password the password with which to search
   * @param showInactive when <code>true</code> include inactive users in search
   * @param pnewSecUser the new secUser that will be created if the user specified had no previous failed logins or locouts.
   * @param pPassThroughHashes when <code>true</code> will not hash the password being checked
   * @return the SecUser matching the username, or null if no match is found
   */
  public SecUser loadUserByUsernamePassword(DBconnection conn,
                                            String username,
                                            String password,
                                            boolean showInactive,
                                            SecUser pnewSecUser,
                                            boolean pPassThroughHashes
                                           ) throws LoggableException;                                         
  
  /**
   * Returns the user, active or not, with the given username and password.
   *
   * @param conn  DBConnection with which to hit the database
   * @param username the username by which to search
   * @param password the password with which to search
   * @param showInactive when <code>true</code> include inactive users in search
   * @param pPassThroughHashes when <code>true</code> will not hash the password being checked
   * @return the SecUser matching the username, or null if no match is found
   */  
  public SecUser loadUserByUsernamePassword(DBconnection conn,
                                            String username,
                                            String password,
                                            boolean showInactive,
                                            boolean pPassThroughHashes
                                           ) throws LoggableException;
                                           
  /**
   * Loads the secUser with the given id.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param id of <CODE>ISecUser</CODE> to load.
   * @return the loaded <CODE>SecUser</CODE>
   */
  public SecUser load( DBconnection pConn, long id ) throws LoggableException;

  /**
   * Loads the secUser with the given id.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param id the id of the <CODE>ISecUser</CODE> to load.
   * @param showActiveOnly when <code>true</code> only include active users in search
   * @param retrieveFromCache when <code>true</code> will check the cache first
   * @return the loaded <CODE>SecUser</CODE>
   */
  public SecUser load( DBconnection pConn, long id, boolean showActiveOnly, boolean retrieveFromCache)
                                                            throws LoggableException;
                                                            
  /**
   * Returns a secUser with the given id.
   *
   * @param conn  DBConnection with which to hit the database
   * @param id the user's id
   * @param showActiveOnly when <code>true</code> only include active users in search
   * @return the SecUser matching the id
   */
  public SecUser load( DBconnection conn, long id, boolean showActiveOnly  ) throws LoggableException;
  
  /**
   * Saves a new user or updates a user's information.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param secUser the new or updated user object
   * @return the updated SecUser that was saved
   */
  public SecUser save( DBconnection pConn, SecUser secUser ) throws EntityException, SecUserException, LoggableException;

  /**
   * Returns whether findString contains any of the characters in validchars.
   *
   * @param findString the String in which to search
   * @param validchars the String containing valid characters
   * @return whether findString contains any of validchars
   */
  public boolean containsChars( String findString, String validchars );

  /**
   * Changes a user's password.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param authToken Object to authenciate the caller.
   * @param entSecUserID_ToModify The id of the user whos password is going to be changed.
   * @param oldpassword the old password
   * @param newpassword0 the new password
   * @param newpassword1 the new password again
   * @return "success" if successful, otherwise an error message string describing
   * the failure
   */
  public String changePassword( DBconnection pConn, AuthToken authToken, long entSecUserID_ToModify, String oldpassword, String newpassword0, String newpassword1 ) throws LoggableException;

  /**
   * Returns a SecUser object with the given container user name.
   *
   * @param pConn  DBConnection with which to hit the database
   * @param userName the containers unique identifier for the user
   * @return the SecUser object of the user that is logged in
   */
  public SecUser getUserByContainerUserName(DBconnection pConn, String userName) throws LoggableException;

  /**
   * Returns a SecUser object with the given user's name, and if the person
   * does not exist in the database and pCreateIfMissing is true, then it
   * will be created.
   *
   * @param conn  DBConnection with which to hit the database
   * @param userName the containers unique identifier for the user
   * @param pCreateIfMissing if user is missing create it on the fly.
   * @return the SecUser of the user that is logged in.
   */
  public SecUser getUserByContainerUserName(DBconnection conn, String userName, boolean pCreateIfMissing) throws LoggableException;
  
  /**
   * Returns a SecUser that has the given user name or null if the user is
   * not in the database
   *
   * @param conn  DBConnection with which to hit the database
   * @param userName the user name of the desired user
   * @return the SecUser that has the given user name
   */
  public SecUser getUserByUserName(DBconnection conn, String userName);

  /**
   * Get list of <CODE>SecUser</CODE>s populated with <CODE>Role</CODE>s.
   *
   * @exclude
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param pParameters a hash of parameters to filter the users that are
   * returned.
   *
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
   *
   * @return a list of <CODE>ISecUser</CODE>s.
   */
  public List getIds( DBconnection pConn, IParameterProvider pParameters )
  throws EntityException;

}
