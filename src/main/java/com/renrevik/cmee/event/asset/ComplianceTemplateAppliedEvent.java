/*
 * Event recording a project ID and the updating user's ID alongside the thrower ID.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class ComplianceTemplateAppliedEvent extends Event {

	protected long mProjectID;
	protected long mUpdatedByID;
	
	/**
	 * Both IDs are longs, project first, so swapping them compiles silently.
	 */
	public ComplianceTemplateAppliedEvent(EventThrowerID e, long pProjectID, long pUpdatedByID)
	{
		super(e);
		mProjectID = pProjectID;
		mUpdatedByID = pUpdatedByID;
	}

	public long getProjectID()
	{
		return mProjectID;
	}

	public long getUpdatedByID() 
	{
		return mUpdatedByID;
	}

}
