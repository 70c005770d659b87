package com.renrevik.enterprise.authentication;

import com.renrevik.geneva.entity.IEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is the Entity that contains the auth token information.
 * 
 */
public class AuthToken
	implements IEntity,Serializable
{
	public static final String	ENTITY_TYPE	= "AuthToken";
	private long						id;
	private String					token;
	private Date					createDateTime;
	private Date					mExpireDateTime;
	private boolean				neverExpires;								// If true then no expire date 
	private int							expirationDays;
	private int 						expirationHours;
	private int 						expirationMinutes;
	private Date					lastPurgeDate;
	private String[]				messages	= new String[0];
	private String						loginModuleClassname;	// Name of class used to login this token
	
	public final static String PERIOD_DAYS = "days";
	public final static String PERIOD_HOURS = "hours";
	public final static String PERIOD_MINUTES = "minutes";
	
	/** Base constructor */ 
	public AuthToken()
	{
	}
	
	/**
	 * Constructs a new AuthToken with the given token string and expiration period.
	 * If all period values are zero the token never expires.
	 * 
	 * @param token the auth_token string
	 * @param inExpirationDays the days part of the expiration period
	 * @param inExpirationHours the hours part of the expiration period
	 * @param inExpirationMinutes the minutes part of the expiration period
	 */
	public AuthToken( String token, int inExpirationDays, int inExpirationHours, int inExpirationMinutes )
	{
		this.token = token;
		// Only an all-zero period means the token never expires, and the period fields then stay
		// at zero. A mix such as 0 days, 0 hours and -5 minutes still counts as expiring.
		if ( inExpirationDays == 0 && inExpirationHours == 0 && inExpirationMinutes == 0 ) {
			setNeverExpires(true);
		} else {
			setNeverExpires(false);
			expirationDays = inExpirationDays;
			expirationHours = inExpirationHours;
			expirationMinutes = inExpirationMinutes;
		}
	}
	
	public long getID()	{	return id;	}
	public String getToken()	{	return token;	}
	public Date getCreateDateTime()	{	return createDateTime;	}
	public String[] getMessages()	{	return messages;	}
	public String getMessage(int index)	{	return messages[index];	}
	public int getMessageCount()	{	return messages.length;	}
	public String getLoginModuleClassname() {	return loginModuleClassname;	}
	public Date getLastPurgeDate()	{	return lastPurgeDate;	}
	
	/**
	 * Calculates the expiration date/time based on the create
	 * date/time and the expiration period in days, hours, and minutes.
	 * 
	 * @return Calculated expiration date/time or null if never expires.
	 */
	public Date getExpirationDateTime()	
	{	
		// If set never expires or there is no create date set the 
		// expire date to null.
		if ( neverExpires || createDateTime == null ) {
			// Without a create date there is nothing to count from, so even a token with a period
			// returns null until setCreateDateTime is called.
			mExpireDateTime = null;
		} else {
			// Get the total period in minutes
			int lTotalExpirationMinutes = expirationMinutes;
			lTotalExpirationMinutes += (expirationHours * 60);
			// Example: 1 day, 2 hours and 30 minutes gives 30 + 120 + 1440 = 1590 minutes. The sum
			// uses int arithmetic.
			lTotalExpirationMinutes += (expirationDays * 24 * 60);
			
			GregorianCalendar lGregCal = new GregorianCalendar();
			lGregCal.setTime(createDateTime);
			
			// A zero or negative total adds nothing, so the expiry equals the create time.
			if ( lTotalExpirationMinutes > 0 ) {
				
				lGregCal.add(GregorianCalendar.MINUTE, lTotalExpirationMinutes);
			}
			// The expiry is recomputed on every call, and the field only holds the last value
			// returned.
			mExpireDateTime = lGregCal.getTime();
		}
		return mExpireDateTime;
	}
	
	/**
	 * Gets a map that contains the mapping of period type to integer for the 
	 * expiration period. The period type is one of PERIOD_DAYS, PERIOD_HOURS, 
	 * or PERIOD_MINUTES.
	 * 
	 * @return Map that contains expiration period.
	 */
	public Map getExpirationPeriod() 
	{
		// TreeMap keeps the keys sorted by name, so iteration order is days, hours, minutes.
		Map expirationPeriod = new TreeMap();
		expirationPeriod.put(PERIOD_DAYS, new Integer(expirationDays));
		expirationPeriod.put(PERIOD_HOURS, new Integer(expirationHours));
		expirationPeriod.put(PERIOD_MINUTES, new Integer(expirationMinutes));
		return expirationPeriod;
	}
	
	/** 
	 * Gets the total expiration period in minutes.
	 * 
	 * @return the expiration period in minutes.
	 */
	public int getExpirationPeriodMinutes()
	{
		// This is the same sum as in getExpirationDateTime, but it is returned even when
		// neverExpires is true.
		int totalPeriodMinutes = expirationMinutes;
		totalPeriodMinutes += expirationHours * 60;
		totalPeriodMinutes += expirationDays * 24 * 60;
		return totalPeriodMinutes;
	}

	public boolean isNeverExpires()
	{
		return neverExpires;
	}

	public void setID(long id)	{	this.id = id;	}
	public void setMessages(String[] messages)	{	this.messages = messages;	}
	public void setMessage(int index, String message)	{	messages[index]=message;	}
	public void setLoginModuleClassname(String loginModuleClassname) {	this.loginModuleClassname = loginModuleClassname;	}
	public void setCreateDateTime(Date createDateTime)	{	this.createDateTime = createDateTime;	}
	public void setLastPurgeDate(Date lpd)	{	this.lastPurgeDate=lpd;	}
	public void setNeverExpires(boolean neverExpires)
	{
		this.neverExpires = neverExpires;
	}

	public void addMessage(String message)
	{
		String[] workMessages = new String[messages.length+1];
		// The array grows by one on each call, so existing messages keep their indexes and the new
		// one is last.
		System.arraycopy(messages, 0, workMessages, 0, messages.length);
		workMessages[workMessages.length-1]=message;
		messages = workMessages;
	}	
	
	/**
	 * Tests if the given object is equal to this object by comparing
	 * their string representations.
	 */
	public boolean equals(Object obj)
	{
		if (obj==null) return false;
		// Equality rests only on the token string, so any object whose toString matches the token,
		// including a plain String, compares equal. A null token makes this throw
		// NullPointerException.
		return this.toString().equals(obj.toString());
	}
	
	/** Provides a hashcode for this object */
	public int hashCode()
	{
		// This hashes the same token string that equals compares, so the two stay consistent.
		return this.toString().hashCode();
	}
	
	/** 
	 * Returns a string representation of this entity.  This is the token string.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getToken();
	}
	
	
// IEntity support  **************************************************** /
	
	public int getActiveStatus()
	{
		return 0;
	}
	
	public String getEntityType()
	{
		return ENTITY_TYPE;
	}
	
	
	public String getKey()
	{
		// The key is the token, matching toString, equals and hashCode.
		return getToken();
	}
	
	
	public void setActiveStatus(int activeStatus)
	{
		
	}
	
	
	public void setEntityType(String entitytype)
	{
		entitytype=ENTITY_TYPE;
	}
	
	
	public void setKey(String pKey)
	{
		// the key is the token: a token sent as a bean gets it back here
		token = pKey;
	}
	
	public void setUpdatedDate(Date pDate)
	{
		
	}
	
	public Date getUpdatedDate()
	{
		return null;
	}
	
	public boolean getOverWriteFlag()
	{
		return false;
	}
	
	public void setOverWriteFlag(boolean pFlag)
	{
		
	}
	
	public String getDisplayName()
	{
		return null;
	}
}
