/*
 * Event recording the updating user's ID, a comment, and a second asset ID returned by
 * getNewAssetID, separate from the thrower's ID.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetNewVersionEvent extends Event 
{
	protected long mUpdatedByID;
	protected String mComment;
	protected long mNewAssetID;
	
	public AssetNewVersionEvent(EventThrowerID e, long pUpdatedByID, String pComment, long pNewAssetID)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mComment = pComment;
		mNewAssetID = pNewAssetID;
	}

	public String getComment() {
		return mComment;
	}
	
	public long getUpdatedByID() {
		return mUpdatedByID;
	}
	
	public long getNewAssetID() {
		return mNewAssetID;
	}
}
