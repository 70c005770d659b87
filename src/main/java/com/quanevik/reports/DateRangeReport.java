package com.quanevik.reports;

import com.renrevik.enterprise.settings.SettingsBroker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Base class for reports that can be filtered by a date range.
 */
public abstract class DateRangeReport extends GenericReport {
	// internal stuff for filtering by date range
	protected Date startDate = null;
	protected Date endDate = null;
	

    /**
     * Sets the date range filter; the start is moved to the beginning of its day,
     * the end to the end of its day.
     * 
     * @param startDate		filter start
     * @param endDate		filter end
     */
    public void setDateRangeFilter(Date startDate, Date endDate)
    {
		// start date - time 00:00:00
		GregorianCalendar calendar = new GregorianCalendar();
		// Milliseconds are not cleared here, but getFilterString formats only to the second, so
		// they never reach the query.
		calendar.setTime(startDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		this.startDate = calendar.getTime();
		
		// end date - time 23:59:59
		calendar.setTime(endDate);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		this.endDate = calendar.getTime();
    }
    
	
	/**
	 * Subclasses will call this method to get the DB filter string for a date field.
	 * 
	 * @param	fieldName	the field name for the date in the dB, e.g. PROJECTSASSETS.REJECTIONDATE
	 * @return	the query string addition with a trailing space, or an empty string if no range is set
	 */
	protected String getFilterString(String fieldName)
	{
		StringBuffer filter = new StringBuffer();
		// A filter is produced only when both dates are set; with either one missing the report is
		// unrestricted.
		if (startDate != null && endDate != null)
		{
			// create the filter string to use in queries - JDBC timestamp escapes
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// For field X this yields "AND X >= {ts 'yyyy-MM-dd 00:00:00'} AND X <= {ts
			// 'yyyy-MM-dd 23:59:59'} ". Both bounds are inclusive and formatted in the JVM's
			// default time zone.
			filter.append("AND ")
				  .append(fieldName)
				  .append(" >= ")
				  .append("{ts '")
				  .append(format.format(startDate))
				  .append("'} ")
				  .append("AND ")
				  .append(fieldName)
				  .append(" <= ")
				  .append("{ts '")
				  .append(format.format(endDate))
				  .append("'} ");
		}
		
		return filter.toString();
	}
	
	
	/**
	 * Subclasses will call this method to get the correct user display name field based upon
	 * the setting of the system property cmee.security.username.showfullname.
	 * 
	 * @return	FULLNAME or USERNAME
	 */
	protected String getUserDisplayNameFiled()
	{
		String fieldName = null;
		
		boolean showFullName = SettingsBroker.getInstance().getBooleanSetting("cmee.security.username.showfullname");
		if (showFullName)
		{
			fieldName = "FULLNAME";
		}
		else
		{
			fieldName = "USERNAME";
		}
		
		return fieldName;
	}
}
