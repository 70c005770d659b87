/*
 * Event carrying only its thrower ID, with no extra data.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class ExtractionSubsequentNotificationEvent extends Event
{
	public ExtractionSubsequentNotificationEvent(EventThrowerID extraction)
	{
		super(extraction);
	}
}
