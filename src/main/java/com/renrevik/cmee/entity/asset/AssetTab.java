package com.renrevik.cmee.entity.asset;

import java.util.Date;

/**
 * This object represents an 'asset summary' tab corresponding to an asset type. 
 * <p/>
 */
public class AssetTab
{
	protected String mApprovedByName;
	protected Date mApprovedDate;
	protected String mTabName;
	/**
	 * Get the approvedBy name.
	 */
	public String getApprovedByName() 
	{
		return mApprovedByName;
	}

	/**
	 * Set the approvedBy name.
	 */
	public void setApprovedByName(String pName) {
		mApprovedByName = pName;
	}
	/**
	 * Get the date of the last approve event for this tab.
	 */
	public java.util.Date getApprovedDate() {
		return mApprovedDate;
	}

	/**
	 * Set the date of the last approve event for this tab.
	 */
	public void setApprovedDate(java.util.Date pDate) {
		// Stores the Date reference as passed; Date is mutable, so the caller's later changes show
		// through.
		mApprovedDate = pDate;
	}

	/**
	 * Get tab name.
	 */
	public String getTabName() {
		return mTabName;
	}

	/**
	 * Set tab name.
	 */
	public void setTabname(String pTabName) {
		mTabName = pTabName;
	}

}
