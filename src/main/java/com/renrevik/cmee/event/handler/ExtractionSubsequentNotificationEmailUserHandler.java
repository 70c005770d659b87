/*
 * Sends a follow-up email about an extraction to the user named by the receiver when an
 * ExtractionSubsequentNotificationEvent fires. It first checks a global setting that enables
 * extraction notifications. It then initialises the "extraction_email_subsequent" letter and loads
 * the extraction from the event thrower's ID, along with the extraction's project. It stops if
 * that project is closed. Otherwise it fills the template fields, including the producing projects
 * of the extraction's asset. It mails the letter only when the receiver's account is not inactive.
 * Errors are logged and swallowed, and the letter is always cleaned up.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.ExtractionSubsequentNotificationEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

/**
 * Emails a follow-up notification about an extraction to the receiving user
 */
public class ExtractionSubsequentNotificationEmailUserHandler implements EventHandler {
    /**
     * Default constructor
     */
    public ExtractionSubsequentNotificationEmailUserHandler() {
        super();
    }

    /*
     * @see com.renrevik.cmee.event.EventHandler#init(DBconnection)
     */
    public void init(DBconnection conn) {
    }

    /*
     * @see com.renrevik.cmee.event.EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        ExtractionSubsequentNotificationEvent notificationEvent = (ExtractionSubsequentNotificationEvent) event;

        // Both settings are read before the enabled check, so they are fetched even when
        // notifications are off; the registrar address is read again at the msg.set call below.
        String senderEmail = SettingsBroker.getInstance().getStringSetting("cmee.registrar.email");
        String followupJSP = SettingsBroker.getInstance().getStringSetting("cmee.server.paths.jsp") + "/cmee/enterprisetab/followup.jsp";

        //if extraction notifications are not enabled get out of here
        if (!SettingsBroker.getInstance().isEnabled("cmee.extraction.notification.enabled")) {
            // Returning here happens before any FormLetter exists, so there is nothing to clean
            // up.
            return;
        }

        FormLetter msg = null;

        try {
            msg = new FormLetter();

            if (msg.init(conn, "extraction_email_subsequent")) {
                Extraction extraction = ProjectFactory.getInstance().getExtraction(conn, notificationEvent.getEventThrower().getID());
                Project lProject = ProjectFactory.getInstance().getProject(conn, extraction.getProjectID());
                if (lProject.isClosed()) {
                    //don't send the email if the project is closed
                    return;
                }

                //string of producing projects
                AssetFactory assetFactory = AssetFactory.getInstance();
                // The extraction's asset is loaded by asset ID, and its producing projects are
                // flattened to one string for the template.
                String producingProjects = AssetFactory.convertProducingProjectsToString(conn, assetFactory.get(conn, extraction.getAssetID()));
                msg.set("producingprojects.names", producingProjects);

                msg.set("registrar.email", SettingsBroker.getInstance().getStringSetting("cmee.registrar.email"));
                msg.set("asset.name", extraction.getDisplayName());
                msg.set("component.name", extraction.getDisplayName());
                msg.set("project.name", extraction.getProjectName());

                // paid and pcid both receive the extraction ID, so the template has the same value
                // under two names.
                msg.set("paid", String.valueOf(extraction.getID()));
                msg.set("pcid", String.valueOf(extraction.getID()));
                // uid identifies the receiving user, who is also the one loaded as the recipient
                // below.
                msg.set("uid", String.valueOf(receiver.getID()));

                msg.set("followup_url", followupJSP);

                // Appends the extraction ID to the letter's program name; for program "X" and
                // extraction 42 the result is "X-paid=42".
                msg.setProgram(msg.getProgram() + "-paid=" + extraction.getID());
                msg.setSender(senderEmail);

                // The recipient is the receiver, not the extraction's own user as in
                // ExtractionReassignHandler.
                CMEESecUser secUser = CMEESecUserFactory.getInstance().load(conn, receiver.getID());
                //if not inactive add to recipients
                if (!secUser.isStatusInactive()) {
                    msg.addRecipient(secUser.getEmailAddress());
                    // Send is reached only for users who are not inactive; for an inactive user
                    // the filled letter is discarded in finally.
                    msg.send();
                }
            }
        } catch (Exception e) {
            // Exceptions are printed rather than rethrown, so a failed email does not stop the
            // event dispatch.
            DebugLog.getInstance().printStackTrace(e);
        } finally {
            if (msg != null) {
                msg.cleanup();
            }
        }
    }
}
