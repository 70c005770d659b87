/*
 * Event carrying only its thrower ID, with no extra data.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetSubmitEvent extends Event 
{

	public AssetSubmitEvent(EventThrowerID e)
	{
		super(e);
	}

}
