/*
 * Provides test-support operations that reset, seed and inspect the repository database, settings,
 * caches, RBAC role contexts and jobs, so test code can put the system into known states. A single
 * shared instance is kept in a static field. getInstance returns it only when the testing setting
 * holds the exact enabling text, while getInternalInstance returns the same instance without that
 * check. The database helpers each open a connection (their own, or one taken from the auth
 * token), run SQL through a cursor and release the cursor and connection in finally blocks. The
 * RBAC helpers follow one sequence: look up the object, pass it to RBACHelper.modify, change the
 * returned object, then commit it.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.UnitTestingDeleter;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.PermissionValue;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.cmee.openapi.service.subsystem.impexp.JobManager;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.preferences.RoleTypeFactory;
import com.renrevik.geneva.rbac.base.IPersistable;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.Permission;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.Role;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleContextType;
import com.renrevik.geneva.rbac.base.RoleContextTypes;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.geneva.rbac.base.RoleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most methods wrap failures in OpenAPIException or LoggableException. Several others
 * (testUpdateAssetDate, testClearDatabase, testDoSQL, the platform, asset-count and simple-query
 * helpers) let the original exception through.
 */
public class UnitTestSubsystem extends SubsystemBase {

  /**
   * Shared by getInstance and getInternalInstance. Whichever is called first creates the instance,
   * and both then return that same object.
   */
  protected static UnitTestSubsystem mInstance = null;

  /**
   * @return instance
   */
  public static synchronized UnitTestSubsystem getInstance() throws OpenAPIException {

    /*
     * UnitTestSubsystem can be made available in two ways. The first is that it is always available to be
     * called from other parts of the system internally, through getInternalInstance. The second is that it is
     * only made available to the APIs if a certain setting is set.
     */
    String lTestingEnabled = SettingsBroker.getInstance().getStringSetting("cmee.extframework.test.enabled");

    // The setting must equal this text exactly, including case and spacing. A null setting or any
    // other value fails with ERR_TESTING_NOT_ENABLED before any instance is created or returned.
    if (lTestingEnabled == null || !lTestingEnabled.equals("enable testing methods")) {
      throw new OpenAPIException(OAPIMessages.ERR_TESTING_NOT_ENABLED);
    }

    if (mInstance == null) {
      mInstance = new UnitTestSubsystem();
    }
    return mInstance;
  }

  /**
   * @return instance
   */
  public static UnitTestSubsystem getInternalInstance() throws OpenAPIException {

    /*
     * Internal access to UnitTestSubsystem, available regardless of the testing setting.
     */

    if (mInstance == null) {
      // Unlike getInstance, this path never consults the testing setting.
      mInstance = new UnitTestSubsystem();
    }
    return mInstance;
  }

  /** Creates a new instance of UnitTestSubsystem */
  private UnitTestSubsystem() {
  }

  /**
   * Sets one date column of a single asset row. pDateField is placed into the UPDATE as the column
   * name exactly as given, so it must name a column of the assets table. pNewDate must be non-null
   * because its time is read to build the literal.
   */
  public void testUpdateAssetDate(
    AuthTokenBean pAuthToken,
    long pAssetID,
    String pDateField,
    Calendar pNewDate
  )
  throws Exception {

    DBconnection lConn = null;
    DBcursorEx lCursor = null;

    String lSql = "";

    try {
      lConn = getConnection(pAuthToken);
      lCursor = lConn.getNewCursor();

      // Formatting the date is left to the cursor. Example: with pAssetID 42 the statement is
      // UPDATE assets SET <pDateField>=<formatted date> WHERE id = 42.
      lSql = "UPDATE assets SET " +
             pDateField + "=" + lCursor.format(pNewDate.getTime()) +
             " WHERE id = " + pAssetID;
      lCursor.doSQL(lSql);

      // Evicts the asset from the cache after the update, on the same connection, so a cached copy
      // does not keep the old date.
      AssetFactory.getInstance().removeFromCache(lConn, new Long(pAssetID));

    } catch (Exception e) {
      // Exceptions are printed and rethrown unchanged.
      e.printStackTrace();
      throw e;

    } finally {
      if (lCursor != null) lCursor.cleanup();
      if (lConn != null) lConn.cleanup();
    }
  }

  /**
   * Changes the approval state of an asset's registrar queue rows for one tab. It opens its own
   * named connection rather than one from pAuthToken, and failures come back wrapped in
   * LoggableException.
   */
  public void testUpdateTabStatus(
    AuthTokenBean pAuthToken,
    boolean pApproved,
    long pUserID,
    String pTab,
    long pAssetID,
    Calendar pDate
  )
  throws Exception {

    DBconnection lConn = null;
    DBcursorEx lCursor = null;

    String lSql = "";

    try {
      lConn = new DBconnection(this.getClass().getName() + ".testUpdateTabStatus()");
      lCursor = lConn.getNewCursor();

      lSql = "UPDATE registrarqueues ";
      lSql += "SET ";
      // The SET list is built piece by piece. The updated date is written only when pDate is
      // given, and the comma before the approval columns is added only in that case, so the list
      // stays valid with or without a date.
      if (pDate != null) lSql += "updateddate=" + lCursor.format(pDate.getTime()) + " ";

      if (!pApproved) {
        if (pDate != null) lSql += ",";
        lSql += " approvedbyid = null, approveddate = null ";

      } else {
        // When approved, approveddate takes the database's current time through the JDBC {fn
        // now()} escape, not pDate, and pUserID is written only in this branch. Example: pApproved
        // true, pUserID 7, pDate null gives SET  approvedbyid = 7, approveddate = {fn now()} WHERE
        // assetid = ...
        if (pDate != null) lSql += ",";
        lSql += " approvedbyid = " + pUserID + ", approveddate = {fn now()} ";
      }

      lSql += "WHERE assetid = " + pAssetID + " ";

      // Rows are limited to queue types whose name, lowercased by the database through the JDBC
      // LCASE escape, equals pTab as formatted by the cursor.
      lSql += "AND queuetype in (SELECT id FROM registrarqueuetypes WHERE {fn LCASE(name) }  = " +
              lCursor.format(pTab) + ") ";

      lCursor.doSQL(lSql);

    } catch (Exception e) {
      e.printStackTrace();
      throw new LoggableException(e);

    } finally {
        if (lCursor != null) lCursor.cleanup();
        if (lConn != null) lConn.cleanup();
    }

  }

  /**
   * Creates and commits a new role context of the given type under a name that must be unused.
   * validateAuthToken runs before the try, so a failure there is not wrapped.
   */
  public void testCreateCustomAccessSetting(
    AuthTokenBean pAuthToken,
    RoleContextType pCasType,
    String pRoleContextName,
    boolean isDefault)
  throws OpenAPIException {

    RoleContext lCustomAccessSetting = null;
    validateAuthToken(pAuthToken);

    try {
      lCustomAccessSetting = RBACHelper.getInstance().getRoleContext(pRoleContextName);

      // An existing context with this name aborts the call. The LoggableException thrown here is
      // caught below and wrapped in a second LoggableException.
      if (lCustomAccessSetting != null) {
          throw new LoggableException("Unable to create custom access setting named [" +
              pRoleContextName + "] because the name is already used");
      }

      lCustomAccessSetting = RBACHelper.getInstance().createSecuritySetting(pCasType);
      lCustomAccessSetting.setLocalName(pRoleContextName);
      // isDefault is stored as the context's apply-to-new flag before the commit.
      lCustomAccessSetting.setApplyToNew(isDefault);

      RBACHelper.getInstance().commit(lCustomAccessSetting);

    } catch (Exception e) {
      throw new LoggableException(e);
    }
  }


  /**
   * Reads the largest asset ID on a fresh connection and returns 0 when selectOne reports no row.
   * Only SQLException becomes ERR_UNKNOWN; any other exception propagates as thrown.
   */
  public long testGetAssetMaxID() throws OpenAPIException {

    long lRet = 0;
    DBcursorEx cursor = null;
    DBconnection conn = null;

    try {
      String lSql = "";
      conn = new DBconnection("get max id from assets");
      cursor = conn.getNewCursor();

      lSql = "SELECT MAX(ID) AS MAXID FROM ASSETS" ;
      if (cursor.selectOne(lSql)) {
        lRet = cursor.getLong("MAXID");
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, sqle);

    } finally {
        if (cursor != null) cursor.cleanup();
        if (conn != null) conn.cleanup();
    }

    return lRet;
  }

  public void testClearCache(
    AuthTokenBean pAuthToken,
    String pCacheName
  )
  throws OpenAPIException {

    ICache lCache = null;
    try {
      // When the lookup returns null, nothing is cleared and the call succeeds. Any exception from
      // the lookup or the clear becomes ERR_UNKNOWN.
      lCache = CacheFactory.getInstance().getExistingCache(pCacheName);
      if (lCache != null) {
        lCache.clear(false);
      }

    } catch (Exception e) {
      throw new OpenAPIException(
        OAPIMessages.ERR_UNKNOWN,
        e);
    }
  }

  public boolean getLicenseState() throws OpenAPIException {
    boolean lRet = false;

    try {
      // Reads the external framework flag as a boolean through the broker. Any failure is printed
      // and reported as ERR_UNKNOWN.
      lRet = (SettingsBroker.getInstance().getBooleanSetting("cmee.extframework.enabled"));
    } catch (Exception e) {
      e.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
    }

    return lRet;
  }

  public void setLicenseState(boolean pLicensed) throws OpenAPIException {
      // The boolean is turned into text by string concatenation, so the stored value is "true" or
      // "false".
      setSetting("cmee.extframework.enabled", ""+pLicensed);
  }

  public void testAcceptableValueListDelete(
    AuthTokenBean pAuthToken,
    long pID
  )
  throws OpenAPIException
  {
    DBconnection lConn = null;

    // Token validation happens before the try, so only a failure in the delete itself is reported
    // as ERR_ACCVAL_DELETE.
    validateAuthToken(pAuthToken);
    try {
      lConn = new DBconnection();
      AcceptableValueFactory.getInstance().delete(lConn, pID);

    } catch (Exception e) {
      throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_DELETE, e);

    } finally {
      if (lConn != null) lConn.cleanup();
    }
  }

  /**
   * Same as setSetting, except that failures are only printed and never reach the caller.
   */
  public void testSetSetting(String pSettingName, String pSettingValue) {
    try {
      setSetting(pSettingName, pSettingValue);

    } catch (OpenAPIException lEx) {
      lEx.printStackTrace();
    }
  }

  /**
   * Returns the value text for a setting, or null. A loaded value is returned directly. Otherwise
   * a temporary value built from the descriptor's default is considered, but only when the
   * descriptor is marked visible-if-undefined.
   */
  public String getSettingValue(String pSettingName) throws OpenAPIException {

    SettingValue lSettingValue = SettingsBroker.getInstance().getSetting(pSettingName);
    String lVal = null;

    if (lSettingValue != null) {
      lVal = lSettingValue.getValue();

    } else {
        if(lSettingValue == null){
          // No value was loaded or created for this name: if the descriptor is visible even when
          // undefined, build a value from the descriptor's default.
          SettingsDescriptor lSd = SettingsBroker.getInstance().getSettingsDescriptor(pSettingName);
          if(lSd != null && lSd.isVisibleIfUndefined()){
              lSettingValue = new SettingValue();
              lSettingValue.setValue(lSd.getDefault());
              lSettingValue.setDescriptor(lSd);
          }
      }

      // On the descriptor-default path the value equals the default itself. The test therefore
      // returns the default unless the setting is hidden or the default is exactly "false".
      // Example: default "false" yields null, default "true" yields "true", a null default yields
      // null. Any exception during the check, such as one from isHiddenSetting, is reported as
      // ERR_INVALID_SYSTEM_SETTING.
      if (lSettingValue != null && lSettingValue.getDescriptor() != null) {
        String lName = lSettingValue.getDescriptor().getName();

        try {
          if ((SettingsBroker.getInstance().isHiddenSetting(lName) == false) &&
               (lSettingValue.getDescriptor() == null ||
                lSettingValue.getDescriptor().getDefault() == null ||
                lSettingValue.getDescriptor().getDefault().equals("true") ||
                !lSettingValue.getValue().equals("false"))) {
            lVal = lSettingValue.getValue();
          }

        } catch (Exception e) {
          DebugLog.getInstance().printStackTrace(e);
          throw new OpenAPIException(OAPIMessages.ERR_INVALID_SYSTEM_SETTING);
        }
      }
  }

  return lVal;
}

  public void testSetProperty(String pPropName, String pPropValue) {
      // Sets a JVM-wide system property, visible to all code running in the same process.
      System.setProperty(pPropName, pPropValue);
  }

  public void testDeleteAsset(
    AuthTokenBean pAuthToken,
    long pId
  )
  throws OpenAPIException
  {
      // UnitTestingDeleter is given only the asset ID here, so it handles the database work
      // without a connection from this class.
      UnitTestingDeleter utd = new UnitTestingDeleter();
      try {
          utd.utDeleteAsset(pId);
      }
      catch (Exception e) {
          e.printStackTrace();
          throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
      }
  }

  /**
   * Performs the same deletion on the caller's connection, leaving commit or rollback to the
   * caller. testDeleteAssetType uses this on the connection it later commits or rolls back.
   */
  public void testDeleteAsset(
      AuthTokenBean pAuthToken,
      DBconnection pConn,
      long pId
      )
      throws OpenAPIException
      {
          UnitTestingDeleter utd = new UnitTestingDeleter();
          try {
              utd.utDeleteAsset(pConn, pId);
          }
          catch (Exception e) {
              e.printStackTrace();
              throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
          }
      }

  public void testDeleteUser(
    AuthTokenBean pAuthToken,
    long pUserId
  )
  throws OpenAPIException
  {
    // Deletes the user through UnitTestingDeleter on a new connection. The connection is cleaned
    // up whether or not the delete succeeds, and failures become ERR_UNKNOWN.
    UnitTestingDeleter lUtd = new UnitTestingDeleter();
    DBconnection lConn = null;
    try {
      lConn = new DBconnection("testDeleteUser");
      lUtd.utDeleteUser(lConn, pUserId);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
    } finally {
      if(lConn!=null) lConn.cleanup();
    }
  }

  public void testDeleteProject(
    AuthTokenBean pAuthToken,
    long pProjectId
  )
  throws OpenAPIException
  {
    // Same pattern as testDeleteUser, applied to a project.
    UnitTestingDeleter lUtd = new UnitTestingDeleter();
    DBconnection lConn = null;
    try {
      lConn = new DBconnection("testDeleteProject");
      lUtd.utDeleteProject(lConn, pProjectId);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
    } finally {
      if(lConn!=null) lConn.cleanup();
    }
  }


  /**
   * Deletes an asset type on the caller's connection. It first deletes every asset that the asset
   * query returns for the type, using the caller's auth token for the query. It then deletes the
   * type row and finally its cache entry. Assets are removed before the type they reference.
   */
  public void testDeleteAssetType(
    AuthTokenBean pAuthToken,
    DBconnection pConn,
    long pId
    )
    throws OpenAPIException
    {
        try {

            AssetCriteria lAssetCriteria = new AssetCriteria();
            lAssetCriteria.setAssetTypeCriteria(pId);
            Asset[] lAssets = AssetSubsystem.getInstance().assetQuery(pAuthToken, lAssetCriteria);
            for (int i=0; i<lAssets.length; i++) {
              testDeleteAsset(pAuthToken, pConn, lAssets[i].getID());
            }

            AssetTypeFactory.getInstance().delete(pConn, pId);
            // Evicts the cache entry only after the delete, so the type cannot be found in the
            // cache once its row is gone.
            AssetTypeFactory.getInstance().removeFromCache(pConn, new Long(pId));
        }

        catch (Exception e) {
            e.printStackTrace();
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
    }

  public void testDeleteAssetType(
      AuthTokenBean pAuthToken,
      long pId
      )
      throws OpenAPIException
      {
        DBconnection lConn = null;
          try {

              // Runs the connection-taking overload on a new connection and commits through the
              // native connection only after every step succeeds. On failure it rolls back,
              // printing but not throwing rollback errors. OpenAPIException is rethrown unchanged;
              // other exceptions are wrapped as ERR_UNKNOWN.
              lConn = new DBconnection("DeleteAssetTest");
              testDeleteAssetType(pAuthToken, lConn, pId);
              lConn.getNativeConnection().commit();
          }

          catch(OpenAPIException oapie) {
                try {
                  lConn.getNativeConnection().rollback();

                } catch(SQLException sqle){
                    sqle.printStackTrace();
                }
                oapie.printStackTrace();
                throw oapie;
          }
          catch (Exception e) {
              try {
                  if (lConn != null) lConn.getNativeConnection().rollback();
                } catch(SQLException sqle){
                    sqle.printStackTrace();
                }
              e.printStackTrace();
              throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
          } finally {
            if(lConn!=null) lConn.cleanup();
          }
      }

  public void testRestartJobMonitor() {

      JobManager.getInstance().refreshJobMonitor();
  }

  public void testLogMessage(String pMessage) throws OpenAPIException {
      try {
          // Writes the message to both standard output and standard error, so it appears in either
          // stream.
          System.out.println(pMessage);
          System.err.println(pMessage);
      }
      catch (Exception e) {
          throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
      }
  }

  /**
   * Assigns a setting's value through SettingsBroker. If no value exists yet, a new one is built
   * with the matching descriptor and section, flagged as loaded from a properties file and
   * registered with addValue before the text is assigned.
   */
  private void setSetting(String pSettingName, String pSettingValue) throws OpenAPIException {
    try {
        SettingValue lValue = SettingsBroker.getInstance().getSetting(pSettingName);
        SettingsDescriptor lDescriptor = SettingsBroker.getInstance().findDescriptor(pSettingName);

        // create and register a value if none exists yet
        if (lValue == null) {
            SettingsSection lSection = SettingsBroker.getInstance().findSectionForSetting(pSettingName);
            lValue = new SettingValue();
            lValue.setDescriptor(lDescriptor);
            lValue.setSection(lSection);
            lValue.setLoadedFromPropertiesFile(true);
            SettingsBroker.getInstance().addValue(lValue);
        }

        // The descriptor is assigned again for existing values too, so a value found by name ends
        // up tied to whatever findDescriptor returned.
        lValue.setDescriptor(lDescriptor);
        lValue.setValue(pSettingValue);
    }
    catch (Exception e) {
        e.printStackTrace();
        throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
    }
  }

  public void testUpdateViewAssetSettng(boolean pRemove) throws OpenAPIException {
      RoleContext lRoleContext = null;
      Role lRole = null;
      Permission lPermission = null;

      // Sets the view permission of role "user" with operator 1 in context "cmee" to 20 when
      // pRemove is true and 30 otherwise, then commits. The change is made on the object returned
      // by modify, not on the one first looked up.
      lRoleContext = RBACHelper.getInstance().getRoleContext("cmee");
      lRoleContext = (RoleContext)RBACHelper.getInstance().modify(lRoleContext);
      lRole = lRoleContext.getRole("user", 1);
      lPermission = lRole.getPermission("view");
      if (pRemove) lPermission.setValue(20);
      else lPermission.setValue(30);
      RBACHelper.getInstance().commit(lRoleContext);
  }

  public void testUpdateUserRole(long pUserID, boolean pRemove) throws OpenAPIException {

      // Adds or removes the "user" role type for pUserID. The holder from getRoleHolder goes
      // through modify before the change, and the modified object is the one committed.
      IRoleHolder lRoleHolder = RBACHelper.getInstance().getRoleHolder(pUserID, true);

      lRoleHolder = (IRoleHolder)RBACHelper.getInstance().modify((IPersistable)lRoleHolder);

      if (pRemove) lRoleHolder.removeRoleType("user");
      else lRoleHolder.addRoleType("user");

      RBACHelper.getInstance().commit((IPersistable)lRoleHolder);
  }

  public void testUpdateProjectAdminRole(long pUserID, boolean pRemove)
  throws OpenAPIException {

      // Same sequence as testUpdateUserRole, applied to the "projectAdministrator" role type.
      IRoleHolder lRoleHolder = RBACHelper.getInstance().getRoleHolder(pUserID, true);

      lRoleHolder = (IRoleHolder) RBACHelper.getInstance().modify((IPersistable)lRoleHolder);

      if (pRemove) lRoleHolder.removeRoleType("projectAdministrator");
      else lRoleHolder.addRoleType("projectAdministrator");

      RBACHelper.getInstance().commit((IPersistable)lRoleHolder);
  }


  /**
   * Removes a project's asset links and the data hanging off them, inside one transaction begun on
   * the native connection. Deletes run from dependents to parents: survey answers, event handlers,
   * surveys taken, surveys, and finally the projectsassets rows.
   */
  public void testExtractionResetDatabaseForProject(long pProjectID) throws OpenAPIException {

    DBcursorEx cursor = null;
    DBcursorEx cursor2 = null;
    DBconnection conn = null;

    String lSql = "";

    try {
      try {
        conn = new DBconnection("extraction subsystem reset database to pretest conditions");
        conn.getNativeConnection().beginTransaction();

        cursor =  conn.getNewCursor();
        cursor2 = conn.getNewCursor();

        // The nested subqueries walk from the project to its projectsassets rows, their surveys,
        // the surveys taken and the answers. This statement must run while those parent rows still
        // exist, or the subqueries would match nothing.
        lSql = "delete from ENTSURVEYANSWERS where takenid in "+
                "(select id from entsurveystaken where surveyid in "+
                "(select id from cmeesurveys where entitypkvalue in " +
                "(select id from projectsassets where projectid = " +
                pProjectID+ ")))";

        int rc = cursor.doSQL(lSql);

        // remove the event handlers of each extraction in the project
        lSql = "SELECT id FROM projectsassets WHERE projectid = " + pProjectID;
        // A second cursor runs the deletes because the first is still iterating the ID result set.
        // If rc1 is false, the loop body is skipped.
        boolean rc1 = cursor.doSelect(lSql);
        while(rc1 && cursor.fetch()){
            // Each handler row is removed when the extraction is either its origin or its
            // interested entity. Both sides are matched together with the Extraction class name as
            // entity type.
            lSql = "DELETE FROM eventhandlers WHERE (originentityid = " + cursor.getLong("id") + " " ;
            lSql += "AND originentitytype = 'com.renrevik.cmee.entity.extraction.Extraction') ";
            lSql += "OR (interestedentityid = " + cursor.getLong("id") + " ";
            lSql +=  "AND interestedentitytype = 'com.renrevik.cmee.entity.extraction.Extraction')";

            rc = cursor2.doSQL(lSql);
        }

        lSql = "delete from ENTSURVEYSTAKEN where surveyid in " +
                "(select id from cmeesurveys where entitypkvalue in " +
                "(select id from projectsassets where projectid = "+
                pProjectID +"))";

        rc = cursor.doSQL(lSql);

        lSql = "delete from CMEESURVEYS where entitypkvalue in " +
                "(select id from projectsassets where projectid = "+
                pProjectID  + ")";

        rc = cursor.doSQL(lSql);

        lSql = "delete from PROJECTSASSETS where projectid = "+
                pProjectID;
        rc = cursor.doSQL(lSql);

        // Commits only after all the steps succeed. Any exception rolls everything back, is logged
        // and printed, and is reported as ERR_USER_UNABLE_TO_RESET_DATABASE.
        conn.getNativeConnection().commit();
      } catch (Exception sqle) {
        new LoggableException(sqle).log();
        sqle.printStackTrace();
        if (conn != null) conn.getNativeConnection().rollback();
        throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_RESET_DATABASE, sqle);
      } finally {
        if (cursor != null) cursor.cleanup();
        if (cursor2 != null) cursor2.cleanup();
        if (conn != null) conn.cleanup();
      }
    } catch (SQLException sqle) {
      // Handles a SQLException thrown by the rollback inside the inner handler, reporting it with
      // the same message.
      new LoggableException(sqle).log();
      throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_RESET_DATABASE, sqle);
    }
  }


    /**
     * Empties the asset, asset type, categorization, acceptable value, registrar queue, vendor and
     * related tables, then resets ID counters. Statements run one at a time on one cursor. The
     * first failing statement stops the sequence, and its exception is printed and rethrown.
     */
    public void testClearDatabase() throws Exception {

        DBconnection lConn = null;
        DBcursorEx lCursor = null;

        String lSql = "";

        try {
            lConn = new DBconnection(this.getClass().getName() + ".clearDestinationDatabase()");
            lCursor = lConn.getNewCursor();

            // Order matters: rows that refer to assets or asset types are deleted before the
            // assets and assettypes tables, as the notes further down state.
            lSql = "delete from assettypeschema";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM REQUIREDMATERIALS";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM projectsassets";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM acceptablevalues";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM acceptablevaluelists";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM assetcategorizations";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM CATEGORIZATIONSINDEX";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM projectcategorizations";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM categorizations";
            lCursor.doSQL(lSql);

            lSql = "DELETE from cattypeexternalidindex";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM categorizationtypes";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM REGISTRARQUEUES";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM ASSETXML";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM ASSETXMLINDEX";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM ASSETRELATIONSHIPS";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM assetcontacts";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM ASSETFILES";
            lCursor.doSQL(lSql);

            //tables with an assetID column are deleted before the assets table
            lSql = "DELETE FROM ASSETKEYWORDS";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM assetusage";
            lCursor.doSQL(lSql);

            //policy statements run after assetkeywords and before assets
            lSql = "DELETE FROM policyassertionresults";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM policyassertions";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM UNIQUEELEMENTVALUES";
            lCursor.doSQL(lSql);

            //assets table is cleaned out after all others with assetid
            //and subassetid columns
            lSql = "DELETE FROM assets";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM relationshiptypes";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM vendors";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM registrarqueuetypes";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM assettypeviewerxmls";
            lCursor.doSQL(lSql);

            lSql = "DELETE FROM assettypeeditorxmls";
            lCursor.doSQL(lSql);

          lSql = "DELETE FROM uniqueelementvalues";
          lCursor.doSQL(lSql);

          lSql = "DELETE FROM ASSETTYPEARCHETYPE";
          lCursor.doSQL(lSql);

          lSql = "DELETE FROM ASSETXMLINDEXEDFIELDS";
          lCursor.doSQL(lSql);

          lSql = "DELETE FROM assettypes";
          lCursor.doSQL(lSql);

          // Sets the id column of idliststorage to 50000 for each listed table name. Tables not
          // named in the list keep their counters.
          lSql = "update idliststorage "
            + "set id = 50000 where tablename in ('ASSETTYPES', 'PROJECTSASSETS', "
            + "'VENDORS', 'REQUIREDMATERIALS',"
            + "'ACCEPTABLEVALUES', 'ACCEPTABLEVALUELISTS',"
            + "'CATEGORIZATIONSINDEX', 'ASSETCATEGORIZATIONS', 'CATEGORIZATIONS', 'CATEGORIZATIONTYPES',"
            + "'ASSETS', 'ASSETXMLINDEX', 'REGISTRARQUEUES', 'ASSETXML', 'ASSETCONTACTS', "
            + "'ASSETFILES', 'ASSETKEYWORDS', 'RELATIONSHIPTYPES', 'ASSETRELATIONSHIPS')";

          lCursor.doSQL(lSql);


          // Clears the static ID cache after the counters change, so values cached before the
          // reset are dropped.
          DBconnection.clearIDCache();

      } catch (Exception e) {
            e.printStackTrace();
            throw e;
      } finally {
            if (lCursor != null) lCursor.cleanup();
            if (lConn != null) lConn.cleanup();
      }
  }


  public void testResetDatabaseForUserAndRoleSubsystemTests() throws OpenAPIException {

    SecUser lSecUser = null;
    Department[] lDepartments = new Department[0];
    RoleHolder lRoleHolder = null;
    EncryptedPassword lEncryptedPassword = null;
    DBconnection lConn = null;

    try {
        // Restores the admin account (user ID 99) and its roles to a fixed baseline. The user
        // record is overwritten and saved, and a CMEESecUser record is saved for it. Its role
        // holder is then cleared, the needed role types are ensured, and the roles are re-added
        // and committed on one connection.
        lConn = new DBconnection("UnitTestSubsystem.testREsetDatabaseForUserAndRoleSubsystemTests");

            lEncryptedPassword = new EncryptedPassword();

            //reset the admin user to its initial state
            lSecUser = SecUserFactory.getInstance().load(lConn, 99L);
            // An empty department array removes all of the user's department links.
            lSecUser.setDepartments(lDepartments);
            lSecUser.setUserName("admin");
            lSecUser.setFirstname("Repository");
            lSecUser.setLastname("Admin");
            lSecUser.setEmailAddress("admin@example.com");
            lSecUser.setPhoneNumber("555-0100");
            // The password is stored as the digest of the given text. The account is set so its
            // password never expires and no change is required at next login.
            lSecUser.setPassword(lEncryptedPassword.digest("<ADMIN_PASSWORD>"));
            lSecUser.setStatusActiveInEnterprise();
            lSecUser.setMustChangePassword(false);
            lSecUser.setPasswordNeverExpires(true);

            //save changes..
            lSecUser = SecUserFactory.getInstance().save(lConn, lSecUser);
            //create cmeesecuser record
            CMEESecUserFactory.getInstance().save(lConn, new CMEESecUser(lSecUser));

            //set up role holder for admin user
            lRoleHolder = (RoleHolder)RBACHelper.getInstance().getRoleHolder(lSecUser.getID(), true);
            // Role types are cleared on the object returned by modify, so the later adds start
            // from an empty set.
            lRoleHolder = (RoleHolder)RBACHelper.getInstance().modify(lRoleHolder);
            //remove all existing role types
            lRoleHolder.clearRoleTypes();

            //create roles in case they don't exist
            createRoleType(lConn, "user");
            // Each name is saved as a role type only if RBACHelper does not already return one.
            // "admin" and "systemAdministrator" are not created here, so adding them succeeds only
            // if they already exist.
            createRoleType(lConn, "registrarAdministrator");
            createRoleType(lConn, "accessAdministrator");
            createRoleType(lConn, "projectAdministrator");
            createRoleType(lConn, "projectAdministrator");

            //add roles to admin user
            try{  lRoleHolder.addRoleType("admin");  } catch(Exception e){};
            // Each add is wrapped separately, so one failing role type does not stop the others.
            // Failures are silently ignored.
            try{  lRoleHolder.addRoleType("user");  } catch(Exception e){};
            try{  lRoleHolder.addRoleType("registrarAdministrator");  } catch(Exception e){};
            try{  lRoleHolder.addRoleType("accessAdministrator");  } catch(Exception e){};
            try{  lRoleHolder.addRoleType("projectAdministrator");  } catch(Exception e){};
            try{  lRoleHolder.addRoleType("systemAdministrator");  } catch(Exception e){};

            //save status
            RBACHelper.getInstance().commit(lRoleHolder);

    } catch (Exception e2) {
        e2.printStackTrace();
        // Any failure is rethrown as an unchecked RuntimeException that carries only the message,
        // not the cause.
        throw new RuntimeException(e2.getMessage());

    } finally {
        if(lConn != null) lConn.cleanup();
    }
  }

  private void createRoleType(DBconnection pConn, String lRoleTypeName) throws Exception {

      RoleType lRoleType = null;
      RoleTypeFactory lRoleTypeFactory = new RoleTypeFactory();

      //create role if not created.
      try {
              // Saves a new role type through a fresh RoleTypeFactory only when RBACHelper returns
              // no role type with this name. Errors are printed and rethrown.
              if(RBACHelper.getInstance().getRoleType(lRoleTypeName) == null){

                  lRoleType = (RoleType)lRoleTypeFactory.getEmptyEntity();
                  lRoleType.setLocalName(lRoleTypeName);
               lRoleTypeFactory.save(pConn, lRoleType);
              }

          } catch (Exception e) {
              e.printStackTrace();
              throw e;
          }

  }

  public void testCasDelete(
          AuthTokenBean pAuthToken,
          String pCasName
          )
          throws Exception {

              RoleContext lCas = null;

              try {
                  // Deletes the named role context if it exists; a missing name is a no-op.
                  // Failures are wrapped as ERR_UNKNOWN.
                  lCas = RBACHelper.getInstance().getRoleContext(pCasName, false);
                  if(lCas != null) {
                    RBACHelper.getInstance().delete(lCas);
                  }

              } catch (Exception e) {
                  throw new OpenAPIException(
                          OAPIMessages.ERR_UNKNOWN,
                          "SERVERE",
                          e);
              }
          }

  public void testCasCreate(
          AuthTokenBean pAuthToken,
          String pCasName,
          String pCasType
          )
          throws Exception {

              RoleContext lCas = null;

              try {
                  // Creates a context only when none named pCasName exists, so a second call
                  // leaves a single context. The type string is resolved through RoleContextTypes.
                  lCas = RBACHelper.getInstance().getRoleContext(pCasName, false);
                  if(lCas == null) {
                      lCas = RBACHelper.getInstance().createSecuritySetting(RoleContextTypes.getInstance().getRoleContextType(pCasType));
                      lCas.setLocalName(pCasName);
                      RBACHelper.getInstance().commit(lCas);
                  }

              } catch (Exception e) {
                  throw new LoggableException(e);
              }
          }


  public void testRoleContextAddRole(
          AuthTokenBean pAuthToken,
          String pRoleContextName,
          String pRoleName,
          String pRoleOperator)
  throws Exception {

      RoleContext lRoleContext = null;
      RoleType lRoleType = null;
      // The operator text is converted before the try, so a failure here is not wrapped. Inside
      // the try, a missing role type or context raises a LoggableException, and the catch wraps it
      // again.
      int lRoleOperator = Role.getOperatorType(pRoleOperator);

      try {
          lRoleType = RBACHelper.getInstance().getRoleType(pRoleName, true);
          if (lRoleType == null)
              throw new LoggableException("Role [" + pRoleName + "] does not exist");


          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);
          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");

          // The role is added and the context committed only when the context lacks a role with
          // this name and operator, so repeated calls change nothing.
          if (!lRoleContext.hasRole(pRoleName, lRoleOperator)) {

             lRoleContext = (RoleContext)RBACHelper.getInstance().modify(lRoleContext);

             lRoleContext.addRole(pRoleName, lRoleOperator);

             RBACHelper.getInstance().commit(lRoleContext);
          }

      } catch (Exception e) {
          throw new LoggableException(e);
      }
  }

  public String testRoleContextGetPermissionFromRole(
          AuthTokenBean pAuthToken,
          String pRoleContextName,
          String pPermissionName,
          String pRoleName,
          String pRoleOperator)
  throws Exception {

    // Returns "inherit", "grant" or "deny" for one permission of a role in a context. It returns
    // null when the context has no role with that name and operator.
    validateAuthToken(pAuthToken);

    RoleContext lRoleContext = null;
    int lRoleOperator = Role.getOperatorType(pRoleOperator);
    RoleType lRoleType = null;
    Role lRole = null;
    Permission p = null;
    String ret = null;
    String lRoleName = null;

    try {

      lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);

      if (lRoleContext == null) {
        throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");
      }

      if (!lRoleContext.hasRole(pRoleName, lRoleOperator)) {
        return null;
      }

      lRole = lRoleContext.getRole(pRoleName, lRoleOperator);

      p = lRole.getPermission(pPermissionName);
      // Only the three named Permission constants map to text; any other value throws. Every
      // exception in this block, including a missing context, is replaced by a plain Exception
      // with a descriptive message and no cause.
      switch (p.getValue()) {
        case Permission.VALUE_INHERIT : ret = "inherit"; break;
        case Permission.VALUE_GRANT : ret = "grant"; break;
        case Permission.VALUE_OVERRIDE_DENY : ret = "deny"; break;
        default: throw new Exception("Permission value [" + p.getValue() + "] is not a recognized permission value.");
      }

      return ret;


    } catch (Exception le) {
        le.printStackTrace();
        throw new Exception("Unable to get permission " + pPermissionName + " from the " + pRoleOperator + " operator of the " + pRoleName + " in RoleContext [" + pRoleContextName +"]");
    }
  }

  public String[] testRoleContextGetAllRoles(
          AuthTokenBean pAuthToken,
          String pRoleContextName)
  throws Exception {

      RoleContext lRoleContext = null;
      RoleType lRoleType = null;
      String[] lRoleNames = null;
      String lRoleName = null;

      try {

          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);

          if (lRoleContext == null) {
            throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");
          }

          Role lRole = null;
          // Returns the role type name of every role in the context's role map. The array has one
          // slot per key and is filled in the map's iteration order. Any failure becomes a plain
          // Exception without the cause.
          Map roleMap = lRoleContext.getRoles();
          lRoleNames = new String[roleMap.keySet().size()];
          int index = 0;
          for (Iterator i = roleMap.keySet().iterator(); i.hasNext();) {
            lRole = (Role)roleMap.get(i.next());
            lRoleName = lRole.getType().getName();
            lRoleNames[index] = lRoleName;
            index++;

          }

          return lRoleNames;


      } catch (Exception le) {
          throw new Exception("Unable to remove " + lRoleName + " from RoleContext [" + pRoleContextName +"]");
      }
    }


  public void testRoleContextRemoveAllRoles(
          AuthTokenBean pAuthToken,
          String pRoleContextName)
  throws Exception {

      RoleContext lRoleContext = null;

      try {
          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);
          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");

          // Clears every role of the named context on its modify copy and commits that copy. A
          // missing context raises before anything is changed.
          lRoleContext = (RoleContext)RBACHelper.getInstance().modify(lRoleContext);
          lRoleContext.clearRoles();
          RBACHelper.getInstance().commit(lRoleContext);

      } catch (Exception e) {
          throw new LoggableException(e);
      }
  }

  public void testRoleContextRemoveRole(
          AuthTokenBean pAuthToken,
          String pRoleContextName,
          String pRoleName,
          String pRoleOperator)
  throws Exception {

      RoleContext lRoleContext = null;
      RoleType lRoleType = null;

      validateAuthToken(pAuthToken);

      int lRoleOperator = Role.getOperatorType(pRoleOperator);
      try {

          // Both the role type and the context must exist, or a LoggableException is raised. A
          // role that is not present in the context is a no-op with no commit.
          lRoleType = RBACHelper.getInstance().getRoleType(pRoleName, true);
          if (lRoleType == null)
              throw new LoggableException("Role [" + pRoleName + "] does not exist");

          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);
          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");


          if (lRoleContext.hasRole(pRoleName, lRoleOperator)) {
              lRoleContext = (RoleContext)RBACHelper.getInstance().modify(lRoleContext);
              lRoleContext.removeRole(pRoleName, lRoleOperator);
              RBACHelper.getInstance().commit(lRoleContext);
          }

      } catch (Exception e) {
          throw new LoggableException(e);
      }
  }

  public void testRoleContextApplySecuritySettingToExisting(
          AuthTokenBean pAuthToken,
          String pRoleContextName)
  throws Exception {

      RoleContext lRoleContext = null;

      validateAuthToken(pAuthToken);

      try {
          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);

          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");

          // Applies the named context to existing objects through RBACHelper, after checking that
          // the context exists.
          RBACHelper.getInstance().applySecuritySettingToExisting(lRoleContext);

      } catch (Exception e) {
          throw new LoggableException(e);
      }

  }

  public void testRoleContextSetPermissions(
          AuthTokenBean pAuthToken,
          String pRoleContextName,
          String pRoleName,
          String pRoleOperator,
          PermissionValue[] pPermissionValueBeans)
  throws Exception {


      RoleContext lRoleContext = null;
      RoleType lRoleType = null;
      Role lRole = null;
      int lRoleOperator = Role.getOperatorType(pRoleOperator);


      validateAuthToken(pAuthToken);

      try {


          // Replaces a role's permissions in a context. The role is created if missing, all its
          // permissions are reset, and then each bean's name and value is added. A null array
          // leaves the role with no permissions, and a commit that returns false raises.
          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);
          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");

          lRoleType = RBACHelper.getInstance().getRoleType(pRoleName, true);
          if (lRoleType == null)
              throw new LoggableException("Role[" + pRoleName + "] does not exist");


          lRoleContext = (RoleContext) RBACHelper.getInstance().modify(lRoleContext);

          lRole = lRoleContext.getRole(pRoleName, lRoleOperator);
          if (lRole == null) {
              lRole = lRoleContext.addRole(pRoleName, lRoleOperator);
          }

          //Remove all persisted permissions to this role so it is a clean slate
          lRole.resetPermissions();

          //Check if we don't have any permissions to set
          if (pPermissionValueBeans != null) {
              for (int i = 0; i < pPermissionValueBeans.length; i++) {
                  lRole.addPermission(
                          pPermissionValueBeans[i].getPermissionName(),
                          pPermissionValueBeans[i].getRbacPermissionValue());
              }
          }

          if (!RBACHelper.getInstance().commit(lRoleContext))
              throw new LoggableException("Unable to save rolecontext [" +
                      pRoleContextName + "]");

      } catch (Exception e) {
          throw new LoggableException(e);
      }
  }

  public void testRoleContextSetPermission(
          AuthTokenBean pAuthToken,
          String pRoleContextName,
          String pRoleName,
          String pRoleOperator,
          PermissionValue pPermissionValueBean)
  throws Exception {

      RoleContext lRoleContext = null;
      RoleType lRoleType = null;
      Role lRole = null;
      int lRoleOperator = Role.getOperatorType(pRoleOperator);
      Permission lPermission = null;

      try {
          lRoleContext = RBACHelper.getInstance().getRoleContext(pRoleContextName, false);
          if (lRoleContext == null)
              throw new LoggableException("RoleContext [" + pRoleContextName + "] does not exist");

          lRoleType = RBACHelper.getInstance().getRoleType(pRoleName, true);
          if (lRoleType == null)
              throw new LoggableException("Role[" + pRoleName + "] does not exist");

          lRoleContext = (RoleContext) RBACHelper.getInstance().modify(lRoleContext);

          lRole = lRoleContext.getRole(pRoleName, lRoleOperator);
          if (lRole == null) {
              lRole = lRoleContext.addRole(pRoleName, lRoleOperator);
          }

          // Updates the permission in place when the role already has it, otherwise adds it.
          // pPermissionValueBean must be non-null because its name is read here.
          lPermission = lRole.getPermission(pPermissionValueBean.getPermissionName());

          if (lPermission != null) {
            lPermission.setValue(pPermissionValueBean.getRbacPermissionValue());
          } else {
            lRole.addPermission(
                pPermissionValueBean.getPermissionName(),
                pPermissionValueBean.getRbacPermissionValue());
          }

          if (!RBACHelper.getInstance().commit(lRoleContext))
              throw new LoggableException("Unable to save rolecontext [" +
                      pRoleContextName + "]");

      } catch (Exception e) {
          throw new LoggableException(e);

      }
  }


  public int testDoSQL(String pSQL) throws Exception {

      DBconnection lConn = null;
      DBcursorEx lCursor = null;

      try {
          // Runs one statement exactly as given, through a prepared cursor on a new connection,
          // and returns the count from doSQL. Exceptions propagate unchanged after cleanup.
          lConn = new DBconnection(this.getClass().getName() + ".doSQL()");
          lCursor = lConn.getNativeConnection().prepareCursor(pSQL);
          return lCursor.doSQL();


      } finally {
          if(lCursor!=null) lCursor.cleanup();
          if(lConn!=null) lConn.cleanup();
      }
  }

  public String testDetermineDBPlatform() throws Exception {

    String lPlatform = "unknown";
    DBconnection lConn = null;
    String lDriver = null;

    try {
        lConn = new DBconnection(this.getClass().getName() + ".testDetermineDBPlatform()");
        // Asks the native connection for its driver string. The connection is cleaned up before
        // the string is examined, and cleanup errors are ignored.
        lDriver = lConn.getNativeConnection().getDriver();

    } finally {
        if(lConn!=null) {
            try {
                lConn.cleanup();

            } catch(Exception lEx){
                // ignore...
            }
        }
    }

    if (lDriver != null) {
      // Uses case-sensitive substring search in this order, first match winning. A driver
      // containing "oracle" gives "oracle", "microsoft" gives "mssql" and "ibm" gives "udb".
      // Anything else, or a null driver, leaves "unknown".
      if (lDriver.indexOf("oracle") >= 0) {
        lPlatform = "oracle";

      } else if (lDriver.indexOf("microsoft") >= 0) {
        lPlatform = "mssql";

      } else if (lDriver.indexOf("ibm") >= 0) {
        lPlatform = "udb";
      }
    }
    return lPlatform;
  }

  public boolean testHasSufficientAssets() throws Exception {

    DBconnection lConn = null;
    DBcursorEx lCursor = null;
    boolean lStatus = true;
    boolean ret = true;

    // The connection is opened before the try, so a failure here propagates with nothing to clean
    // up.
    lConn = new DBconnection(this.getClass().getName() + ".generateAssets()");
    try {
      String lSQL = "select count(*) TOTAL from ASSETS";
      lCursor = lConn.getNativeConnection().prepareCursor(lSQL);
      lStatus = lCursor.doSelect();

      // Returns false when the assets table holds more than 100 rows and true otherwise, including
      // when no count row is fetched. Example: 100 rows gives true, 101 gives false.
      if (lStatus  && lCursor.fetch()) {
        int lCount = lCursor.getInt("TOTAL");
        if (lCount > 100) {
          ret = false;
        }
      }
    } finally {
      if (lCursor != null) lCursor.cleanup();
      lConn.cleanup();
    }

    return ret;
  }

  public String[] testDoSimpleQueryWithAuthtoken(
    AuthTokenBean pAuthToken,
    String[] pArgs,
    String pColumnName,
    String pQuery)
  throws Exception {

      DBconnection lConn = null;
      try {
          // Runs the parameterised query on a connection obtained from the auth token and releases
          // it with cleanupConnection.
          lConn = getConnection(pAuthToken);
          return testDoSimpleQuery(lConn, pArgs, pColumnName, pQuery);
      } finally {
          cleanupConnection(lConn);
      }
  }

  public String[] testDoSimpleQuery(String[] pArgs, String pColumnName, String pQuery) throws Exception {
      DBconnection lConn = null;

      try {
          // Same query helper, run on a fresh connection named for this method.
          lConn = new DBconnection("UnitTestSubsystem::testDoSimpleQuery");
          return testDoSimpleQuery(lConn, pArgs, pColumnName, pQuery);
      } finally {
          if(lConn != null) lConn.cleanup();
      }
  }

  private String[] testDoSimpleQuery(
      DBconnection pConn,
      String[] pArgs,
      String pColumnName,
      String pQuery)
  throws Exception {


      List lRetList = new ArrayList();
      DBcursorEx lCursor = null;
      boolean lStatus = true;

      try {
        // Binds pArgs in order to parameters 1 through n, so pArgs must be non-null and match the
        // query's placeholders. The value of pColumnName is then collected from every fetched row.
        lCursor = pConn.getNativeConnection().prepareCursor(pQuery);
        for (int i=0; i<pArgs.length; i++) {
          lCursor.setString(i+1, pArgs[i]);
        }
        lStatus = lCursor.doSelect();

        // The first fetch is tested before the do-while, so an empty result yields an empty array.
        // Each later fetch advances one row until none remain.
        if (lStatus && lCursor.fetch()) {
          do {
            lRetList.add(lCursor.getString(pColumnName));
          } while (lCursor.fetch());
        }


      } catch (Exception ex) {
        throw ex;

      } finally {
        if (lCursor != null) lCursor.cleanup();
      }

    return (String[])lRetList.toArray(new String[lRetList.size()]);
  }

  public void testCleanupNonRunningJobs() throws OpenAPIException {

      try {

          // Holds the JobManager instance's monitor, so other code synchronizing on that object
          // waits while jobs are cleaned up. Any failure is wrapped in OpenAPIException.
          synchronized(JobManager.getInstance()) {

              JobBean[] lJobs = JobFactory.getInstance().loadAll(false);

              for (int i=0; i<lJobs.length; i++) {
                  // Cleans up only the jobs for which _isNotFinished returns false. The other jobs
                  // are left untouched.
                  if (!lJobs[i]._isNotFinished()) {
                      JobManager.getInstance().cleanup(lJobs[i]);
                  }
              }

          }

      }
      catch (Exception e) {
          throw new OpenAPIException(e);
      }
  }

}
