/*
 * Event recording the updating user's ID and a list of IDs, alongside the thrower ID.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

import java.util.ArrayList;
import java.util.List;

public class AssetUnAssignEvent extends Event 
{
	
	protected long mUpdatedByID;
	protected List mUnAssignToIDs = new ArrayList();
	
	public AssetUnAssignEvent(EventThrowerID e, long pUpdatedByID, List pUnAssignToIDs)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		// Keeps the caller's list itself, so later changes to it show through getUnAssignToIDs.
		mUnAssignToIDs = pUnAssignToIDs;
	}

	public long getUpdatedByID() 
	{
		return mUpdatedByID;
	}
	
	public List getUnAssignToIDs()
	{
		return mUnAssignToIDs;
	}

}
