/*
 * For a newly registered asset, raises one RelatedAssetRegisterEvent for each asset it is related
 * to, so that other handlers can react to each link. fire loads the asset from the event thrower
 * and walks each of its relationship types. For every asset in a type's primary list and then its
 * secondary list, it fires an event carrying the original asset, the related asset as thrower, and
 * the type. Failures are only printed to the debug log.
 */
package com.renrevik.cmee.event.handler;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.IEventThrowerID;
import com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;

import java.util.Iterator;

public class AssetRegisterRelatedAssetsHandler implements EventHandler {

	public AssetRegisterRelatedAssetsHandler() {
		super();
	}

	public void init(DBconnection conn) {
	}

	/**
	 * @see EventHandler#fire(IEvent, IEventReceiverID, DBconnection)
	 */
	public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
		
		IEventThrowerID original = event.getEventThrower();
		try {
			Asset asset = AssetFactory.getInstance().get(conn,original.getID());
			
			Iterator relTypes = asset._getRelationshipTypes(conn).values().iterator();
			while (relTypes.hasNext()) {
				RelationshipType type = (RelationshipType)relTypes.next();

				Iterator assets = type._getPrimaryList(conn).iterator();
				while (assets.hasNext()) {
					Asset relatedAsset = (Asset)assets.next();
					// The thrower ID records the related asset's runtime class name, so a subclass
					// of Asset is identified by its own class.
					IEventThrowerID related = new EventThrowerID(relatedAsset.getID(),relatedAsset.getClass().getName());
					// The same type goes with assets from both lists, so a receiver cannot tell
					// from the event which list the related asset came from.
					EventHandlerFactory.getInstance().eventFired(conn, new RelatedAssetRegisterEvent(original, related, type));
				}
				
				assets = type._getSecondaryList(conn).iterator();
				while (assets.hasNext()) {
					Asset relatedAsset = (Asset)assets.next();
					IEventThrowerID related = new EventThrowerID(relatedAsset.getID(),relatedAsset.getClass().getName());
					EventHandlerFactory.getInstance().eventFired(conn, new RelatedAssetRegisterEvent(original, related, type));
				}
			}
			
		} catch (Exception e) {
			// A single failure ends both loops, so related assets after it get no event and
			// nothing reaches the caller.
			DebugLog.getInstance().printStackTrace(e);
		}
	}
}
