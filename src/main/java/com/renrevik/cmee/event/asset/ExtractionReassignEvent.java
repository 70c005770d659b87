/*
 * Event recording a target user ID, an optional invoking user ID and a comment.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class ExtractionReassignEvent extends Event 
{
	protected long mUserID;
	protected long mInvokedBy;
	protected String mComment;
	
	/**
	 * With this constructor mInvokedBy stays 0.
	 */
	public ExtractionReassignEvent(EventThrowerID e, long pReassignId, String pComment)
	{
		super(e);
		mUserID = pReassignId;
		mComment = pComment;
	}
	
	public ExtractionReassignEvent(EventThrowerID e, long pInvokedBy, long pReassignId, String pComment)
	{
		// Delegates first, then sets the invoker, so both constructors store the same user ID and
		// comment.
		this(e, pReassignId, pComment);
		mInvokedBy = pInvokedBy;
	}

	public long getUserID() {
		return mUserID;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public long getInvokedBy() {
		return mInvokedBy;
	}
}
