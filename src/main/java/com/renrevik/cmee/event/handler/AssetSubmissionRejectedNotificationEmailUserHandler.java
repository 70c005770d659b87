/*
 * Emails an asset's submitter when the asset's submission is rejected, copying in the addresses
 * from that submitter's carbon copy list. fire loads the asset by the event thrower's ID, then the
 * submitter and the user who made the change. It initialises the reject_submission form letter,
 * fills its tokens, adds the recipients and sends it. Collaborators come from protected get
 * methods that subclasses can override. Any exception is wrapped in a LoggableException, logged
 * and rethrown, and a created letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetSubmissionRejectedNotificationEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.Arrays;
import java.util.List;

/**
 * @see EventHandler
 */
public class AssetSubmissionRejectedNotificationEmailUserHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast sits outside the try, so a mismatched event type escapes as an unlogged
        // ClassCastException.
        AssetSubmissionRejectedNotificationEvent notificationEvent = (AssetSubmissionRejectedNotificationEvent) event;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser user = null;
        SecUser lUpdatedBy = null;

        FormLetter formletter = null;
        try {
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();

            // The asset is loaded by the event thrower's ID rather than taken from the event.
            lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            // The submitter and the updater may be null; both are checked before use.
            user = lSecUserFactory.load(conn, lAsset.getSubmittedByID(), false);
            lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);

            formletter = createFormLetter();
            // When init returns false, no tokens are set, no recipient is added and nothing is
            // sent.
            if (formletter.init(conn, "reject_submission")) {
                // substitute the tokens with the relevant values
                if (lUpdatedBy != null) {
                    formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
                }
                // The registrar address is read from the cmee.registrar.email setting on each
                // fire.
                formletter.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email"));
                formletter.set("asset.name", lAsset.getLongName());

                if (user != null) {
                    // The carbon copy list is loaded for the submitter, and getEmails is also
                    // given the asset, so the copied addresses can depend on both.
                    CarbonCopyList lList = getCarbonCopyListFactory().load(conn, user);
                    String [] lEmails = lList.getEmails(conn, lAsset);
                    // Arrays.asList gives a fixed-size list view of the array for the addRecipient
                    // overload that takes copy addresses.
                    List lCCList = Arrays.asList(lEmails);
                    // The submitter is the main recipient and each list entry goes as a copy.
                    formletter.addRecipient(user.getEmailAddress(), lCCList);
                }
                // send is reached even when the submitter is null, in which case this method added
                // no recipient.
                formletter.send();
            }
        } catch (Exception e) {
            // Wraps, logs and rethrows; LoggableException must be unchecked because fire declares
            // no checked exceptions.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // formletter is null when the failure came before createFormLetter, hence the guard.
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
     * Returns a new FormLetter per call, so letters are not shared between fire calls.
     */
    protected FormLetter createFormLetter() {
        return new FormLetter();
    }

    protected ISecUserFactory getSecUserFactory() {
        return SecUserFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory() {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker() {
        return SettingsBroker.getInstance();
    }

    /**
     * Returns the carbon copy list factory singleton; a subclass can override this to substitute
     * another.
     */
    protected CarbonCopyListFactory getCarbonCopyListFactory() {
        return CarbonCopyListFactory.getInstance();
    }
}
