package com.quanevik.reports;

import java.util.Calendar;
import java.util.Date;

/**
 * Comparable class to store, retrieve, and sort Queued Asset key data.
 */
public class QueuedAssedKey implements Comparable {
	// sorted in the order these are listed
	String assetTypeName;
	Integer assetTypeId;
	AssetKey assetKey;
	Date date;
	Integer queueId;
	
	
	/**
	 * Constructor.
	 * 
	 * @param assetTypeName		assettype name
	 * @param assetTypeId  		assettype id
	 * @param assetId   		asset id
	 * @param assetName			asset name
	 * @param assetVersion		asset version
	 * @param date				date entered
	 * @param queueId			queue id
	 */
	public QueuedAssedKey(String assetTypeName, Integer assetTypeId, Integer assetId, String assetName, String assetVersion, Date date, 
		                  Integer queueId)
	{
		this.assetTypeName = assetTypeName;
		this.assetTypeId = assetTypeId;
		// The asset id, name and version are compared as one AssetKey, after type name and type
		// id.
		this.assetKey = new AssetKey(assetId, assetName, assetVersion);
		this.date = date;
		this.queueId = queueId;
	}
	
    /**
     * Compares the key items in order: assetTypeName, assetTypeId, assetKey, date, queueId.
     * 
     * @param o		QueuedAssedKey object
     * @return	negative, zero or positive
     */
    public int compareTo(Object o)
    {
    	// Each field is compared only when all earlier ones tie. A null field sorts before a
    	// non-null one, and two nulls tie. assetTypeName compares ignoring case.
    	QueuedAssedKey otherKey = (QueuedAssedKey)o;
    	
    	int res = 0;
    	
    	if (assetTypeName == null)
    	{
    		if (otherKey != null && otherKey.assetTypeName != null)
    		{
    			res = -1;
    		}
    	}
    	else
    	{
    		res = assetTypeName.compareToIgnoreCase(otherKey.assetTypeName);
    	}
    	
    	if (res == 0)
    	{
        	if (assetTypeId == null)
        	{
        		if (otherKey != null && otherKey.assetTypeId != null)
        		{
        			res = -1;
        		}
        	}
        	else
        	{
        		res = assetTypeId.compareTo(otherKey.assetTypeId);
        	}
    	}
    	
    	if (res == 0)
    	{
        	if (assetKey == null)
        	{
        		if (otherKey != null && otherKey.assetKey != null)
        		{
        			res = -1;
        		}
        	}
        	else
        	{
        		res = assetKey.compareTo(otherKey.assetKey);
        	}
    	}
    	
    	if (res == 0)
    	{
        	if (date == null)
        	{
        		if (otherKey != null && otherKey.date != null)
        		{
        			res = -1;
        		}
        	}
        	else if (otherKey.date == null)
        	{
        		res = 1;
        	}
        	else
        	{
    			// sort by day
        		Calendar calendar = Calendar.getInstance();
        		// Hour, minute and second are zeroed in the default time zone, so those parts of
        		// the entered time do not affect order.
        		calendar.setTime(this.date);
        		calendar.set(Calendar.HOUR_OF_DAY, 0);
        		calendar.set(Calendar.MINUTE,      0);
        		calendar.set(Calendar.SECOND,      0);
        		calendar.set(Calendar.MILLISECOND, 0);
        		
        		Calendar otherCalendar = Calendar.getInstance();
        		otherCalendar.setTime(otherKey.date);
        		otherCalendar.set(Calendar.HOUR_OF_DAY, 0);
        		otherCalendar.set(Calendar.MINUTE,      0);
        		otherCalendar.set(Calendar.SECOND,      0);
        		otherCalendar.set(Calendar.MILLISECOND, 0);
        		
        		res = calendar.getTime().compareTo(otherCalendar.getTime());
        	}
    	}
    	
    	if (res == 0)
    	{
        	if (queueId == null)
        	{
        		if (otherKey != null && otherKey.queueId != null)
        		{
        			res = -1;
        		}
        	}
        	else
        	{
        		// queueId is the final tiebreaker between entries with the same asset and day.
        		res = queueId.compareTo(otherKey.queueId);
        	}
    	}
    	
    	return res;
    }
}
