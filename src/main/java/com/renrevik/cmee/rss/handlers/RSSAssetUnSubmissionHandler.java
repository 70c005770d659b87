/*
 * Saves an RSS feed entry when an asset's submission is withdrawn. With RSS enabled, fire loads
 * the asset from the event thrower's ID. It loads both the submitter and the updater from IDs
 * carried on the event and uses the first one found, updater before submitter, as the author. The
 * asset's name and type build the title and description, and the entry is saved on the caller's
 * connection. Exceptions after the cast are logged and rethrown as LoggableException.
 */
package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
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

public class RSSAssetUnSubmissionHandler implements EventHandler {

    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast happens before the try, so a wrong event type throws ClassCastException
        // unlogged.
        AssetUnSubmissionEvent notificationEvent = (AssetUnSubmissionEvent) event;
        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser user = null;
        SecUser lUpdatedBy = null;
        RSSEvent rssevent = null;
        RSSEventFactory rsef = null;

        try {  
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker(); 
            rsef = getRSSEventFactory();
            rssevent = new RSSEvent();

            // A missing setting reads as false, so the feed stays off unless enabled.
            if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false)) 
            { return; }
            
            lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            // The submitter ID comes from the event here, whereas the submission and unaccept
            // handlers read it from the asset.
            user = lSecUserFactory.load(conn, notificationEvent.getSubmittedByID(), false);
            lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);     
            // The updater takes priority over the submitter, which is the reverse of the
            // status-change handler. If neither is found, no author is set and the entry is still
            // saved.
            if (null != lUpdatedBy) {
                rssevent.setAuthor(lUpdatedBy.getFullName());
            } else if (null != user) {
                rssevent.setAuthor(user.getFullName());
            }

            // Example: an asset named Pump 7 of type Printer gives "The Pump 7 Printer was
            // unsubmitted" and the title "Pump 7 was unsubmitted".
            rssevent.setDescription("The " + lAsset.getName() + " " + lAsset.getEntityType() + " was unsubmitted");
            rssevent.setEntityID(lAsset.getID());
            rssevent.setEntityName(lAsset.getName());
            rssevent.setEntityType(lAsset.getEntityType());
            rssevent.setTitle(lAsset.getName() + " was unsubmitted");
            rsef.save(conn, rssevent);
            
        } catch (Exception e) {
            // fire declares no throws clause, so LoggableException must be unchecked.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;        
        }
    }

    /**
     * Needs no setup, because fire looks up its collaborators every time.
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
     * them to change the collaborator fire uses.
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
