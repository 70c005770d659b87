package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetTabApprovedEvent extends Event 
{
	protected long mUpdatedByID; // secuser id of the user who fired off the event
	protected String mTabName; // The tab that has been approved.
	protected boolean mAllApproved; // If all of the tabs for this asset have been approved or not ?
	
	/**
	 * pAllApproved is taken from the caller, not computed here. It should be true only when every
	 * tab is approved.
	 */
	public AssetTabApprovedEvent(EventThrowerID e, long pUpdatedByID, String pTabName, boolean pAllApproved) 
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mTabName = pTabName;
		mAllApproved = pAllApproved;
	}
	
	public String getTabName()
	{
		return mTabName;
	}
	
	public long getUpdatedByID() 
	{
		return mUpdatedByID;
	}
	
	public boolean getAllApproved() 
	{
		return mAllApproved;
	}
}
