package com.renrevik.cmee.rss.handlers;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetUnregisterEvent;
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
 * RSSAssetUnregisterHandler records an RSS event when an asset has been
 * unregistered.
 */
public class RSSAssetUnregisterHandler implements EventHandler {

	// (non-Javadoc)
	// @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, com.renrevik.db.DBconnection)
	public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) 
	{
		// cast to the proper event object
		AssetUnregisterEvent notificationEvent = (AssetUnregisterEvent) event;
		
		ISecUserFactory lSecUserFactory = null;
		IAssetFactory lAssetFactory = null;
		ISettingsBroker lSettingsBroker = null;
		Asset lAsset = null;

		FormLetter formLetter = null;
		SecUser lSubmittedBy = null;
		SecUser lUpdatedBy = null;
		RSSEvent rssevent = null;
		RSSEventFactory rssEventFactory = null;

		try 
		{
			// create local DB beans
			lSecUserFactory = getSecUserFactory();
			lAssetFactory = getAssetFactory();
			// All four collaborators are fetched before the RSS setting is read, so a failing
			// lookup still throws even when RSS is off.
			lSettingsBroker = getSettingsBroker();
			rssEventFactory = getRSSEventFactory();
			rssevent = new RSSEvent();
			
			// determine if RSS is enabled
			if (lSettingsBroker.getBooleanSetting("cmee.rss.enabled", false)==false)
			{
				// exit if RSS is turned off
				return;
			}
			
			// load the asset to collect data about this event
			lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID()); 
			
			// populate standard event data
			lSubmittedBy = lSecUserFactory.load(conn, lAsset.getSubmittedByID(), false);
			lUpdatedBy = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false); // the user who updated the asset
 
			// The updater may not load, in which case the asset's submitter is named as author. If
			// neither loads, the entry has no author.
			if (lUpdatedBy != null)
				rssevent.setAuthor(lUpdatedBy.getFullName());
			else if (lSubmittedBy != null)
				rssevent.setAuthor(lSubmittedBy.getFullName());
			// For an entity type "Asset" named "Parser" this reads "The Asset Parser was
			// unregistered"; the title leaves out the type.
			rssevent.setDescription("The "+lAsset.getEntityType()+" "+lAsset.getName()+" was unregistered");
			rssevent.setEntityID(lAsset.getID());
			rssevent.setEntityName(lAsset.getName());
			rssevent.setEntityType(lAsset.getEntityType());
			rssevent.setTitle(lAsset.getName()+" was unregistered");
						
			rssEventFactory.save(conn, rssevent);
		}
		catch (Exception e)
		{
			// log exception and re-throw
			LoggableException le = new LoggableException(e);
			// Logged here before rethrowing, so any failure reaches the caller as a
			// LoggableException. That type must be unchecked, since fire declares no throws.
			le.log();
			throw le;
		}
	}

	// (non-Javadoc)
	// @see com.renrevik.cmee.event.EventHandler#init(com.renrevik.db.DBconnection)
	public void init(DBconnection conn) {}
	
	/**
	 * create a FormLetter object
	 * @return new FormLetter
	 */
	protected FormLetter createFormLetter() 
	{
		return new FormLetter();
	}
	
	/**
	 * Get handle to ISecUserFactory
	 * @return
	 */
	protected ISecUserFactory getSecUserFactory() 
	{
		// Protected so a subclass can supply another factory; fire obtains every collaborator only
		// through these methods.
		return SecUserFactory.getInstance();
	}
	
	/**
	 * Get handle to IAssetFactory
	 * @return
	 */
	protected IAssetFactory getAssetFactory() 
	{
		return AssetFactory.getInstance();
	}

	/**
	 * Get handle to ISettingsBroker
	 * @return
	 */
	protected ISettingsBroker getSettingsBroker() 
	{
		return SettingsBroker.getInstance();
	}
	
	/**
	 * Get handle to RSSEventFactory
	 * @return
	 */
	protected RSSEventFactory getRSSEventFactory()
	{
		return RSSEventFactory.getInstance();
	}
}
