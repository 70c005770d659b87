package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetAssignEvent;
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

/**
 * Adds one RSS entry when an asset is assigned, but only if the setting cmee.rss.enabled is on.
 */
public class RSSAssetAssignHandler implements EventHandler
{
	/**
	 * Fires this object. 
	 *
	 * @throws - LoggableException - in case is throwing an exception it will be logged before it is thrown.
	 *
	 * @pre - the loaded properties of this object cant be null.
	 *		- a up to date connection and Instantiated factory objects must exist
	 */
    public void fire( IEvent event, IEventReceiverID receiver, DBconnection conn )
    {
    	// The cast sits outside the try, so an event of another type raises ClassCastException
    	// without being logged.
    	AssetAssignEvent notificationEvent = (AssetAssignEvent) event;

		// local member declarations
		ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
		Asset lAsset = null;
		FormLetter formletter = null;
		List lAssignIDs = new ArrayList();
        SecUser lUpdatedBy = null;
        RSSEvent rssevent = null;
        RSSEventFactory rsef = null;

        try
        {
            // 'lazy initialize' of objects
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();
            rssevent = new RSSEvent();
            rsef = getRSSEventFactory();

            // only send rss if rss is set to on in cmee
            if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false))
            {
                // The setting defaults to false, so this returns before any asset or user is
                // loaded unless RSS is on.
                return;
            }

            // gets the asset object that we created the notification for
            lAsset = lAssetFactory.get( conn, notificationEvent.getEventThrower().getID() );

            // gets the user object that updated the asset
            lUpdatedBy = lSecUserFactory.load( conn, notificationEvent.getUpdatedByID(), false );
            
            // gets the ids of the assignees
            lAssignIDs = notificationEvent.getAssignIDs();
            
            if (lUpdatedBy != null)
                rssevent.setAuthor(lUpdatedBy.getFullName());
            // For an asset named Parser of type component, the description is "The Parser
            // component was assigned" and the title is "Parser was assigned". The fixed text keeps
            // both non-empty for save.
            rssevent.setDescription("The " + lAsset.getName() + " " + lAsset.getEntityType() + " was assigned");
            rssevent.setEntityID(lAsset.getID());
            rssevent.setEntityName(lAsset.getName());
            rssevent.setEntityType(lAsset.getEntityType());
            rssevent.setTitle(lAsset.getName() + " was assigned");

            // GUID 0 makes this an insert. Because the entity ID is the asset's ID, loadAllEvents
            // for that asset returns this entry alongside its accept entries.
            rsef.save(conn, rssevent);
        }

        catch( Exception e )
        {
            // The exception is logged before it is rethrown, so callers receive an exception that
            // has already been logged.
            LoggableException le = new LoggableException( e );
            le.log();
            throw le;
        }
    }

	/**
	 * @see com.renrevik.cmee.event.EventHandler#init(com.renrevik.db.DBconnection)
	 */
	public void init(DBconnection conn)
	{
		// nothing to do here
	}


	/**
	 * Initialize a Formletter object
	 */
	protected FormLetter createFormLetter()
	{
		return new FormLetter();
	}
	
	/**
	 * Initialize a SecUserFactory object
	 */
	protected ISecUserFactory getSecUserFactory()
	{
		return SecUserFactory.getInstance();
	}
	
	/**
	 * Initialize a AssetFactory object
	 */
	protected IAssetFactory getAssetFactory()
	{
		return AssetFactory.getInstance();
	}
	
	/**
	 * Initialize a SettingsBroker object
	 */
	protected ISettingsBroker getSettingsBroker()
	{
		return SettingsBroker.getInstance();
	}
    
    /**
     * Initialize a RSSEventFactory object
     */
    protected RSSEventFactory getRSSEventFactory()
    {
        return RSSEventFactory.getInstance();
    }

}
