/*
 * Sends a notification email when an asset's active status changes and, for a deleted asset,
 * removes the event handlers registered against it. fire loads the asset named by the event
 * thrower, its submitter and the updating user. It maps the asset's current status to a form
 * letter template name, fills the letter's tokens, addresses it to every subscriber plus the
 * submitter, and sends it. Collaborators come from createFormLetter and the protected get methods,
 * which subclasses can override to supply other instances. Exceptions inside the main block are
 * wrapped in a LoggableException, logged and rethrown, and a created letter is cleaned up in
 * finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetStatusChangedEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

/**
 * @see EventHandler
 */
public class AssetStatusChangedHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast runs before the try block, so an event of another type throws
        // ClassCastException straight to the caller without being wrapped or logged.
        AssetStatusChangedEvent notificationEvent = (AssetStatusChangedEvent) event;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset asset = null;
        SecUser user = null;
        SecUser lUpdatedBy = null;
        // Starts empty so that a status matching none of the four branches leaves it empty, which
        // later suppresses the email.
        String lAction = "";

        FormLetter formletter = null;
        EventHandlerFactory lEventHandlerFactory = null;

        try {
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();
            lEventHandlerFactory = getEventHandlerFactory();

            // The status tested below is read from the asset loaded here by the event thrower's
            // ID, not from data carried in the event.
            asset = lAssetFactory.get(conn, event.getEventThrower().getID());
            user = lSecUserFactory.load(conn, asset.getSubmittedByID(), false);
            // Either user may come back null; each is null-checked before its fields are read.
            lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);

            // first set the actions for the email being sent based on the current asset status
            if (asset.getActiveStatus() == (int) ActiveStatus.DELETED.getID()) {
                lAction = "asset_deleted";
            } else if (asset.getActiveStatus() == (int) ActiveStatus.INACTIVE.getID()) {
                lAction = "asset_inactive";
            } else if (asset.getActiveStatus() == (int) ActiveStatus.RETIRED.getID()) {
                lAction = "asset_retired";
            } else if (asset.getActiveStatus() == (int) ActiveStatus.ACTIVE.getID()) {
                lAction = "asset_active";
            }

            formletter = createFormLetter();

            // The length test short-circuits: for an unmatched status init is never called and
            // nothing is sent, yet the letter already exists and still gets cleaned up. When init
            // returns false, no tokens are set and no mail goes out either. Example: status
            // DELETED yields asset_deleted, and if init accepts it the letter is filled and sent.
            if (lAction.length() > 0 && formletter.init(conn, lAction)) {
                // substitute the tokens with the relevant values
                if (lUpdatedBy != null) {
                    formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
                }
                // The registrar address is read from the cmee.registrar.email setting on every
                // fire.
                formletter.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email"));
                formletter.set("asset.name", asset.getLongName());

                // Each subscriber becomes a separate recipient; an empty array adds none, leaving
                // only the submitter if one was loaded.
                RbacRegistrySecUserBean[] lUsers = lAssetFactory.getSubscribers(conn, asset);
                int i = 0;
                for (i = 0; i < lUsers.length; i++) {
                    RbacRegistrySecUserBean lSubscriber = lUsers[i];
                    formletter.addRecipient(lSubscriber.getEmail());
                }
                // notify the submitter as well
                if (user != null) {
                    formletter.addRecipient(user.getEmailAddress());
                }

                formletter.send();
            }

            // clean up the event handlers for the deleted asset
            if (asset.getActiveStatus() == (int) ActiveStatus.DELETED.getID()) {
                lEventHandlerFactory.removeEventHandlers(conn, null, event.getEventThrower(), null);
            }
        } catch (Exception e) {
            // Any exception is wrapped, logged once here and rethrown; because fire declares no
            // checked exceptions, LoggableException has to be unchecked.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // formletter is still null if the failure came before createFormLetter, so this guard
            // keeps cleanup from throwing a NullPointerException.
            if (formletter != null) {
                formletter.cleanup();
            }
        }
    }

    /**
     * @see com.renrevik.cmee.event.EventHandler#init(DBconnection)
     */
    public void init(DBconnection conn) {
    }

    /**
     * Returns a new FormLetter on each call, so separate fire calls never share one letter.
     */
    protected FormLetter createFormLetter() {
        return new FormLetter();
    }

    /**
     * Each get method returns a shared singleton instance; overriding one lets a subclass
     * substitute its own.
     */
    protected ISecUserFactory getSecUserFactory() {
        return SecUserFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory() {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker() {
        return SettingsBroker.getInstance();
    }

    protected EventHandlerFactory getEventHandlerFactory() {
        return EventHandlerFactory.getInstance();
    }
}
