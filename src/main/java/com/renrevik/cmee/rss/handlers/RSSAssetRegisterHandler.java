/*
 * Turns an asset-registration event into one saved RSS feed entry. fire gets the settings broker
 * and factories through the protected getters and stops early if RSS is switched off. Otherwise it
 * loads the asset named by the event thrower, fills a new RSSEvent from the asset's name, type and
 * registrant name, and saves it on the caller's connection. Any exception after the cast is
 * wrapped in a LoggableException, logged and rethrown.
 */
package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetRegisterEvent;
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

/**
 * Has no fields, so each fire call keeps all of its state in locals.
 */
public class RSSAssetRegisterHandler implements EventHandler {

    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast sits outside the try, so a wrong event type raises ClassCastException without
        // going through the logging catch block.
        AssetRegisterEvent notificationEvent = (AssetRegisterEvent) event;
        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        FormLetter formletter = null;
        SecUser lSubmittedBy = null;
        SecUser lUpdatedBy = null;
        RSSEvent rssevent = null;
        RSSEventFactory rsef = null;

        try {  
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker(); 
            rssevent = new RSSEvent();
            rsef = getRSSEventFactory();

            // The default of false means a missing setting turns the feed off. The getters above
            // have already run even when this returns.
            if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false))
            { return; }
            
            lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            
            //Get the user that submitted the asset 
            lSubmittedBy = lSecUserFactory.load(conn, lAsset.getSubmittedByID(), false);
            
            // The author is the registrant name stored on the asset. Example: an asset named Pump
            // 7 of type Printer gives the title "Pump 7 was registered" and the description "The
            // new Pump 7 Printer was registered".
            rssevent.setAuthor(lAsset.getRegisteredByName());
            rssevent.setDescription("The new " + lAsset.getName() + " " + lAsset.getEntityType() + " was registered");
            rssevent.setEntityID(lAsset.getID());
            rssevent.setEntityName(lAsset.getName());
            rssevent.setEntityType(lAsset.getEntityType());
            rssevent.setTitle(lAsset.getName() + " was registered");
            rsef.save(conn, rssevent);
            
        } catch (Exception e) {
            // fire declares no throws clause, so LoggableException must be unchecked. Callers
            // receive the exception built from e after it has been logged.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;        
        }
    }

    public void init(DBconnection conn) {
    }

    /**
     * Returns a new FormLetter on each call, and a subclass can override it.
     */
    protected FormLetter createFormLetter() {
        return new FormLetter();
    }

    /**
     * Each getter below returns the shared getInstance() object. Overriding one in a subclass
     * changes which collaborator fire uses.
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
