package com.quanevik.reports;

import java.util.Calendar;
import java.util.Date;

/**
 * Comparable class to store, retrieve, and sort registered asset attributes. This is used for the
 * index on the report data.
 */
public class RegisteredAssetKey implements Comparable {
	private Date registeredDate;
	private Integer assetId;
	private String assetName;
	private String assetVersion;
	
	/**
	 * Comparable for asset registered date, name, version, and id. The order of comparison is in the order
	 * listed here.
	 * 
	 * @param registeredDate		registered date
	 * @param assetId 				asset id
	 * @param assetName				asset name
	 * @param assetVersion			asset version
	 */
	public RegisteredAssetKey(Date registeredDate, Integer assetId, String assetName, String assetVersion)
	{
		this.registeredDate = registeredDate;
		this.assetId = assetId;
		this.assetName = assetName;
		this.assetVersion = assetVersion;
	}
	
    /**
     * Compares the registered date, name, version and id, in that order.
     * 
     * @param o    the other RegisteredAssetKey object
     * @return	negative, zero or positive
     */
    public int compareTo(Object o)
    {
    	// Order is registered day, then name, version and asset id. Name and version compare
    	// ignoring case.
    	RegisteredAssetKey otherKey = (RegisteredAssetKey)o;
    	
    	int res = 0;
    	
    	// A null date is checked on both sides, so the result is consistent whichever key holds
    	// the null. Two null dates tie.
    	if (registeredDate == null)
    	{
    		if (otherKey != null && otherKey.registeredDate != null)
    		{
    			res = -1;
    		}
    	}
    	else if (otherKey.registeredDate == null)
    	{
    		// assets without a registered date sort first
    		res = 1;
    	}
    	else
    	{
    		// sort by day
    		Calendar calendar = Calendar.getInstance();
    		// Hour, minute and second are zeroed in the default time zone, so registrations on the
    		// same day are ordered by name, version and id, not by time.
    		calendar.setTime(this.registeredDate);
    		calendar.set(Calendar.HOUR_OF_DAY, 0);
    		calendar.set(Calendar.MINUTE,      0);
    		calendar.set(Calendar.SECOND,      0);
    		calendar.set(Calendar.MILLISECOND, 0);
    		
    		Calendar otherCalendar = Calendar.getInstance();
    		otherCalendar.setTime(otherKey.registeredDate);
    		otherCalendar.set(Calendar.HOUR_OF_DAY, 0);
    		otherCalendar.set(Calendar.MINUTE,      0);
    		otherCalendar.set(Calendar.SECOND,      0);
    		otherCalendar.set(Calendar.MILLISECOND, 0);
    		
    		res = calendar.getTime().compareTo(otherCalendar.getTime());
    	}
    	
    	if (res == 0)
    	{
    		if (assetName == null)
    		{
    			if (otherKey != null && otherKey.assetName != null)
    			{
    				res = -1;
    			}
    		}
    		else
    		{
    			res = assetName.compareToIgnoreCase(otherKey.assetName);
    		}
    	}
    	
    	if (res == 0)
    	{
    		if (assetVersion == null)
    		{
    			if (otherKey != null && otherKey.assetVersion != null)
    			{
    				res = -1;
    			}
    		}
    		else
    		{
    			res = assetVersion.compareToIgnoreCase(otherKey.assetVersion);
    		}
    	}
    	
    	if (res == 0)
    	{
    		if (assetId == null)
    		{
    			if (otherKey != null && otherKey.assetId != null)
    			{
    				res = -1;
    			}
    		}
    		else
    		{
    			// Asset id separates assets with equal day, name and version.
    			res = assetId.compareTo(otherKey.assetId);
    		}
    	}

    	return res;
    }
}
