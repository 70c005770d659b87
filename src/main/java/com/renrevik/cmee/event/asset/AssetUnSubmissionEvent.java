/*
 * Event carrying an Asset object, two user IDs (updater and submitter) and a comment, all set at
 * construction.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetUnSubmissionEvent extends Event
{
	protected long mUpdatedByID;
	protected long mSubmittedByID;
	protected String mComment;
	protected Asset mAsset = null;
	
	/**
	 * The asset comes first, and the two user IDs are both longs, so swapping them compiles
	 * silently.
	 */
	public AssetUnSubmissionEvent(Asset pAsset, EventThrowerID e, long pUpdatedByID, long pSubmittedByID, String pComment)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mSubmittedByID = pSubmittedByID;
		mComment = pComment;
		mAsset = pAsset;
	}

	public long getUpdatedByID() 
	{
		return mUpdatedByID;
	}
	
	public long getSubmittedByID()
	{
		return mSubmittedByID;
	}
	
	public Asset getAsset()
	{
		return mAsset;
	}
	
	public String getComment()
	{
		return mComment;
	}
}
