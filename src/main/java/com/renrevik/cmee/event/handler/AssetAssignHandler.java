/*
 * Sends one "asset_assign" form letter to every user whose ID is in the event's assignee list.
 * fire loads the asset and the updating user and fills the shared fields. For each assignee ID it
 * then loads the user and adds that user as a recipient, with carbon copies drawn from that user's
 * own list for this asset, before sending once. Factories and the letter come from protected
 * methods that subclasses can override. Failures inside the try are wrapped, logged and rethrown,
 * and a created letter is always cleaned up.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetAssignEvent;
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

public class AssetAssignHandler implements EventHandler {

	/**
	 * Constructor for AssetAssignHandler.
	 */
	public AssetAssignHandler() {
		super();
	}

	public void init(DBconnection conn) {
	}

	/**
	 * @see EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
	 */
	public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {

		// The cast is outside the try, so a wrong event type fails with an unwrapped
		// ClassCastException.
		AssetAssignEvent notificationEvent = (AssetAssignEvent)event;
		ISecUserFactory lSecUserFactory = null;
		IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset lAsset = null;
		FormLetter formletter = null;
		// This empty list is replaced by the event's list before use; with an empty ID list the
		// loop adds nobody and send() is still called.
		List lAssignIDs = new ArrayList();
		SecUser lUpdatedBy = null;

		try {

			lSecUserFactory = getSecUserFactory();
			lAssetFactory = getAssetFactory();
			lSettingsBroker = getSettingsBroker();
			lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
			lUpdatedBy =
				lSecUserFactory.load(conn,
					notificationEvent.getUpdatedByID(),
					false);
			lAssignIDs = notificationEvent.getAssignIDs();

			formletter = createFormLetter();
			if (formletter.init(conn,
					"asset_assign")) {

				if (lUpdatedBy != null) {
					formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
					formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
				}
				formletter.set(
					"registrar.email",
					lSettingsBroker.getStringSetting("cmee.registrar.email"));
				formletter.set("asset.name", lAsset.getLongName());

				// Each element must be a String holding a decimal long. For example, "42" loads
				// user 42, while a non-String element or "abc" throws ClassCastException or
				// NumberFormatException, and the catch below aborts the letter for every assignee.
				for (int i = 0; i < lAssignIDs.size(); i++) {
					SecUser user =
						lSecUserFactory.load(conn,
							Long.parseLong((String)lAssignIDs.get(i)),
							false);
					
					CarbonCopyList lList = getCarbonCopyListFactory().load(conn, user);
					String[] lEmails = lList.getEmails(conn, lAsset);
					List lCCList = Arrays.asList(lEmails);
					// Every assignee goes into the same letter, each with that user's own CC list,
					// so an exception here stops the send for all of them.
					formletter.addRecipient(user.getEmailAddress(),lCCList);					
				}
				
				formletter.send();
			}

		} catch (Exception e) {
			// Wrapped in the unchecked LoggableException so the failure can leave fire, whose
			// signature declares no checked exceptions.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			// Runs on success, on the early skip when init fails, and on error, as long as a
			// letter was created.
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
	 * Returns the CarbonCopyListFactory instance. Can be overridden
	 * by subclasses.
	 */

	protected CarbonCopyListFactory getCarbonCopyListFactory() {
		return CarbonCopyListFactory.getInstance();
	}
	
}
