/*
 * Emails the user recorded on an extraction when an ExtractionReassignEvent fires. fire gets its
 * collaborators and its FormLetter through protected methods that return singleton instances or a
 * new letter, so a subclass can substitute any of them. It initialises the "usage_reassign"
 * letter, loads the extraction named by the event thrower, then loads that extraction's user. It
 * fills the letter's fields and sends it to that user. A failure is wrapped, logged and rethrown,
 * and the letter is cleaned up on every path.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.ExtractionReassignEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.factory.IProjectFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

/**
 * The <code>ExtractionReassignHandler</code> class emails the user of an extraction
 * when the extraction is reassigned
 */
public class ExtractionReassignHandler implements EventHandler {
    public void init(DBconnection conn) {
    }

    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast runs before the try block, so an event of another type fails with a
        // ClassCastException that is not wrapped or logged.
        ExtractionReassignEvent notificationEvent = (ExtractionReassignEvent) event;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        IProjectFactory lProjectFactory = null;

        FormLetter msg = null;

        SecUser user = null;
        Extraction extraction = null;

        try {
            lSecUserFactory = this.getSecUserFactory();
            lAssetFactory = this.getAssetFactory();
            lSettingsBroker = this.getSettingsBroker();
            lProjectFactory = this.getProjectFactory();

            // Created inside the try so that a failure here still reaches the catch, with msg left
            // null for the finally block.
            msg = this.createFormLetter();

            // When init returns false the handler sends nothing and returns normally; the letter
            // is still cleaned up.
            if (msg.init( conn, "usage_reassign")) {
                // The event thrower's ID is used directly as the extraction ID.
                extraction = lProjectFactory.getExtraction(conn, notificationEvent.getEventThrower().getID() );
                // The recipient comes from the extraction's stored user ID, not from the receiver
                // argument, which this method never reads.
                user = lSecUserFactory.load(conn, extraction.getUserID(), false);

                msg.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email") );
                msg.set("asset.name", extraction.getDisplayName());
                msg.set("project.name", extraction.getProjectName());
                msg.addRecipient(user.getEmailAddress());
                msg.send();
            }
        } catch (Exception e) {
            // LoggableException must be unchecked, because fire declares no throws clause; any
            // checked failure from the factories or letter leaves the method in this wrapped form.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // msg is still null only if a getter or createFormLetter threw, so cleanup is skipped
            // exactly when there is no letter to release.
            if (msg != null) {
                msg.cleanup();
            }
        }
    }

    /**
     * @return FormLetter
     */
    protected FormLetter createFormLetter() {
        // This and the getters below are the only places collaborators are obtained, so overriding
        // them changes what fire uses without touching fire itself.
        return new FormLetter();
    }

    /**
     * @return ISecUserFactory
     */
    protected ISecUserFactory getSecUserFactory() {
        return SecUserFactory.getInstance();
    }

    /**
     * @return IAssetFactory
     */
    protected IAssetFactory getAssetFactory() {
        return AssetFactory.getInstance();
    }

    /**
     * @return ISettingsBroker
     */
    protected ISettingsBroker getSettingsBroker() {
        return SettingsBroker.getInstance();
    }

    /**
     * @return IProjectFactory
     */
    protected IProjectFactory getProjectFactory() {
        return ProjectFactory.getInstance();
    }
}
