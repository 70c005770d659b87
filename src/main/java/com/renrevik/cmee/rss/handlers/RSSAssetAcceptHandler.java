package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetAcceptEvent;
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
 * Adds one RSS entry when an asset is accepted, but only if the setting cmee.rss.enabled is on.
 */
public class RSSAssetAcceptHandler implements EventHandler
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
    	AssetAcceptEvent notificationEvent = (AssetAcceptEvent) event;

		// local member declarations
		ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset lAsset = null;
		FormLetter formletter = null;
        SecUser lSubmittedBy = null;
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
				// The setting defaults to false, so no entry is written unless RSS has been turned
				// on explicitly.
				return;
			}

			// gets the asset object that we created the notification for
			lAsset = lAssetFactory.get( conn, notificationEvent.getEventThrower().getID() );
			
			// gets the user object that submitted this asset
			lSubmittedBy = lSecUserFactory.load( conn, lAsset.getSubmittedByID(), false );
			
			// gets the user object that updated the asset
			lUpdatedBy = lSecUserFactory.load( conn, notificationEvent.getUpdatedByID(), false );
			
			if (lUpdatedBy != null)
				rssevent.setAuthor(lUpdatedBy.getFullName());
			// For an asset named Parser of type component, the description is "The Parser
			// component was accepted" and the title is "Parser was accepted". The fixed text keeps
			// both non-empty, as save requires.
			rssevent.setDescription("The " + lAsset.getName() + " " + lAsset.getEntityType() + " was accepted");
			rssevent.setEntityID(lAsset.getID());
			rssevent.setEntityName(lAsset.getName());
			rssevent.setEntityType(lAsset.getEntityType());
			rssevent.setTitle(lAsset.getName() + " was accepted");

			// A new RSSEvent has GUID 0, so each accept inserts a new row instead of updating an
			// earlier one.
			rsef.save(conn, rssevent);
		}
		
		catch( Exception e )
		{
			// Failures from save come back as LoggableException and are wrapped once more here
			// before being logged.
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
		// These factory getters are protected, so a subclass can override them to supply other
		// instances.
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
