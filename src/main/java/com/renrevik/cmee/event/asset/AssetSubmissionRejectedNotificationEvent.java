/*
 * Event recording the updating user's ID and a comment, both set at construction.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetSubmissionRejectedNotificationEvent extends Event
{
	protected long mUpdatedByID;
	protected String mComment;
	
	/**
	 * The thrower parameter is named extraction but is passed on to Event unchanged.
	 */
	public AssetSubmissionRejectedNotificationEvent(EventThrowerID extraction, long pUpdatedByID, String pComment)
	{
		super(extraction);
		mUpdatedByID = pUpdatedByID;
		mComment = pComment;
	}
	public long getUpdatedByID() 
	{
		return mUpdatedByID;
	}

	public String getComment() 
	{
		return mComment;
		
	}
}
