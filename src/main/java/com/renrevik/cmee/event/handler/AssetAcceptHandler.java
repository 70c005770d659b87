/*
 * Sends the "asset_accept" form letter when an asset-accept event fires. fire loads the asset
 * named by the event thrower and the user who submitted it. It fills the letter from the updating
 * user, the registrar setting and the asset name, then addresses it to the submitter with carbon
 * copies from that user's list and sends it. Factories and the letter come from protected methods
 * that subclasses can override. A failure inside the try is wrapped, logged and rethrown, and a
 * letter that was created is cleaned up on every path.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetAcceptEvent;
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

public class AssetAcceptHandler implements EventHandler {

	/**
	 * Constructor for AssetAcceptHandler.
	 */
	public AssetAcceptHandler() {
		super();
	}

	public void init(DBconnection conn) {
	}

	/**
	 * @see EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
	 */
	public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {

		// The cast sits outside the try, so an event of another type escapes as a plain
		// ClassCastException rather than a logged LoggableException.
		AssetAcceptEvent notificationEvent = (AssetAcceptEvent)event;
		ISecUserFactory lSecUserFactory = null;
		IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset lAsset = null;
		FormLetter formletter = null;
		SecUser lSubmittedBy = null;
		SecUser lUpdatedBy = null;

		try {

			lSecUserFactory = getSecUserFactory();
			lAssetFactory = getAssetFactory();
			lSettingsBroker = getSettingsBroker();
			lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
			// The asset and the submitter are loaded before the letter is checked, so these
			// lookups run even when init later returns false.
			lSubmittedBy = lSecUserFactory.load(conn,lAsset.getSubmittedByID(),false);

			formletter = createFormLetter();
			// When init returns false nothing is set or sent, but the finally block still cleans
			// up the letter.
			if (formletter.init(conn,
					"asset_accept")) {

				lUpdatedBy =
					lSecUserFactory.load(conn,
						notificationEvent.getUpdatedByID(),
						false);

				// A missing updating user only leaves the updatedby fields unset; the letter is
				// still filled and sent.
				if (lUpdatedBy != null) {
					formletter.set("updatedby.email", lUpdatedBy.getEmailAddress());
					formletter.set("updatedby.name", lUpdatedBy.getDisplayName());
				}
				formletter.set(
					"registrar.email",
					lSettingsBroker.getStringSetting("cmee.registrar.email"));
				formletter.set("asset.name", lAsset.getLongName());

				// Without a submitter this handler adds no recipient at all, yet send() below is
				// still called.
				if (lSubmittedBy != null) {
					CarbonCopyList lList = getCarbonCopyListFactory().load(conn, lSubmittedBy);
					String[] lEmails = lList.getEmails(conn, lAsset);
					List lCCList = Arrays.asList(lEmails);
					
					// A failure while adding the recipient is only printed, not rethrown, so
					// send() still runs with whatever recipients the letter holds.
					try {
						formletter.addRecipient(lSubmittedBy.getEmailAddress(),lCCList);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

				formletter.send();
			}

		} catch (Exception e) {
			// fire declares no checked exceptions and this throw compiles, so LoggableException is
			// unchecked and lets any caught Exception leave the method.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			// formletter is null only when a failure came before createFormLetter, so cleanup runs
			// just for a letter that exists.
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
