/*
 * Records an RSS feed entry when an asset's active status changes, and removes the asset's event
 * handlers once it is deleted. fire checks the RSS setting, then loads the asset, its submitter
 * and the updater named by the event. It maps the asset's current status to an action string,
 * picks an author and title, and saves the entry. Handler removal comes after the save and happens
 * only for the deleted status. Exceptions after the cast are logged and rethrown as
 * LoggableException.
 */
package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetStatusChangedEvent;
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

public class RSSAssetStatusChangedHandler implements EventHandler {

    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast is outside the try, so a different event type throws ClassCastException before
        // anything is logged.
        AssetStatusChangedEvent notificationEvent = (AssetStatusChangedEvent) event;
        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset asset = null;
        SecUser user = null;
        SecUser lUpdatedBy = null;
        String lAction = "";
        FormLetter formletter = null;
        EventHandlerFactory lEventHandlerFactory = null;
        RSSEvent rssevent = null;
        RSSEventFactory rsef = null;

        try {  
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker(); 
            lEventHandlerFactory = getEventHandlerFactory();
            rsef = getRSSEventFactory();
            rssevent = new RSSEvent();

            // The default of false means a missing setting leaves the feed off. The getters above
            // still run first.
            if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false)) 
            { return; }
            
            // The action chosen below depends on the status stored on the asset loaded here.
            asset = lAssetFactory.get(conn, event.getEventThrower().getID());
            user = lSecUserFactory.load(conn, asset.getSubmittedByID(), false);
            lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);
            
            // Each status ID is cast to int so it can be compared with getActiveStatus(). A status
            // that matches none of the four leaves lAction empty. The title then starts with " was
            // performed by", or is empty when neither user is found.
            if (asset.getActiveStatus() == (int) ActiveStatus.DELETED.getID()) {
               lAction = "asset_deleted"; 
            } else if (asset.getActiveStatus() == (int) ActiveStatus.INACTIVE.getID()) {
               lAction = "asset_inactive"; 
            } else if (asset.getActiveStatus() == (int) ActiveStatus.RETIRED.getID()) {
               lAction = "asset_retired"; 
            } else if (asset.getActiveStatus() == (int) ActiveStatus.ACTIVE.getID()) {
               lAction = "asset_active"; 
            } 
            
            //If asset was submitted by a user get that user else get who updated the asset
            if (null != user) {
                // Example: a RETIRED asset with a loaded submitter gets the title "asset_retired
                // was performed by" followed by the submitter's full name.
                rssevent.setAuthor(user.getFullName());
                rssevent.setTitle(lAction + " was performed by " + user.getFullName());
            } else if (null != lUpdatedBy) {
                // This fallback uses getDisplayName, whereas the submitter branch uses
                // getFullName.
                rssevent.setAuthor(lUpdatedBy.getDisplayName());
                rssevent.setTitle(lAction + " was performed by " + lUpdatedBy.getDisplayName());
            } else {
                // When neither user is found, no author is set and the title is the bare action
                // string.
                rssevent.setTitle(lAction);
            }
            // The description is always the action string alone, for example asset_deleted.
            rssevent.setDescription(lAction);
            rssevent.setEntityID(asset.getID());
            rssevent.setEntityName(asset.getName());
            rssevent.setEntityType(asset.getEntityType());
            rsef.save(conn, rssevent);
            
            //remove all event handlers associated with the asset if deleted
            if (asset.getActiveStatus() == (int) ActiveStatus.DELETED.getID()) {
                // This runs only after save returns, so the deletion entry has been saved before
                // removal starts. An exception here still goes through the catch block.
                lEventHandlerFactory.removeEventHandlers(conn, null, event.getEventThrower(), null);
            }
            
        } catch (Exception e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;      
        }
    }

    /**
     * Needs no setup, because fire looks up every collaborator on each call.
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
     * them to supply a different collaborator.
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
    
    protected EventHandlerFactory getEventHandlerFactory() {
        return EventHandlerFactory.getInstance();
    }

    protected RSSEventFactory getRSSEventFactory() {
        return RSSEventFactory.getInstance();
    }
    
}
