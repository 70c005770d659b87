/*
 * Shared plumbing for OpenAPI subsystems: token authentication, connection setup with a
 * cluster-affinity check, and transaction helpers. It also attaches SOAP response payloads and
 * cleans up dates and temp streams. Subclasses call getConnection, then beginTransaction, do their
 * work, commit, and call cleanupConnection in a finally block. The transaction and cleanup helpers
 * do nothing when the connection belongs to a REX transaction, leaving commit and release to the
 * enclosing transaction. The login context and RBAC helper fall back to factory singletons unless
 * a setter injects a replacement.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.geneva.cache.cluster.command.ServletComm;
import com.renrevik.geneva.rbac.base.IRBACHelper;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.log4j.Category;
import com.renrevik.util.FileUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;

/**
 * Base class for Subsystem service code.
 */

public abstract class SubsystemBase
{
  private static Category
    sLog =
      Category.getInstance(AssetSubsystem.class);

  /**
   * When null, getLoginContext falls back to the factory's client login context; set through
   * setLoginContext.
   */
  protected ILoginContext
    mLoginContext = null;
  /**
   * When null, getRBAC falls back to RBACHelper.getInstance(); set through setRBAC.
   */
  protected IRBACHelper
    mRBAC = null;

  /**
   * Protocol selectors for attachPayload. Only DIME is tested explicitly; SWA and any other value
   * lead to MIME.
   */
  protected static final int
    DIME = 0;
  protected static final int
    SWA = 1;

  /**
   * Adds the stream as an attachment to the response message of the current Axis call, so it must
   * run inside an Axis request.
   */
  protected void attachPayload(InputStream pInputStream, int pAttachmentProtocol)
                          throws ImportExportException
  {
    // do the attachment
    Message
      lResp = MessageContext.getCurrentContext().getResponseMessage();

    if (pAttachmentProtocol == DIME) {
      lResp.getAttachmentsImpl().setSendType(org.apache.axis.attachments.Attachments.SEND_TYPE_DIME);
    } else {
      lResp.getAttachmentsImpl().setSendType(org.apache.axis.attachments.Attachments.SEND_TYPE_MIME);
    }

    AttachmentPart
      lAttPart = null;
    try {
      String
        lContentType = SettingsBroker.getInstance().getStringSetting(
          "cmee.axis.default-content-type",
          null);

      // An empty configured content type is treated the same as an unset one, so setContent
      // receives null in both cases.
      if (lContentType != null &&
                          lContentType.equals("")) lContentType = null;
      lAttPart = lResp.createAttachmentPart();
      lAttPart.setContent(pInputStream, lContentType);
    } catch(Exception e) {
      throw new ImportExportException(10103,
                          e);
    }

    lResp.addAttachmentPart(lAttPart);
  }

  /**
   * On a cluster, it first checks that this token's running job was registered on this server. It
   * then opens a connection bound to the token. If that connection is inside a REX transaction,
   * the job's counters are bumped, so each call adds one to the job's statistics.
   */
  protected DBconnection getConnection(
    AuthTokenBean pAuthTokenBean)
    throws Exception
  {
    // Make sure we are on the correct server so the correct token is used.

    if (ServletComm.isClustered()) {

      long
        lServerId = ServletCacheCommand.getLocalServer().getID();
      String
        lToken = pAuthTokenBean.getToken();

      String
        lSql = "select clusterinfoid, description from impexpjobs where type=? and state=?";

      DBconnection
        lConn = null;
      DBcursorEx
        lCursor = null;

      try {
        // A separate short-lived connection is used for the affinity lookup, and the finally block
        // always releases it along with the cursor.
        lConn = new DBconnection("REXTransactionSubsystem::beginTransaction");
        lCursor = lConn.getNativeConnection().prepareCursor(lSql);

        lCursor.setLong(1, 5);
        lCursor.setString(2, "running");

        if (lCursor.doSelect()) {

          while (lCursor.fetch()) {

            String
              lTokenFromDatabase = lCursor.getString("description");

            // The stored description is trimmed before it is compared with the token, and a null
            // on either side never matches. A match recorded under a different cluster server ID
            // aborts with an affinity error.
            if (lTokenFromDatabase != null &&
                                lToken != null &&
                                lTokenFromDatabase.trim().equals(lToken)) {

              long
                lServerIdFromDB = lCursor.getLong("clusterinfoid");

              if (lServerIdFromDB !=
                                  lServerId) {
                throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_SERVER_AFFINITY_FAILED);
              }
            }
          }
        }

      } catch(
        SQLException
          sqle)

      {
        // Only SQLException is remapped here. The affinity OpenAPIException thrown inside the try
        // passes through unchanged.
        throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, sqle);
      } finally

      {

        if (lCursor != null) {
          lCursor.cleanup();
        }

        if (lConn != null) {
          lConn.cleanup();
        }
      }
    }

    // Create the connection.

    DBconnection
      lConn = new DBconnection(pAuthTokenBean);

    // Make sure were not already killed.
    if (lConn.isKilled()) {
      // A connection that is already killed is rejected as a timed-out transaction before any work
      // is done on it.
      throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_TIMED_OUT);
    }

    // If were running in a transaction, update the job statistics. (IMPORT/EXPORT).

    if (lConn.isInREXTransaction()) {
      // Set the thread id.
      lConn.getConnectionIndicator().setThreadID(Thread.currentThread().hashCode());

      // Get id of the job.
      long
        lJobId = lConn.getConnectionIndicator().getID();

      // Create another connection for updating the job statistics.

      DBconnection
        lJobConnection = null;

      try {

        // Job statistics are saved through their own connection, so the update does not depend on
        // the caller's connection.
        lJobConnection = new DBconnection("JobConnection");

        JobBean
          lJob = JobFactory.getInstance().load(lJobConnection, lJobId);

        // Both completed and total counts go up by 1; for example, a job at 4 of 4 becomes 5 of 5.
        lJob.addNumComplete(1);
        lJob.addNumTotal(1);

        JobFactory.getInstance().save(lJobConnection, lJob);
      } finally {
        // Always clean up this connection.
        if (lJobConnection != null) {
          lJobConnection.cleanup();
        }
      }
    }

    return lConn;

  }

  /**
   * Connections that belong to a REX transaction are left open so later calls in the same
   * transaction can keep using them.
   */
  protected void cleanupConnection(
    DBconnection
      pConn)
  {
    if (pConn != null &&
                          pConn.isInREXTransaction() == false) {
      pConn.cleanup();
    }
  }

  protected void commit(
    DBconnection
      pConn)
    throws Exception
  {
    // Skips the commit inside a REX transaction, so only the outer transaction decides when
    // changes become permanent.
    if (pConn != null &&
                          pConn.isInREXTransaction() == false) {
      pConn.getNativeConnection().commit();
    }
  }

  protected void rollback(
    DBconnection
      pConn)
  {
    if (pConn != null &&
                          pConn.isInREXTransaction() == false) {
      // Errors from rollback are logged and swallowed, so calling it from an error path cannot
      // replace the original exception.
      try {
        pConn.getNativeConnection().rollback();
      } catch(Throwable ex) {
        sLog.error(ex);
      }
    }
  }

  protected void beginTransaction(
    DBconnection
      pConn)
    throws Exception
  {
    if (pConn != null &&
                          pConn.isInREXTransaction() == false) {
      // Like commit, this is a no-op for null connections and for connections already inside a REX
      // transaction.
      pConn.getNativeConnection().beginTransaction();
    }
  }

  /**
   * Returns the authenticated user for the token. It throws if authentication fails or if no user
   * comes back.
   */
  protected ISecUser getUser(
    AuthTokenBean
      pAuthToken)
    throws OpenAPIException
  {
    ISecUser
      lUser =
        null;
    AuthTokenBean
      lRet =
        null;

    // ask the login context to return a ISecUser object.
    try {
      lUser =
        getLoginContext().authenticateToken(
          pAuthToken.getToken());
    } catch(
      LoggableException
        e) {
      e.log();
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          e);
    } catch(
      AuthenticationException
        ae) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          ae);
    }
    // A token that authenticates but yields no user is treated as an error here, whereas
    // getSecUser returns that null to its caller.
    if (lUser ==
                          null) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER);
    }
    return lUser;
  }

  /**
   * Same authentication steps as getUser, but it first rejects a null bean and then discards the
   * user, checking only that one exists.
   */
  protected void validateAuthToken(
    AuthTokenBean
      pAuthToken)
    throws OpenAPIException
  {
    ISecUser
      lUser =
        null;
    AuthTokenBean
      lRet =
        null;

    if (pAuthToken ==
                          null) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHTOKEN_NULL);
    }
    // ask the login context to return the secureuser object.  If something goes wrong, fail authentication.
    try {
      lUser =
        getLoginContext().authenticateToken(
          pAuthToken.getToken());
    } catch(
      LoggableException
        e) {
      e.log();
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          e);
    } catch(
      AuthenticationException
        ae) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          ae);
    }
    if (lUser ==
                          null) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER);
    }
  }

  /**
   * Passes if a non-empty application token validates. Otherwise, with no application token
   * supplied, the caller must hold the admin role. Anything else ends in a no-permission error.
   */
  protected void validateApplicationToken(
    AuthTokenBean
      pAuthToken)
    throws OpenAPIException
  {
    boolean
      lHasPerms = false;

    // If an application token has been supplied, then check that.
    if (pAuthToken.getApplicationToken() ==
                          null ||
                          pAuthToken.getApplicationToken().length() <=
                          0) {

      // Otherwise, the user must hold the admin role.
      RoleType
        lRoleType = UserSubsystem.getInstance().getRoleHolder(
          pAuthToken).getRoleType(
          "admin");
      // Any non-null role type for "admin" counts as holding the role.
      if (lRoleType !=
                          null) {
        lHasPerms = true;
      }

    } else {
      // Check the app token.
      try {
        AuthenticationSubsystem.getInstance().authTokenValidateApplicationToken(
          pAuthToken.getApplicationToken());
        lHasPerms = true;
      } catch(Exception e) {
        // A failed validation is only logged here. lHasPerms then stays false, which leads to the
        // no-permission error below.
        DebugLog.getInstance().printStackTrace(e);
      }
    }

    if (lHasPerms ==
                          false) {
      throw new OpenAPIException(OAPIMessages.ERR_NO_PERMISSIONS_SYSTEM_SETTING);
    }
  }

  /**
   * Same as getUser, except that a null user from the login context is returned rather than
   * rejected.
   */
  protected ISecUser getSecUser(
    AuthTokenBean
      pAuthToken)
    throws OpenAPIException
  {
    ISecUser
      lUser =
        null;

    // ask the login context to return a ISecUser object.
    try {
      lUser =
        getLoginContext().authenticateToken(
          pAuthToken.getToken());
    } catch(
      LoggableException
        e) {
      e.log();
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          e);
    } catch(
      AuthenticationException
        ae) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          ae);
    }
    return lUser;
  }

  // get the RBAC Object

  protected IRoleHolder getRoleHolder(
    AuthTokenBean
      pAuthToken)
    throws OpenAPIException
  {
    IRoleHolder
      lRoleHolder =
        null;
    ISecUser
      lUser =
        null;

    // ask the login context to return the secureuser object.  If something goes wrong, fail authentication.
    try {
      lUser =
        getLoginContext().authenticateToken(
          pAuthToken.getToken());
    } catch(
      LoggableException
        e) {
      e.log();
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          e);
    } catch(
      AuthenticationException
        ae) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,
                          ae);
    }
    if (lUser ==
                          null) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER);
    }
    // Authenticates first so the role holder is looked up by the real user ID behind the token.
    lRoleHolder =
      getRBAC().getRoleHolder(
        lUser.getID(),
        true);

    return lRoleHolder;
  }

  public ILoginContext getLoginContext()
  {
    // The factory context is not stored into the field, so each call without an injected context
    // asks the factory again.
    if (mLoginContext ==
                          null) {
      return LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
    } else {
      return mLoginContext;
    }
  }

  public void setLoginContext(
    ILoginContext
      pLoginContext)
  {
    mLoginContext =
      pLoginContext;
  }

  public IRBACHelper getRBAC()
  {
    if (mRBAC ==
                          null) {
      return RBACHelper.getInstance();
    } else {
      return mRBAC;
    }
  }

  public void setRBAC(
    IRBACHelper
      pRbac)
  {
    mRBAC =
      pRbac;
  }

  /**
   * Returns the date unchanged if it passes isDateValid. A null or invalid date becomes null.
   */
  protected Date cleanDate(
    Date
      lDate)
  {
    Date
      ret =
        null;
    if (lDate !=
                          null) {
      if (isDateValid(
        lDate) ==
                          true) {
        ret =
          lDate;
      }
    }
    return ret;
  }

  protected boolean isDateValid(
    Date
      lDate)
  {
    Calendar
      lCal =
        Calendar.getInstance();
    lCal.setTime(
      lDate);
    int
      lYear =
        lCal.get(
          Calendar.YEAR);
    // Years below 2 are rejected; for example, a date in year 1 is invalid and one in year 2 is
    // valid.
    if (lYear <
                          2) {
      return false;
    }
    return true;
  }

  /**
   * Closes the holder's stream, then deletes its temp file if there is one. Errors from the delete
   * are ignored, so cleanup never throws from that step.
   */
  protected void cleanupTempStream(
    TempStreamHolder
      streamHolder)
  {
    if (streamHolder !=
                          null) {
      FileUtils.close(
        streamHolder.getInputStream());
      if (streamHolder.getTempFile() !=
                          null) {
        try {
          streamHolder.getTempFile().delete();
        } catch(Exception ignore) {
        }
      }
    }
  }

}  // end class
