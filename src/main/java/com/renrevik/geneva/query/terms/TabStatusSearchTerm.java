package com.renrevik.geneva.query.terms;

/**
 * Represents a tab status search term, made of tab names, tab ids
 * and an approved flag.
 *
 * This class extends DateRangeSearchTerm, so it also carries
 * date criteria.
 */
public class TabStatusSearchTerm extends DateRangeSearchTerm 
{
	/**
	 * Empty arrays, not null, by default; setters store the caller's array without copying and
	 * getters return it directly.
	 */
	protected String[]			mTabNames		= new String[0];
	protected long[]			mTabIDs			= new long[0];
	protected boolean			mApproved		= false;

	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public TabStatusSearchTerm()
	{
		// Runs after the DateRangeSearchTerm constructor, replacing its "date-range" key.
		mKey = "tabstatus";
	}
	
	/**
	 * Returns the tab names.
	 */
	public String[] getTabNames()
	{
		return mTabNames;
	}
	
	/**
	 * Sets the tab names for this search.
	 */
	public void setTabNames(String[] pTabNames)
	{
		mTabNames = pTabNames;
	}
	
	/**
	 * Returns the tab ids.
	 */
	public long[] getTabIDs()
	{
		return mTabIDs;
	}
	
	/**
	 * Set the tab ids for this search.
	 */
	public void setTabIDs(long[] pIDs)
	{
		mTabIDs = pIDs;
	}
	
	/**
	 * Returns the value of approved.
	 */
	public boolean getApproved()
	{
		return mApproved;	
	}
	
	/**
	 * Sets the approved criteria.
	 */
	public void setApproved(boolean pApproved)
	{
		mApproved = pApproved;
	}
}
