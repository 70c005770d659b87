/*
 * Tells the subscribers of an asset that a new version of it exists, using the "asset_new_version"
 * form letter. fire loads the old asset from the event thrower and the new one from the event's
 * new-asset ID. It fills both names, the updating user and the registrar address, and then
 * addresses the letter to each subscriber of the old asset. Factories, the letter and the event
 * handler factory come from protected methods that subclasses can override. Errors inside the try
 * are wrapped, logged and rethrown, and a created letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetNewVersionEvent;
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

public class AssetNewVersionHandler implements EventHandler {

	/**
	 * Constructor for AssetNewVersionHandler.
	 */
	public AssetNewVersionHandler() {
		super();
	}

	public void init(DBconnection conn) {
	}

	/**
	 * @see EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
	 */
	public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {

		// The cast is outside the try, so any other event type throws ClassCastException without
		// being logged.
		AssetNewVersionEvent notificationEvent = (AssetNewVersionEvent)event;
		ISecUserFactory lSecUserFactory = null;
		IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset asset = null;
		SecUser lUpdatedBy = null;
		FormLetter formletter = null;
		EventHandlerFactory lEventHandlerFactory = null;
		Asset lNewAsset = null;
		
		try {

			lSecUserFactory = getSecUserFactory();
			lAssetFactory = getAssetFactory();
			lSettingsBroker = getSettingsBroker();
			lEventHandlerFactory = getEventHandlerFactory();
			
			// Load the old asset from the event thrower.
			asset =lAssetFactory.get(conn, event.getEventThrower().getID());

			// Load the new asset.
			lNewAsset = lAssetFactory.get(conn, notificationEvent.getNewAssetID());
						
			// The updating user is loaded before the letter is checked, so the lookup runs even
			// when init later returns false.
			lUpdatedBy =
				lSecUserFactory.load(conn,
					notificationEvent.getUpdatedByID(),
					false);

			formletter = createFormLetter();
			// If init returns false no field is set and nothing is sent; cleanup still runs in
			// finally.
			if (formletter.init(conn,
					"asset_new_version")) {

				if (lUpdatedBy != null) {
					formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
					formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
				}
				formletter.set(
					"registrar.email",
					lSettingsBroker.getStringSetting("cmee.registrar.email"));
				formletter.set("asset.name", asset.getLongName());
				formletter.set("newasset.name", lNewAsset.getLongName());

				// Subscribers come from the old asset, not the new one, so the people told are
				// those who followed the previous version.
				RbacRegistrySecUserBean[] lUsers = lAssetFactory.getSubscribers(conn, asset);
			
				// Subscribers are added without carbon copies; when the array is empty no
				// recipient is added and send() is still called.
				for (int i=0;i<lUsers.length;i++) {
					RbacRegistrySecUserBean lSubscriber = lUsers[i];
					formletter.addRecipient(lSubscriber.getEmail());
				}	
					
				formletter.send();
			}
		} catch (Exception e) {
			// Wrapped in the unchecked LoggableException so the failure can pass through fire's
			// signature after being logged.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			if (formletter!=null) {
				formletter.cleanup();				
			}
		}
	}

	/*
	 * Create new FormLetter object. Can be overridden
	 * by subclasses.
	 */
	protected FormLetter createFormLetter() {
		return new FormLetter();
	}

	/*
	 * Returns the SecUserFactory instance. Can be overridden
	 * by subclasses.
	 */
	protected ISecUserFactory getSecUserFactory() {
		return SecUserFactory.getInstance();
	}

	/*
	 * Returns the AssetFactory instance. Can be overridden
	 * by subclasses.
	 */
	protected IAssetFactory getAssetFactory() {
		return AssetFactory.getInstance();
	}
	
	/*
	 * Returns the SettingsBroker instance. Can be overridden
	 * by subclasses.
	 */
	protected ISettingsBroker getSettingsBroker() {
		return SettingsBroker.getInstance();
	}
	
	/*
	 * Returns the EventHandlerFactory instance. Can be overridden
	 * by subclasses.
	 */
	protected EventHandlerFactory getEventHandlerFactory() {
		return EventHandlerFactory.getInstance();
	}


}
