/*
 * Emails the receiving user when an extraction's initial notification event fires, provided the
 * notification setting is enabled. It loads the extraction and its asset, then fills the
 * extraction_email_initial letter with project, asset and ID fields plus a follow-up page link. It
 * tags the letter's program with the extraction ID and sends it to the receiver unless that user
 * is inactive. Errors are printed to the debug log and not rethrown, so the caller continues.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.ExtractionInitialNotificationEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

public class ExtractionInitialNotificationEmailUserHandler implements EventHandler {

    /**
     * fire
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void fire(IEvent pEvent, IEventReceiverID pIEventReceiverID, DBconnection pConn){
        ExtractionInitialNotificationEvent lEvent = (ExtractionInitialNotificationEvent)pEvent;

        // sender address and follow-up page
        String senderEmail = com.renrevik.enterprise.settings.SettingsBroker.getInstance().
            getStringSetting( "cmee.registrar.email" );
        // The link is the configured JSP path with a fixed suffix; for example, a setting of /app
        // gives /app/cmee/enterprisetab/followup.jsp.
        String followupJSP = com.renrevik.enterprise.settings.SettingsBroker.getInstance().
            getStringSetting( "cmee.server.paths.jsp" ) + "/cmee/enterprisetab/followup.jsp";

        // is extraction email notification enabled
        boolean enabled = com.renrevik.enterprise.settings.SettingsBroker.getInstance().
            isEnabled( "cmee.extraction.notification.enabled" );
        // Settings are read before this check, but the letter does not exist yet, so a disabled
        // setting returns with nothing to clean up.
        if( !enabled ) return;

        FormLetter msg = null;
        try{
            msg = new FormLetter();

            // This return still runs the finally block, which cleans up the letter.
            if( !msg.init(pConn, "extraction_email_initial" ) )
                // template could not be initialized so do not send a notification.
                return;

            Extraction extraction = ProjectFactory.getInstance().getExtraction(pConn, lEvent.getEventThrower().getID());

            AssetFactory assetFactory = AssetFactory.getInstance();
            String producingProjects = AssetFactory.convertProducingProjectsToString(
                                                        pConn,
                                                        assetFactory.get(pConn, extraction.getAssetID()));
            msg.set ("producingprojects.names", producingProjects);
            msg.set ("registrar.email",
                        SettingsBroker.getInstance().
                            getStringSetting( "cmee.registrar.email" ) );
            msg.set ("asset.name", extraction.getDisplayName());
            // asset.name and component.name both take the extraction's display name, and paid and
            // pcid below both take the extraction ID.
            msg.set ("component.name", extraction.getDisplayName ());
            msg.set ("project.name", extraction.getProjectName ());
            msg.set ("paid", String.valueOf( extraction.getID() ) );
            msg.set ("pcid", String.valueOf( extraction.getID() ) );
            msg.set ("uid", String.valueOf( pIEventReceiverID.getID() ) );
            msg.set ("followup_url", followupJSP);
            // The extraction ID is appended to the program value; for example, a program of P and
            // an ID of 42 give P-paid=42.
            msg.setProgram(msg.getProgram()+"-paid="+extraction.getID());

            msg.setSender( senderEmail );
            CMEESecUser secUser = CMEESecUserFactory.getInstance().load( pConn, pIEventReceiverID.getID() );
            // Inactive users are skipped, so send is called only for an active recipient.
            if( !secUser.isStatusInactive() ) {
                msg.addRecipient( secUser.getEmailAddress() );
                msg.send();
            }
        }catch(Exception exc) {
            // Exceptions are printed and swallowed here, whereas the other shown handlers wrap and
            // rethrow them.
            DebugLog.getInstance().printStackTrace(exc);
        }finally {
            if(msg != null) {
                msg.cleanup();
            }
        }
    }

    /**
     * init
     * Not implemented
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void init(DBconnection pConn) {
    }
}
