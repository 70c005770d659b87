/*
 * Sends the unsubmission notification for an asset to the user who submitted it. The asset, the
 * submitter and the updater are loaded from IDs in the event, and the asset_unsubmitted form
 * letter gets the updater, registrar and asset fields. The submitter is then added as the
 * recipient, with the carbon-copy addresses for that asset. The protected get and create methods
 * supply the collaborators and can be overridden. Failures inside the try are wrapped, logged and
 * rethrown, and the letter is always cleaned up.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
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

public class AssetUnSubmissionHandler implements EventHandler{

    /**
     * fire
     * Fires an AssetUnSubmissionEvent and sends an email
     * to the people who need to be notified.
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void fire(IEvent pEvent, IEventReceiverID pIEventReceiverID, DBconnection pConn){
        // A wrong event type fails here, before the try, as an unwrapped ClassCastException.
        AssetUnSubmissionEvent lEvent = (AssetUnSubmissionEvent)pEvent;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser user = null;
        SecUser lUpdatedBy = null;
        FormLetter formletter = null;
        try{
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();

            lAsset = lAssetFactory.get(pConn, lEvent.getEventThrower().getID());
            // The submitter comes from the event, not from the stored asset record.
            user = lSecUserFactory.load(pConn, lEvent.getSubmittedByID(), false);
            lUpdatedBy = lSecUserFactory.load(pConn, lEvent.getUpdatedByID(), false);

            formletter = createFormLetter();
            if(formletter.init(pConn, "asset_unsubmitted")){
                // The updater is optional; without one, the updatedby fields stay unset.
                if (lUpdatedBy != null) {
                    formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
                    formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
                }
                formletter.set("registrar.email",lSettingsBroker.getStringSetting("cmee.registrar.email"));
                // A null asset would throw here and end up as a logged LoggableException.
                formletter.set("asset.name",lAsset.getLongName());
                // Send sits inside this check, so when the submitter cannot be loaded the template
                // is filled but no letter goes out.
                if (user != null){
                    CarbonCopyList lList = getCarbonCopyListFactory().load(pConn, user);
                    String[] lEmails = lList.getEmails(pConn, lAsset);
                    List lCCList = Arrays.asList(lEmails);
                    formletter.addRecipient(	user.getEmailAddress(),
                                                lCCList);
                    formletter.send();
                }
            }
        }catch(Exception exc){
            LoggableException le = new LoggableException(exc);
            le.log();
            throw le;
        }finally{
            if(formletter != null){
                // This runs on success, on failure, and when init returned false.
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
