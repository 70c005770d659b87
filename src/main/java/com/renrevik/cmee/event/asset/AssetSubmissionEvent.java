/*
 * Event carrying an Asset object and a source string next to the thrower ID.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.EventThrowerID;

public class AssetSubmissionEvent extends Event 
{
	protected String lSource;
	
	protected Asset mAsset = null;

	/**
	 * Note the asset comes before the thrower.
	 */
	public AssetSubmissionEvent(Asset pAsset, EventThrowerID e, String pSource)
	{
		super(e);
		lSource = pSource;
		mAsset = pAsset;
	}

	public Asset getAsset() {
		return mAsset;
	}
	
	public String getSource() {
		return lSource;
	}
}
