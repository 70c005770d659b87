/*
 * Event recording the updating user's ID and a comment, both set at construction and only readable
 * afterwards.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetUnAcceptEvent extends Event 
{
	
	protected String mComment;
	protected long mUpdatedByID; // The id of the user updating this asset
	
	public AssetUnAcceptEvent(EventThrowerID e, long pUpdatedByID,String pComment)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mComment = pComment;
	}
	
	public String getComment()
	{
		return mComment;
	}

	public long getUpdatedByID() {
		return mUpdatedByID;
	}
}
