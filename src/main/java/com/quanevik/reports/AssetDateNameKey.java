package com.quanevik.reports;

import java.util.Calendar;
import java.util.Date;

/**
 * Sort key for deployment and extraction rows: asset, then calendar day, then name, then id, so
 * rows for one asset on one day stay together.
 */
public class AssetDateNameKey implements Comparable
{
	// the methods in this class need to be modified to reflect any possible changes
	// to the structure of the asset deployments and extractions reports
	private AssetKey assetKey;
	private Date date;
	private String name;
	private Integer id;
	
	public AssetDateNameKey(Integer assetId, String assetName, String assetVersion,
			Date date, String name, Integer id)
	{
		this.assetKey = new AssetKey(assetId, assetName, assetVersion);
		this.date = date;
		this.name = name;
		this.id = id;
	}
	
	public int compareTo(Object o)
	{
		AssetDateNameKey otherKey = (AssetDateNameKey) o;
		int res = 0;
		
		// In each field a null sorts before a set value.
		if ( assetKey == null )
		{
			if ( otherKey != null && otherKey.assetKey != null ) res = -1;
		}
		else
		{
			res = assetKey.compareTo(otherKey.assetKey);
		}		
		
		if ( res == 0 )
		{
			if ( date == null )
			{
				if ( otherKey != null && otherKey.date != null ) res = -1;
			}
			else if ( otherKey.date == null )
			{
				res = 1;
			}
			else
			{
				// Hour, minute, second and millisecond are zeroed on both sides so the order goes by day first.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				Calendar otherCalendar = Calendar.getInstance();
				otherCalendar.setTime(otherKey.date);
				otherCalendar.set(Calendar.HOUR_OF_DAY, 0);
				otherCalendar.set(Calendar.MINUTE, 0);
				otherCalendar.set(Calendar.SECOND, 0);
				otherCalendar.set(Calendar.MILLISECOND, 0);

				res = calendar.getTime().compareTo(otherCalendar.getTime());
			}
		}
		
		if ( res == 0 )
		{
			if ( name == null )
			{
				if ( otherKey != null && otherKey.name != null ) res = -1;
			}
			else
			{
				res = name.compareToIgnoreCase(otherKey.name);
			}
		}
		
		if ( res == 0 )
		{
			if ( id == null )
			{
				if ( otherKey != null && otherKey.id != null ) res = -1;
			}
			else
			{
				res = id.compareTo(otherKey.id);
			}
		}
		
		return res;
	}
}
