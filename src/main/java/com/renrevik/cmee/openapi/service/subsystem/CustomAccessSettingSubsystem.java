/*
 * Lists custom access setting types and names for callers allowed to view them. Each public method
 * validates the auth token, opens a connection from it and requires SecurityToolChecker.canViewCas
 * for the token's user, throwing ERR_USER_NO_PERMISSION otherwise; the connection is released in a
 * finally block. str2RoleContextType maps the strings "all", "asset" and "file" to role context
 * types, with "all" mapped to null. The name lists come from RBACHelper as role contexts, and only
 * their names are returned.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.preferences.rbac.SecurityToolChecker;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleContextType;
import com.renrevik.geneva.rbac.base.RoleContextTypes;

import java.util.Iterator;
import java.util.List;

/**
 * This class is the subservice for custom access settings.
 */
public class CustomAccessSettingSubsystem extends SubsystemBase {

  /*****************************************************************

   instance variables

   ******************************************************************/

  protected static CustomAccessSettingSubsystem mInstance = null;


  /**
   * Synchronized so concurrent first calls build only one instance.
   */
  public static synchronized CustomAccessSettingSubsystem getInstance() {
    if (mInstance == null) {
      mInstance = new CustomAccessSettingSubsystem();
    }
    return mInstance;
  }


  /***************************************************************

   OPERATIONS - This section of the file contains all of the
   operations that would be exposed to the client

   *************************************************************/

  public String[] getCustomAccessSettingTypes(AuthTokenBean pAuthToken)
    throws OpenAPIException {

    validateAuthToken ( pAuthToken );

    DBconnection lConn = null;

    try {
      // validate the auth token, set the connection
      lConn = getConnection(pAuthToken);
      // Permission is checked for the user behind the token before anything is returned.
      if ( !SecurityToolChecker.canViewCas(lConn, getSecUser(pAuthToken)) ) {
        throw new OpenAPIException( OAPIMessages.ERR_USER_NO_PERMISSION );
      } 
      
      // the supported custom access setting types
      String lTypes[] = {"all", "asset", "file"};
      // A fixed list matching the strings str2RoleContextType accepts.
      return lTypes; 
      
    } 
    catch (OpenAPIException oax) {
      // Permission errors pass through unchanged; any other failure becomes ERR_UNKNOWN.
      throw oax;
    }
    catch (Exception ex) {
      
      throw new OpenAPIException( OAPIMessages.ERR_UNKNOWN, ex );
    }
    finally {
      cleanupConnection( lConn );
    }
  }


  /**
   * An unknown type makes str2RoleContextType throw, which the generic catch logs and reports as
   * ERR_CAS_INVALID_TYPE. If RBACHelper returns null, the result is null rather than an empty
   * array.
   */
  public String[] getCustomAccessSettingNames(AuthTokenBean pAuthToken, String pType)
    throws OpenAPIException {

    DBconnection lConn = null;

    String[] lCustomAccessSettingNames = null;
    List lListAccessSettings = null;
    Iterator lIterator = null;
    RoleContext lRoleContext = null;
    int i = 0;

    validateAuthToken ( pAuthToken );

    try {
      // validate the auth token, set the connection
      lConn = getConnection(pAuthToken);
      if ( !SecurityToolChecker.canViewCas(lConn, getSecUser(pAuthToken)) ) {
        throw new OpenAPIException( OAPIMessages.ERR_USER_NO_PERMISSION );
      }

      // For "all", the type passed to getSecuritySettings is null.
      lListAccessSettings = RBACHelper.getInstance().getSecuritySettings( str2RoleContextType(pType) );
      if ( lListAccessSettings != null ) {
        // The array is sized from the list and filled in iteration order, so i ends at the list
        // size.
        lCustomAccessSettingNames = new String[ lListAccessSettings.size() ];
        lIterator  = lListAccessSettings.iterator();
        while ( lIterator.hasNext() ) {

          lRoleContext = (RoleContext)lIterator.next();

          lCustomAccessSettingNames[i++] = lRoleContext.getName();
        }
      }

    }
    catch ( OpenAPIException oax ) {
      throw oax;
    }
    catch ( Exception e ) {
      new LoggableException( e ).log();
      throw new OpenAPIException( OAPIMessages.ERR_CAS_INVALID_TYPE, e );
    }
    finally {
      cleanupConnection( lConn );
    }
    return lCustomAccessSettingNames;
  }

  
  /**
   * Same checks and error mapping as getCustomAccessSettingNames, but lists only the default
   * settings.
   */
  public String[] getDefaultCustomAccessSettingNames(AuthTokenBean pAuthToken, String pType)
  throws OpenAPIException
  {
    String[] lDefaultCustomAccessSettingNames = null;
    List lListAccessSettings = null;
    Iterator lIterator = null;
    RoleContext lRoleContext = null;
    RoleContextType lCasType = null;
    int i = 0;
    
    DBconnection lConn = null;

    validateAuthToken ( pAuthToken );
    
    try {
      lConn = getConnection(pAuthToken);
      
      if ( !SecurityToolChecker.canViewCas(lConn, getSecUser(pAuthToken)) ) {
        throw new OpenAPIException( OAPIMessages.ERR_USER_NO_PERMISSION );
      }

      lCasType = str2RoleContextType(pType);
      // A specific type asks for its defaults by the type's value; "all" (null) appends the file
      // defaults after the asset defaults in the list returned for assets.
      if (lCasType != null) {
        lListAccessSettings = RBACHelper.getInstance().getDefaultSecuritySettings(lCasType.getValue());
      } else {
        // "all": the defaults of both custom access setting types
        lListAccessSettings = RBACHelper.getInstance().getDefaultSecuritySettings(RBACHelper.ROLECONTEXT_ASSET);
        lListAccessSettings.addAll(RBACHelper.getInstance().getDefaultSecuritySettings(RBACHelper.ROLECONTEXT_FILE));
      }

      if (lListAccessSettings != null) {
        lDefaultCustomAccessSettingNames = new String[lListAccessSettings.size()];
        
        lIterator = lListAccessSettings.iterator();
        while (lIterator.hasNext()) {
          lRoleContext = (RoleContext)lIterator.next();
          lDefaultCustomAccessSettingNames[i++] = lRoleContext.getName();
        }
      }
    }
    catch ( OpenAPIException oax ) {
      throw oax;
    }
    catch ( Exception e ) {
      new LoggableException( e ).log();
      throw new OpenAPIException( OAPIMessages.ERR_CAS_INVALID_TYPE, e );
    }
    finally {
      cleanupConnection( lConn );
    }
    
    return lDefaultCustomAccessSettingNames;
  }


  private RoleContextType str2RoleContextType(String pType) {

    RoleContextType lCasType = null;

    // Matching ignores case, so "Asset" and "FILE" are accepted; any other string throws a
    // RuntimeException, which the callers report as ERR_CAS_INVALID_TYPE.
    if ( pType.equalsIgnoreCase("all") ) {
      lCasType = null;
    }
    else if ( pType.equalsIgnoreCase("asset") ) {

      lCasType = RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING);
    }
    else if ( pType.equalsIgnoreCase("file") ) {


      lCasType = RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_FILE_SECURITY_SETTTING);
    }
    else {

      throw new RuntimeException("RoleContextType[" + pType + "] is not valid");
    }

    return lCasType;
  }

}
