/*
 * Sends the asset_unregistered letter when an asset is removed from the registry. The asset is
 * loaded from the event thrower's ID, every subscriber of the asset is added as a plain recipient,
 * and the asset's submitter is added with carbon-copy addresses for that asset. Unlike the
 * unassign and unsubmission handlers, it reads the submitter from the asset record and sets no
 * updatedby fields. Errors inside the try are wrapped in a LoggableException, logged and rethrown,
 * and the letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnregisterEvent;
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

import java.util.Arrays;
import java.util.List;

/**
 * This handler will be fired when an asset has been unregistered
 * from the registry.
 * @see com.renrevik.cmee.event.asset.AssetUnregisterEvent
 */
public class AssetUnregisterHandler implements EventHandler {

    /**
     * fire
     * Send an email notification that the asset has been
     * unregistered to all of the subscribers and the submitter
     */
    public void fire (   IEvent pEvent,
                         IEventReceiverID pIEventReceiverID,
                         DBconnection pConn ) {
        // The cast is outside the try, so a different event type escapes as an unwrapped
        // ClassCastException.
        AssetUnregisterEvent lEvent = (AssetUnregisterEvent)pEvent;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        FormLetter formletter = null;
        SecUser lSubmittedBy = null;
        try {
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker =  getSettingsBroker();

            lAsset = lAssetFactory.get(pConn, lEvent.getEventThrower().getID());

            // lAsset must be non-null here. The submitter ID is read from the stored asset, and
            // that user may load as null.
            lSubmittedBy = lSecUserFactory.load(pConn, lAsset.getSubmittedByID(), false);

            formletter = createFormLetter ();

            if (formletter.init( pConn,
                                 "asset_unregistered" ) ) {


                formletter.set ( "registrar.email",
                                 lSettingsBroker.getStringSetting( "cmee.registrar.email" ) );
                formletter.set ( "asset.name",
                                 lAsset.getLongName() );

                // Get all of the users who subscribed to this asset.
                RbacRegistrySecUserBean[] lUsers = lAssetFactory.getSubscribers(pConn, lAsset);

                // Subscribers get no carbon copies; only the address from each bean is used. An
                // empty array adds no one here.
                for (int i=0; i < lUsers.length; i++) {
                    RbacRegistrySecUserBean lSubscriber = lUsers[i];

                    formletter.addRecipient(lSubscriber.getEmail());
                }

                // now add the submitter to the list of people who need to be notified.
                if(lSubmittedBy != null){
                    // The carbon-copy list is loaded for the submitter and asked for its addresses
                    // given this asset. The array is then wrapped as a fixed-size list for
                    // addRecipient.
                    CarbonCopyList lList = getCarbonCopyListFactory().load(pConn, lSubmittedBy);
                    String[] lEmails = lList.getEmails(pConn, lAsset);
                    List lCCList = Arrays.asList(lEmails);
                    formletter.addRecipient(	lSubmittedBy.getEmailAddress(),
                                                lCCList);
                }

                // Send is outside the submitter check, so subscribers are still notified when the
                // submitter cannot be loaded.
                formletter.send();
            }
        } catch( Exception exc  ) {
            LoggableException le = new LoggableException(exc);
            le.log();
            throw le;
        }finally{
            if(formletter != null){
                // Cleanup also runs when init returned false or when an exception was thrown.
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
