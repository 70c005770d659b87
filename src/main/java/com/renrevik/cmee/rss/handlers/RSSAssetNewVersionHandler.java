package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetNewVersionEvent;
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
 * Adds one RSS entry when a new version of an asset is created, but only if the setting
 * cmee.rss.enabled is on.
 */
public class RSSAssetNewVersionHandler implements EventHandler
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
    	// without being logged. The asset below is looked up through event, which is the same
    	// object.
    	AssetNewVersionEvent notificationEvent = (AssetNewVersionEvent) event;

		// local member declarations
		ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset asset = null;
		SecUser lUpdatedBy = null;
		FormLetter formletter = null;
		EventHandlerFactory lEventHandlerFactory = null;
		Asset lNewAsset = null;
		RSSEvent rssevent = null;
		RSSEventFactory rsef = null;

        try
        {
            // 'lazy initialize' of objects
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();
            lEventHandlerFactory = getEventHandlerFactory();
            rsef = getRSSEventFactory();
            rssevent = new RSSEvent();
    		
    		// only send rss if rss is set to on in cmee
    		if(!lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false))
    		{
    			// The setting defaults to false, so nothing is loaded or saved unless RSS is on.
    			return;
    		}

            // gets the asset object that we created the notification for
            asset = lAssetFactory.get( conn, event.getEventThrower().getID() );
            
            // loads the asset that is the new version
            lNewAsset = lAssetFactory.get( conn, notificationEvent.getNewAssetID() );

            // gets the user object that updated the asset
            lUpdatedBy = lSecUserFactory.load( conn, notificationEvent.getUpdatedByID(), false );
            
    		// A missing updating user is allowed here. The author then falls back to the creator
    		// name of the new version.
    		if(lUpdatedBy != null)
    		{
    			rssevent.setAuthor(lUpdatedBy.getFullName());
    		}else{
    			// no updating user, use the new version creator
    			rssevent.setAuthor(lNewAsset.getCreatedByName());
    		}
            
            // getLongName is used for both assets here, while the title below uses getName.
            rssevent.setDescription("asset_new_version of " + asset.getLongName() + " now is " + lNewAsset.getLongName());
            // The entry is filed under the new version's ID, so loadAllEvents for the old asset
            // does not return it.
            rssevent.setEntityID(lNewAsset.getID());
            rssevent.setEntityName(lNewAsset.getName());
            rssevent.setEntityType(lNewAsset.getEntityType());
            // For an old asset named Parser of type component and a new version named Parser 2,
            // the title is "New version of the Parser component is Parser 2".
            rssevent.setTitle("New version of the " + asset.getName() + " " + asset.getEntityType() + " is " + lNewAsset.getName());

            // GUID 0 makes this an insert, so each new version adds its own row.
            rsef.save(conn, rssevent);
        }

        catch( Exception e )
        {
			// A new version ID that does not resolve to an asset fails when it is dereferenced
			// above. That failure is logged and rethrown here.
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
     * Initialize a EventHandlerFactory object
     */
    protected EventHandlerFactory getEventHandlerFactory()
    {
        return EventHandlerFactory.getInstance();
    }
    
    /**
     * Initialize a RSSEventFactory object
     */
    protected RSSEventFactory getRSSEventFactory()
    {
        return RSSEventFactory.getInstance();
    }
}
