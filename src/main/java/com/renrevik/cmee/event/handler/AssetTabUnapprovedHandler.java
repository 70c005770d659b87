/*
 * Emails the users linked to an asset when one of its tabs is unapproved. fire loads the asset and
 * the updating user and initialises the asset_tab_unapproved form letter. Only if that succeeds
 * does it fill the updater, asset name, tab name and registrar tokens. The accepting user, with
 * their carbon copy list, is addressed whenever a letter is sent. The assigned users, each with
 * their own copies, are added only when the asset's registered-by ID is 0. Exceptions are wrapped
 * in a LoggableException, logged and rethrown, and a created letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetTabUnapprovedEvent;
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
public class AssetTabUnapprovedHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast precedes the try, so a mismatched event type throws ClassCastException
        // unwrapped and unlogged.
        AssetTabUnapprovedEvent notificationEvent = (AssetTabUnapprovedEvent) event;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser assignedByUser = null;
        SecUser acceptedByUser = null;
        SecUser lUpdatedByID = null;
        String lTabName = null;

        FormLetter formletter = null;
        try {
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();

            lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            // The updater may be null and is checked before use.
            lUpdatedByID = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);
            // The tab name from the event fills the asset.tab token below.
            lTabName = notificationEvent.getTabName();

            formletter = createFormLetter();
            // Everything after loading happens inside this check, so when init returns false no
            // recipients are added and no mail goes out.
            if (formletter.init(conn, "asset_tab_unapproved")) {
                // substitute the tokens with the relevant values
                if (lUpdatedByID != null) {
                    formletter.set("updatedby.email", lUpdatedByID.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedByID.getDisplayName());
                }
                formletter.set("asset.name", lAsset.getLongName());
                formletter.set("asset.tab", lTabName);
                formletter.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email"));

                // The accepting user is loaded only after init succeeds and heads the recipient
                // list with their own carbon copy addresses.
                acceptedByUser = lSecUserFactory.load(conn, lAsset.getAcceptedByID(), false);
                CarbonCopyList ccList = getCarbonCopyListFactory().load(conn, acceptedByUser);
                String[] emailArray = ccList.getEmails(conn, lAsset);
                List ccEmailList = Arrays.asList(emailArray);
                // The CC addresses come from the accepting user's list, resolved against this
                // asset by getEmails.
                formletter.addRecipient(acceptedByUser.getEmailAddress(), ccEmailList);

                // @todo Should the submitter user be emailed about this ever?
                if (lAsset.getRegisteredByID() == 0) {
                    // Reached only when the registered-by ID is 0. Example: with two assigned
                    // users, the letter gets three main recipients including the accepting user;
                    // with a non-zero ID it goes to the accepting user alone.
                    AssignedUser[] lUsers = lAsset.getAssignedUsers();
                    int i = 0;
                    for (i = 0; i < lUsers.length; i++) {
                        AssignedUser lAssignedUser = lUsers[i];
                        // Each assigned user is loaded by ID so their email and their own carbon
                        // copy list can be looked up.
                        assignedByUser = lSecUserFactory.load(conn, lAssignedUser.getUserID());

                        CarbonCopyList lList = getCarbonCopyListFactory().load(conn, assignedByUser);
                        String [] lEmails = lList.getEmails(conn, lAsset);
                        List lCCList = Arrays.asList(lEmails);
                        formletter.addRecipient(assignedByUser.getEmailAddress(), lCCList);
                    }
                }

                // Sends once, with all recipients collected above.
                formletter.send();
            }
        } catch (Exception e) {
            // Wraps, logs and rethrows; LoggableException must be unchecked because fire declares
            // no checked exceptions.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // formletter is null if the failure happened before createFormLetter.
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
