/*
 * Event recording the updating user's ID and a comment, both set at construction and only readable
 * afterwards.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetUnregisterEvent extends Event 
{
	protected String mComment;
	protected long mUpdatedByID;
	
	/**
	 * Leaves the comment null and the user ID 0.
	 */
	public AssetUnregisterEvent(EventThrowerID e)
	{
		super(e);
	}

	public AssetUnregisterEvent(EventThrowerID e, long pUpdatedByID, String pComment)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mComment = pComment;
	}

	public String getComment()
	{
		return mComment;
	}

	public long getUpdatedByID()
	{
		return mUpdatedByID;
	}
}
