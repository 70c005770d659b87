/*
 * Emails an asset's submitter, with copies to that submitter's carbon copy addresses, when an
 * AssetUnAcceptEvent fires. fire loads the asset by the event thrower's ID and its submitter, then
 * initialises the asset_unaccept form letter. Only when init succeeds does it load the updating
 * user, fill the updater, asset name and registrar tokens, add the recipients and send. Failures
 * are wrapped in a LoggableException, logged and rethrown, and a created letter is cleaned up in
 * finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnAcceptEvent;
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
public class AssetUnAcceptHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast is outside the try, so a wrong event type throws ClassCastException unlogged.
        AssetUnAcceptEvent notificationEvent = (AssetUnAcceptEvent) event;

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

            // The submitter may be null; the CC list and recipient are added only when it is not.
            user = lSecUserFactory.load(conn, lAsset.getSubmittedByID(), false);

            formletter = createFormLetter();
            // The updater is loaded inside this branch, so no lookup happens when init returns
            // false.
            if (formletter.init(conn, "asset_unaccept")) {
                lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);
                if (lUpdatedBy != null) {
                    formletter.set("updatedby.email",lUpdatedBy.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
                }
                formletter.set("asset.name",lAsset.getLongName());
                formletter.set("registrar.email",lSettingsBroker.getStringSetting("cmee.registrar.email"));
                if (user != null){
                 // The CC list comes from the submitter and is resolved against the asset by
                 // getEmails.
                 CarbonCopyList lList = getCarbonCopyListFactory().load(conn, user);
                 String [] lEmails = lList.getEmails(conn, lAsset);
                 List lCCList = Arrays.asList(lEmails);
                 formletter.addRecipient(user.getEmailAddress(),lCCList);
                }
                // With a null submitter, send still runs even though this method added no
                // recipient.
                formletter.send();
            }
        } catch (Exception e) {
            // Wraps, logs and rethrows; LoggableException must be unchecked since fire declares
            // none.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // formletter is null when the failure came before createFormLetter, so the guard is
            // needed.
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
     * Returns a new FormLetter per call, so each fire fills its own letter.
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
