/*
 * Sends the unassign notification for an asset. It loads the asset and the user who made the
 * change, fills the asset_unassign form letter, adds each user named in the event as a recipient
 * along with that user's carbon-copy addresses for the asset, and sends one letter. The protected
 * get and create methods supply the factories and the letter, so a subclass can substitute them.
 * Any failure inside the try is wrapped in a LoggableException, logged and rethrown, and the
 * letter is cleaned up in every case.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnAssignEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetUnAssignHandler implements EventHandler {

    /**
     * fire
     * Fires an AssetUnAssignEvent and sends an email to the people who need to
     * receive the notification.
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void fire(IEvent pEvent, IEventReceiverID pIEventReceiverID, DBconnection pConn){
        // The cast sits outside the try, so an event of another type raises a plain
        // ClassCastException that is neither wrapped nor logged.
        AssetUnAssignEvent lEvent = (AssetUnAssignEvent)pEvent;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser lUpdatedBy = null;
        List lUnassignToIDs = new ArrayList();
        FormLetter formletter = null;
        try{
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();

            lAsset = lAssetFactory.get(pConn, lEvent.getEventThrower().getID());
            // The updater may come back null, in which case the updatedby fields are left unset
            // instead of failing.
            lUpdatedBy = lSecUserFactory.load(pConn, lEvent.getUpdatedByID(), false);
            lUnassignToIDs = lEvent.getUnAssignToIDs();

            formletter = createFormLetter();
            // When init returns false, no field is set and nothing is sent, but the finally block
            // still cleans up the letter.
            if(formletter.init(pConn, "asset_unassign")){
                if (lUpdatedBy != null) {
                    formletter.set ("updatedby.email", lUpdatedBy.getEmailAddress());
                    formletter.set ("updatedby.name", lUpdatedBy.getDisplayName());
                }
                formletter.set ("registrar.email",lSettingsBroker.getStringSetting("cmee.registrar.email"));
                formletter.set ("asset.name", lAsset.getLongName());

                // Each entry must be a String of decimal digits; for example, "42" becomes user
                // 42. Any other entry throws, which aborts the whole letter before send.
                for (int i=0; i<lUnassignToIDs.size(); i++){
                    SecUser lUser = lSecUserFactory.load(pConn, Long.parseLong((String)lUnassignToIDs.get(i)));
                    // IDs that load no user are skipped silently, so the letter can go out with
                    // fewer recipients than there are IDs.
                    if(lUser != null){
                        CarbonCopyList lList = getCarbonCopyListFactory().load(pConn, lUser);
                        // The carbon-copy list is loaded per recipient and asked for its addresses
                        // given this asset, so each user's copies travel with that user's address
                        // only.
                        String[] lEmails = lList.getEmails(pConn, lAsset);
                        List lCCList = Arrays.asList(lEmails);
                        formletter.addRecipient(	lUser.getEmailAddress(),
                                                    lCCList);
                    }
                }
                formletter.send();
            }
        }catch(Exception exc){
            LoggableException le = new LoggableException(exc);
            le.log();
            // LoggableException must be unchecked, since fire declares no exceptions, so callers
            // receive it without a throws clause.
            throw le;
        }finally{
            if(formletter != null){
                formletter.cleanup();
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

    protected FormLetter createFormLetter () {
        return new FormLetter();
    }

    protected ISecUserFactory getSecUserFactory () {
        return SecUserFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory () {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker () {
        return SettingsBroker.getInstance();
    }

    protected CarbonCopyListFactory getCarbonCopyListFactory () {
        return CarbonCopyListFactory.getInstance();
    }
}
