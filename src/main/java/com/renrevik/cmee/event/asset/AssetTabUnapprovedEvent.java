/*
 * Event recording the updating user's ID, a tab name and a comment, all set at construction and
 * only readable afterwards.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetTabUnapprovedEvent extends Event 
{
	
	protected long mUpdatedByID;
	protected String mTabName;
	protected String mComment;
	
	public AssetTabUnapprovedEvent(EventThrowerID e, long pUpdatedByID, String pTabName, String pComment) 
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		mTabName = pTabName;
		mComment = pComment;
	}
	
	public String getTabName()
	{
		return mTabName;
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
