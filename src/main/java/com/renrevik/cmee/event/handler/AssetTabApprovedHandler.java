/*
 * Emails the users linked to an asset when one of its tabs is approved, widening the mailing when
 * the event's all-approved flag is set. fire loads the asset and the updating user. It picks the
 * asset_tab_all_approved template and adds every assigned user with their own carbon copy
 * addresses when the flag is true, or picks asset_tab_approved otherwise. The accepting user and
 * their copies are added in both cases, and tokens are set and the letter sent only if template
 * init succeeded. Exceptions are wrapped in a LoggableException, logged and rethrown, and the
 * letter is cleaned up in finally.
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
import com.renrevik.cmee.event.asset.AssetTabApprovedEvent;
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
public class AssetTabApprovedHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast is outside the try, so a wrong event type throws ClassCastException without
        // being logged.
        AssetTabApprovedEvent notificationEvent = (AssetTabApprovedEvent) event;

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
            // The updater may be null and is checked before its fields become tokens.
            lUpdatedByID = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);
            // The tab name comes from the event and fills the asset.tab token.
            lTabName = notificationEvent.getTabName();

            formletter = createFormLetter();
            // Holds the result of init, so recipients can be added first and the decision to send
            // is made afterwards.
            boolean lIsActive = false;
            // Example: with the flag true and three assigned users, three main recipients, each
            // with their own copies, come before the accepting user; with the flag false only the
            // accepting user is addressed.
            if (notificationEvent.getAllApproved()) {
                lIsActive = formletter.init(conn, "asset_tab_all_approved");
                AssignedUser[] lUsers = lAsset.getAssignedUsers();
                int i = 0;
                for (i = 0; i < lUsers.length; i++) {
                    AssignedUser lAssignedUser = lUsers[i];
                    // Each assigned user's ID is loaded into a SecUser so that their email and
                    // carbon copy list can be looked up.
                    assignedByUser = lSecUserFactory.load(conn, lAssignedUser.getUserID());

                    // Each assigned user gets their own CC list, so copies differ from one
                    // recipient to the next.
                    CarbonCopyList lList = getCarbonCopyListFactory().load(conn, assignedByUser);
                    String [] lEmails = lList.getEmails(conn, lAsset);
                    List lCCList = Arrays.asList(lEmails);
                    formletter.addRecipient(assignedByUser.getEmailAddress(), lCCList);
                }
            } else {
                lIsActive = formletter.init(conn, "asset_tab_approved");
            }

            // The accepting user is added on both branches and whether or not init succeeded,
            // because this step sits outside the lIsActive check.
            acceptedByUser = lSecUserFactory.load(conn, lAsset.getAcceptedByID(), false);
            CarbonCopyList lList = getCarbonCopyListFactory().load(conn, acceptedByUser);
            String [] lEmails = lList.getEmails(conn, lAsset);
            List lCCList = Arrays.asList(lEmails);
            formletter.addRecipient(acceptedByUser.getEmailAddress(), lCCList);

            // Tokens and send depend only on init; when it is false, the recipients added above
            // are left unsent and cleanup in finally still runs.
            if (lIsActive) {
                if (lUpdatedByID != null) {
                    formletter.set("updatedby.email", lUpdatedByID.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedByID.getDisplayName());
                }
                formletter.set("asset.name", lAsset.getLongName());
                formletter.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email"));
                formletter.set("asset.tab", lTabName);

                formletter.send();
            }
        } catch (Exception e) {
            // Wraps, logs and rethrows; LoggableException must be unchecked because fire declares
            // none.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // formletter is null only when the failure came before createFormLetter.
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
