/*
 * Emails one receiving user about a relationship between a newly registered asset and an asset
 * related to it. fire accepts only RelatedAssetRegisterEvent. For each side that the relationship
 * type asks to prompt (primary, secondary), it calls sendNotification. That method picks a form
 * letter named after the relationship and side, fills both assets' names and producing projects,
 * and mails the receiver unless the receiver is inactive. The connection is committed after both
 * sides are handled. Errors go to the debug log and are not rethrown, so a failure here never
 * reaches the caller.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.IEventThrowerID;
import com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

public class AssetRegisterEmailUserHandler implements EventHandler {

	/**
	 * Constructor for AssetRegisterEmailUserHandler.
	 */
	public AssetRegisterEmailUserHandler() {
	}

	public void init(DBconnection conn) {
	}

	/**
	 * @see EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
	 */
	public void fire(IEvent event, IEventReceiverID receiverID, DBconnection conn) {

		// The associated event must be a RelatedAssetRegisterEvent.
		if (!(event instanceof RelatedAssetRegisterEvent)) {
			// Other event types are ignored silently instead of failing on a cast.
			return;
		}

		RelatedAssetRegisterEvent relatedEvent = (RelatedAssetRegisterEvent)event;

		DBcursorEx cursor = null;		
		try {
			// The cursor is named after this class and is released in finally, whether or not the
			// notifications succeed.
			cursor = conn.getNewCursor(this.getClass().getName());
						
			RelationshipType type = relatedEvent.getRelationship(); 
						
			if (type.isPromptNotifyPrimary()) {
				// For the primary notice the related asset fills the primary slots and the
				// registered asset fills the secondary ones; the secondary notice below swaps the
				// two.
				sendNotification(conn, relatedEvent, receiverID, "primary", relatedEvent.getRelatedAsset(), relatedEvent.getOriginalAsset());
			}
			if (type.isPromptNotifySecondary()) {
				sendNotification(conn, relatedEvent, receiverID, "secondary", relatedEvent.getOriginalAsset(), relatedEvent.getRelatedAsset());				
			}
			// The commit is reached only if neither notification threw; any exception skips it.
			conn.getNativeConnection().commit();
			
		} catch (Exception e) {
			// This also stops the LoggableException rethrown by sendNotification, so it is logged
			// there and printed again here.
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor!=null) {
				cursor.cleanup();
			}
		}
	}

	private void sendNotification(DBconnection conn, RelatedAssetRegisterEvent event, IEventReceiverID receiver, String which, IEventThrowerID primary, IEventThrowerID secondary) throws Exception {

		// For example, a relationship named "uses" with which "primary" gives
		// "notify_uses_primary".
		String formletterName = "notify_" + event.getRelationship().getName() + "_" + which;
	
		FormLetter letter = null;
	
		try {
			letter = new FormLetter();
			// A relationship and side without such a letter sends nothing, and the finally block
			// still cleans up the letter.
			if ( ! letter.init(conn, formletterName) ) 
			{
				// The form letter is not available - nothing to do.
				return;
			}
			
			letter.set("registrar.email",SettingsBroker.getInstance().getStringSetting("cmee.registrar.email"));
			
			Asset primaryAsset = AssetFactory.getInstance().get(conn,primary.getID());
			
			letter.set("primaryasset.name", primaryAsset.getLongName());
			String producingProjects = AssetFactory.convertProducingProjectsToString(conn, primaryAsset);
			letter.set("primaryasset.producingprojects.names", producingProjects);
			Asset secondaryAsset = AssetFactory.getInstance().get(conn,secondary.getID());
			letter.set("secondaryasset.name", secondaryAsset.getLongName());
			String secondaryProducingProjects = AssetFactory.convertProducingProjectsToString(conn, secondaryAsset);			
			letter.set("secondaryasset.producingprojects.names", secondaryProducingProjects);

			// The receiver is checked only after both assets are loaded and set. Returning for an
			// inactive user skips send() but still runs cleanup.
			CMEESecUser secUser = CMEESecUserFactory.getInstance().load(conn, receiver.getID()); 
			if (secUser.isStatusInactive()) {
				// Don't send notice to inactive users.
				return;				
			}
					
			letter.addRecipient(secUser.getEmailAddress());

			letter.send();

		} catch (Exception e) {
			// Wrapped and logged, then rethrown so that fire sees the failure and skips its
			// commit.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			if (letter!=null) {
				letter.cleanup();				
			}
		}
	}

}
