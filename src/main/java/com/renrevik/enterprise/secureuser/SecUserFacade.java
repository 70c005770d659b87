package com.renrevik.enterprise.secureuser;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * Facade for loading <CODE>SecUser</CODE>s for third party interaction.
 */
public class SecUserFacade implements ISecUserFacade {
  /**
   * Loads the <CODE>ISecUser</CODE> with the supplied id.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param id the id of the <CODE>ISecUser</CODE> to load.
   * @return the loaded <CODE>ISecUser</CODE>.
   */
  public ISecUser load( DBconnection pConn, AuthToken authToken, long id ) throws LoggableException {
    // showActiveOnly is false, so inactive users are returned too. retrieveFromCache is true, so
    // the factory may check the cache first.
    return SecUserFactory.getInstance().load(pConn, id, false, true);
  }

  /**
   * Saves the <CODE>ISecUser</CODE>
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param secUser the <CODE>ISecUser</CODE> to save.
   */
  public ISecUser save( DBconnection pConn, AuthToken authToken, ISecUser secUser )
      throws EntityException, SecUserException, LoggableException {
    // The argument must actually be a SecUser. Any other ISecUser implementation causes a
    // ClassCastException.
    return SecUserFactory.getInstance().save(pConn, (SecUser)secUser);
  }

  /**
   * Changes an <CODE>ISecUser</CODE>'s password.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param id the ID of the user whose password we want to change
   * @param oldPassword the old password of this user.
   * @param newPassword the new password for this user.
   * @param confirmationPassword a conformation of the new password.
   * @return an error string.
   */
  public String changePassword( DBconnection pConn, AuthToken authToken, long id, String oldPassword, String newPassword, String confirmationPassword )
    throws LoggableException {
    return SecUserFactory.getInstance().changePassword(pConn, authToken, id, oldPassword, newPassword,confirmationPassword);
  }

  /**
   * Retrieves a <CODE>ISecUser</CODE> by its userName.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param userName the userName of the <CODE>ISecUser</CODE> to get.
   * @return the loaded <CODE>ISecUser</CODE>
   */
  public ISecUser getUserByUserName(DBconnection pConn, String userName)
    throws LoggableException {
    return SecUserFactory.getInstance().getUserByUserName( pConn, userName );
  }

  /**
   * Retrieves a <CODE>ISecUser</CODE> by its container username.
   */
  public ISecUser getUserByContainerUserName(DBconnection pConn, String userName) throws LoggableException {
    // This calls the two-argument overload, so whether a missing user is created is left to the
    // factory's default.
    return SecUserFactory.getInstance().getUserByContainerUserName(pConn, userName);
  }

  /**
   * Get list of ISecUser's populated with Roles.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param pParameters a hash of parameters to filter the users that are returned.
   *
   * @return a list of ISecUser's.
   */
  public List get( DBconnection pConn, IParameterProvider pParameters )
       throws EntityException {
    return SecUserFactory.getInstance().get( pConn, pParameters );
  }

  /**
   * Get list of <CODE>SecUser</CODE>s ids.
   *
   * @param pConn <CODE>DBconnection</CODE> to connect to the db.
   * @param pParameters a hash of parameters to filter the users that are
   * returned.
   *
   * @return a list of <CODE>ISecUser</CODE>s.
   */
  public List getIds( DBconnection pConn, IParameterProvider pParameters )
       throws EntityException {
    return SecUserFactory.getInstance().getIds( pConn, pParameters );
  }
  
  /**
   * Returns a convenient representation of the ISecUser's full name.
   *
   * @param secUser the <CODE>ISecUser</CODE> to get the full name of.
   * @return a convenient representation of the user's name.
   */
  public static String getFullName(ISecUser secUser) throws LoggableException {
    // Passes the user's name parts to the format-driven overload below.
    return getFullName( secUser.getPrefix(),
      secUser.getFirstname(), secUser.getMiddlename(), secUser.getLastname(),
      secUser.getSuffix());
  }

  /**
   * Returns a convenient representation of a SecUser given
   * named parts.
   *
   * @param nameprefix prefix for the SecUser.
   * @param firstname first name for the SecUser.
   * @param middlename middle name for the SecUser.
   * @param lastname last name for the SecUser.
   * @param namesuffix name suffix for the SecUser.
   *
   * @return a name built from the format specified in DefaultConfiguration.getFullnameFormat.
   */
  public static String getFullName(String nameprefix, String firstname,
      String middlename, String lastname, String namesuffix)
      throws LoggableException {
    // The format is split on single spaces into tokens, each a placeholder optionally followed by
    // literal text. Example: format "{last}, {first} {middle}" with middle-as-initial on and names
    // John, Quincy, Adams gives "Adams, John Q.".
    StringBuffer fullname = new StringBuffer();
    String fullnameFormat = DefaultConfiguration.getInstance().getFullnameFormat();

    int i = 0;
    boolean firstPart = true;
    
    while (i < fullnameFormat.length()) {
      int nextspace = fullnameFormat.indexOf(' ',i);

      // The last token has no trailing space, so it ends at the end of the format string.
      if ((nextspace == -1) && (i < fullnameFormat.length())) {
        nextspace = fullnameFormat.length();
      }
      if (nextspace >= 0) {
        // Lowercasing makes placeholder matching case-insensitive, but it also lowercases any
        // literal text kept after the placeholder. For example, "{LAST}X" yields "Adamsx".
        String nextpartFormat = fullnameFormat.substring(i,nextspace).toLowerCase();
        StringBuffer nextpartName = new StringBuffer();
        // Only text after a leading placeholder is kept. A token that does not start with a
        // placeholder, including the empty token between repeated spaces, produces nothing.
        if (nextpartFormat.startsWith("{first}")) {
          nextpartName.append(firstname);
          
          if(nextpartFormat.length() > "{first}".length()) {
            nextpartName.append(nextpartFormat.substring("{first}".length(),nextpartFormat.length()));
          }
        } else if (nextpartFormat.startsWith("{middle}")) {
          // In initial mode only the first character is kept, uppercased, plus a period: "quincy"
          // becomes "Q.". An empty middle name yields nothing.
          if (DefaultConfiguration.getInstance().getFullnameMiddleAsInitial()) {
            if (middlename.length() > 0) {
              nextpartName.append(middlename.substring(0,1).toUpperCase()).append('.');
            }
          } else {
            nextpartName.append(middlename);
          }
          
          if (nextpartFormat.length() > "{middle}".length()) {
            nextpartName.append(nextpartFormat.substring("{middle}".length(),nextpartFormat.length()));
          }
        } else if (nextpartFormat.startsWith("{last}")) {
          nextpartName.append(lastname);
          
          if (nextpartFormat.length() > "{last}".length()) {
            nextpartName.append(nextpartFormat.substring("{last}".length(),nextpartFormat.length()));
          }
        } else if (nextpartFormat.startsWith("{prefix}")) {
          nextpartName.append(nameprefix);

          if (nextpartFormat.length() > "{prefix}".length()) {
            nextpartName.append(nextpartFormat.substring("{prefix}".length(),nextpartFormat.length()));
          }
        } else if (nextpartFormat.startsWith("{suffix}")) {
          nextpartName.append(namesuffix);

          if (nextpartFormat.length() > "{suffix}".length()) {
            nextpartName.append(nextpartFormat.substring("{suffix}".length(),nextpartFormat.length()));
          }
        }

        // Empty parts are skipped, so a missing part leaves no doubled or leading space. For
        // example, an empty middle name in initial mode gives "John Adams".
        if (nextpartName.length() > 0) {
          if(!firstPart) {
            fullname.append(' ');
          }
          firstPart = false;
          fullname.append(nextpartName);
        }
        
        // Moves past the separating space to the start of the next token.
        i = nextspace+1;
      } else {
        i = fullnameFormat.length();
      }
    }
    
    return fullname.toString();
  }


}
