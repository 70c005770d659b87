package com.renrevik.cmee.openapi.service.subsystem;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.NameValue;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton service that sends form-letter notifications and lists the substitution names a letter
 * template accepts.
 */
public class NotificationSubsystem extends SubsystemBase
{

    protected static NotificationSubsystem mInstance = null;

    /**
     * @return an instance of this Subsystem object.
     */
    public static synchronized NotificationSubsystem getInstance()
    {
        // Created lazily on the first call and reused after that.
        if (mInstance == null)
            mInstance = new NotificationSubsystem();
        return mInstance;
    }

    /**
     * Create a notification and try sending it immediately.
     *
     * @param pAuthTokenBean -
     *            User beans for passing token infomation. A valid authentication
     *            token is required to perform any OpenAPI action. Once a user
     *            has a logged in (see authService.authRead()), there token
     *            information should be incloded as arguments to the OpenAPI
     *            call.
     * @param pTemplateType -
     *            the name of the form letter to send.
     * @param pRecipients -
     *            {userid, userid} of recipients Yes, this only allows userids
     *            of users to be recipients. CC recipients etc can be set with
     *            the substitutions.
     * @param pSubstitutions -
     *            an array of substitution name/value pairs. Names are the
     *            substitution keys. Values are the data they should be
     *            replaced with.
     * @throws OpenAPIException -
     *             if the authentication token is invalid. Any other failure,
     *             including a failed send, is thrown as a RuntimeException.
     */
    public void notificationCreate(
        AuthTokenBean pAuthTokenBean,
        String pTemplateType,
        String[] pRecipients,
        NameValue[] pSubstitutions)
            throws OpenAPIException
    {
        // The token is checked before a connection is opened, so an invalid token fails with an
        // OpenAPIException and there is nothing to clean up.
        validateAuthToken(pAuthTokenBean);
        FormLetter lFormLetter = null;
        DBconnection lConn = null;
        boolean lStatus = false;
        try
        {
            // Open the database connection and set data properties.
            lConn = getConnection(pAuthTokenBean);
            // The permission check runs before the transaction starts. A refusal throws error
            // 4000, but the catch below turns it into a RuntimeException that keeps only the
            // message.
            if (AssetChecker.getInstance().canNotify(lConn,getSecUser(pAuthTokenBean)) == false)
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);

            beginTransaction(lConn);

            // Set substitution values.
            lFormLetter = new FormLetter();
            lFormLetter.init(lConn, pTemplateType);

            // Null or empty recipient and substitution arrays are skipped rather than rejected, so
            // both are optional.
            if (pRecipients != null && pRecipients.length > 0)
                for (int i = 0; i < pRecipients.length; i++)
                    lFormLetter.addRecipient(pRecipients[i]);

            if (pSubstitutions != null && pSubstitutions.length > 0)
                for (int i = 0; i < pSubstitutions.length; i++)
                    lFormLetter.set(pSubstitutions[i].getName(), pSubstitutions[i].getValue());

            // Invoke the send.
            lStatus = lFormLetter.send();
            // A false send result is turned into an exception so that the commit below never runs
            // for an unsent letter.
            if (lStatus == false)
                throw new RuntimeException("Unable to send notification");

            commit(lConn);
        } catch (Exception e)
        {
            // Every failure leaves as a RuntimeException carrying only the message, including the
            // permission refusal and a failed send. The cause and any OpenAPIException code are
            // dropped.
            throw new RuntimeException(e.getMessage());
        } finally
        {
            // The letter is cleaned up before the connection it was initialised on.
            if (lFormLetter != null)
                lFormLetter.cleanup();
            cleanupConnection(lConn);
        }
    }

    /**
     * Given a template type key, return the set of substitutions that it
     * understands.
     *
     * @param pAuthTokenBean -
     *            A valid authentication token is required to perform any
     *            OpenAPI action.
     * @param pTemplateType -
     *            the name of the form letter.
     * @return String[] of substitution names, sorted by name. Returns a 0
     *         length array when no substitutions are found.
     *
     * @throws OpenAPIException -
     *             if the authentication token is invalid. Any other failure
     *             is thrown as a LoggableException.
     */
    public String[] notificationSubstitutionsRead(AuthTokenBean pAuthTokenBean, String pTemplateType)
            throws OpenAPIException
    {
        validateAuthToken(pAuthTokenBean);
        List lList = new LinkedList();
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        String lSql = null;
        boolean lStatus = false;
        try
        {
            // Maps a letter name to its substitution names. Distinct removes repeated names, and
            // the order by clause makes the returned array sorted.
            lSql = "select distinct es.name substitutionname" +
                   " from formletters fl, formlettersubstitutionindex flsi, emailsubstitutions es" +
                  " where fl.id = flsi.formletterid and es.id = flsi.substitutionid and fl.name=?" +
                  " order by es.name";

            // Open the database connection and set data properties.
            lConn = getConnection(pAuthTokenBean);
            if (AssetChecker.getInstance().canNotify(lConn,getSecUser(pAuthTokenBean)) == false)
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            lCursor = lConn.getNativeConnection().prepareCursor(lSql);

            lCursor.setString(1, pTemplateType);
            lStatus = lCursor.doSelect();
            // When doSelect reports false, no rows are fetched. An unknown template also yields no
            // rows, and both cases give a zero-length array.
            while (lStatus && lCursor.fetch() == true)
                lList.add(lCursor.getString("substitutionname"));
        }
         catch (Exception e)
        {
            // Every failure, including the 4000 permission refusal, becomes this exception. It
            // names the template but does not attach the cause.
            throw new LoggableException("Unable to determine substitution list for template [" + pTemplateType + "]");
        }  finally
        {
            if (lCursor != null) {
             lCursor.cleanup();
          }
            cleanupConnection(lConn);
        }
        // With no rows this returns a zero-length array, not null.
        return (String[]) lList.toArray(new String[]{});
    }

}
