/*
 * Sends the e-mail form letter for metadata-changed events and does nothing for other
 * MultiUseEvent types. fire loads the asset named by the thrower's ID and the updating user. It
 * addresses the letter to the asset's subscribers, each assigned user with that user's carbon-copy
 * addresses, and the configured registrar, then fills the template fields and sends only if the
 * letter's init returned true. Collaborators come from protected methods a subclass can override.
 * Exceptions are wrapped in LoggableException, logged and rethrown, and any letter created is
 * cleaned up.
 */
package com.renrevik.cmee.event;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.Arrays;
import java.util.List;

public class MultiUseEventHandler implements EventHandler
{

	public void fire(IEvent event, IEventReceiverID r, DBconnection conn)
	{
		// Unchecked cast: any other IEvent type throws ClassCastException, which the catch below
		// wraps.
		MultiUseEvent notificationEvent = (MultiUseEvent)event;
		
		ISecUserFactory lSecUserFactory = null;
		IAssetFactory lAssetFactory = null;
		Asset lAsset = null;
		SecUser lUpdatedByID = null;
		FormLetter formletter = null;
		
		try
		{
			// A null type would throw NullPointerException here.
			if(notificationEvent.getType().equalsIgnoreCase(MultiUseEvent.METADATA_CHANGED))
			{
				lSecUserFactory = getSecUserFactory();
				lAssetFactory = getAssetFactory();

				lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
				// A null result is tolerated: the updatedby fields are then left unset.
				lUpdatedByID = lSecUserFactory.load(conn, notificationEvent.getUpdatedByID(), false);
	
				formletter = createFormLetter();
				boolean lIsActive = false;
				// Recipients are still gathered when init returns false, but nothing is sent.
				lIsActive = formletter.init(conn, "asset_metadata_changed");
	
				RbacRegistrySecUserBean lUsers[] = lAssetFactory.getSubscribers(conn, lAsset);
	
				for (int i = 0; i < lUsers.length; i++)
				{
					RbacRegistrySecUserBean lSubscriber = lUsers[i];
					formletter.addRecipient(lSubscriber.getEmail());
				}
				
				AssignedUser assignedUsers[] = lAsset.getAssignedUsers();
				for (int i = 0; i < assignedUsers.length; i++)
				{
					SecUser assignedUser = lSecUserFactory.load(conn, assignedUsers[i].getUserID());
					
					CarbonCopyList lList = getCarbonCopyListFactory().load(conn, assignedUser);
					
					// The CC addresses are resolved per assigned user and per asset, and ride on
					// that user's recipient entry.
					String lEmails[] = lList.getEmails(conn, lAsset);
					List lCCList = Arrays.asList(lEmails);
					formletter.addRecipient(assignedUser.getEmailAddress(), lCCList);
				}
			
				if (lIsActive)
				{
					// A missing oldvalue or newvalue shows as "No Value"; a non-String value
					// throws ClassCastException.
					String lOldValue = notificationEvent.getParameter("oldvalue")!= null? (String)notificationEvent.getParameter("oldvalue"): "No Value";
					String lNewValue = notificationEvent.getParameter("newvalue")!= null? (String)notificationEvent.getParameter("newvalue"): "No Value";

					if (lUpdatedByID != null) {
						formletter.set("updatedby.email", lUpdatedByID.getEmailAddress());
						formletter.set("updatedby.name", lUpdatedByID.getDisplayName());
					}
					formletter.set("asset.name", lAsset.getName());
					formletter.set("asset.version", lAsset.getVersion());
					// No default here: a missing name parameter is passed as null.
					formletter.set("asset.metadata.attr.name", (String)notificationEvent.getParameter("name"));
					formletter.set("asset.metadata.attr.oldvalue", lOldValue);
					formletter.set("asset.metadata.attr.newvalue", lNewValue);
	
					// The registrar address both fills the template field and receives the letter.
					String registrarEmail = getSettingsBroker().getStringSetting("cmee.registrar.email");
					
					formletter.set("registrar.email", registrarEmail);
					formletter.addRecipient(registrarEmail);
					formletter.send();
				}
			}
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
		finally
		{
			if(formletter!=null)
				formletter.cleanup();
		}
	}

	/**
	 * No setup is needed; fire fetches its collaborators on each call.
	 */
	public void init(DBconnection conn)
	{
	}
	
	/**
	 * These getters return shared instances; overriding them lets a subclass swap each
	 * collaborator.
	 */
	protected ISecUserFactory getSecUserFactory()
	{
		return SecUserFactory.getInstance();
	}
	
	protected IAssetFactory getAssetFactory()
	{
		return AssetFactory.getInstance();
	}
	
	protected ISettingsBroker getSettingsBroker()
	{
		return SettingsBroker.getInstance();
	}
	
	/**
	 * A new letter for each fire call, since fire cleans it up afterwards.
	 */
	protected FormLetter createFormLetter()
	{
		return new FormLetter();
	}
	
	protected CarbonCopyListFactory getCarbonCopyListFactory()
	{
		return CarbonCopyListFactory.getInstance();
	}
}
