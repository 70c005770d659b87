/*
 * Event recording the updating user's ID and a list of IDs, alongside the thrower ID passed to
 * Event.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

import java.util.ArrayList;
import java.util.List;

public class AssetAssignEvent extends Event 
{
	protected long mUpdatedByID;
	protected List mAssignIDs = new ArrayList();
	
	public AssetAssignEvent(EventThrowerID e, long pUpdatedByID, List pAssignIDs)
	{
		super(e);
		mUpdatedByID = pUpdatedByID;
		// Keeps the caller's list itself, so later changes to it show through getAssignIDs.
		mAssignIDs = pAssignIDs;
	}

	public long getUpdatedByID() {
		return mUpdatedByID;
	}
	
	public List getAssignIDs() {
		return mAssignIDs;
	}

}
