/*
 * Saves an RSS feed entry when an asset is unassigned from users. With RSS enabled, fire loads the
 * asset from the event thrower's ID and the updating user from the event's updater ID. It reads
 * the event's list of unassigned IDs, then sets the author from the updater when one is found. The
 * asset's name and type build the title and description before the entry is saved. Exceptions
 * after the cast are logged and rethrown as LoggableException.
 */
package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnAssignEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.rss.RSSEvent;
import com.renrevik.cmee.rss.RSSEventFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.ArrayList;
import java.util.List;

public class RSSAssetUnAssignHandler implements EventHandler {

    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast is outside the try, so a wrong event type is not logged by the catch block.
        AssetUnAssignEvent notificationEvent = (AssetUnAssignEvent) event;
        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser lUpdatedBy = null;
        SecUser lAssignedTo = null;
        // This list stays empty when fire returns early. Otherwise the event's own list replaces
        // it.
        List lUnassignToIDs = new ArrayList();
        FormLetter formletter = null;
        RSSEvent rssevent = null;
        RSSEventFactory rsef = null;

        try {  
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker(); 
            rssevent = new RSSEvent();
            rsef = getRSSEventFactory();

            // The default of false keeps the feed off when the setting is absent.
            if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false))
            { return; }
            
            lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            
            // The updater is identified by the event, not by the asset record.
            lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);

            lUnassignToIDs = notificationEvent.getUnAssignToIDs();

            // If no updater is loaded, no author is set, but the entry is still saved.
            if (lUpdatedBy != null)
                rssevent.setAuthor(lUpdatedBy.getFullName());
            // The entry text names only the asset, so the unassigned users do not appear in it.
            // Example: an asset named Pump 7 of type Printer gives "The Pump 7 Printer was
            // unassigned".
            rssevent.setDescription("The " + lAsset.getName() + " " + lAsset.getEntityType() + " was unassigned");
            rssevent.setEntityID(lAsset.getID());
            rssevent.setEntityName(lAsset.getName());
            rssevent.setEntityType(lAsset.getEntityType());
            rssevent.setTitle(lAsset.getName() + " was unassigned");
            rsef.save(conn, rssevent);
            
        } catch (Exception e) {
            // Because fire has no throws clause, LoggableException must be unchecked.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;        
        }
    }

    /**
     * Needs no setup, because collaborators are fetched on each fire call.
     */
    public void init(DBconnection conn) {
    }

    /**
     * Returns a new FormLetter on each call, and a subclass can override it.
     */
    protected FormLetter createFormLetter() {
        return new FormLetter();
    }

    /**
     * Each getter below returns the shared getInstance() object. A subclass can override any of
     * them to supply another implementation.
     */
    protected ISecUserFactory getSecUserFactory() {
        return SecUserFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory() {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker() {
        return SettingsBroker.getInstance();
    }
    
    protected RSSEventFactory getRSSEventFactory() {
        return RSSEventFactory.getInstance();
    }

}
