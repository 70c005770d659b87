package com.quanevik.reports;

/**
 * Comparable class to store, retrieve, and sort user display names in the DB result set.
 */
public class DisplayNameKey implements Comparable {
	private Integer id;
	private String displayName;
	
	
	/**
	 * Constructor.
	 * 
	 * @param id    		the user id
	 * @param displayName	user display name - full name or user name
	 */
	public DisplayNameKey(Integer id, String displayName)
	{
		this.id = id;
		this.displayName = displayName;
	}
	
    /**
     * Compares the displayName and then the id to compare items in a list to be sorted.
     * 
     * @param o		the other DisplayNameKey object
     * @return	negative, zero or positive
     */
    public int compareTo(Object o)
    {
    	// Names compare ignoring case. A null name sorts before any non-null name, and two null
    	// names tie and fall through to id.
    	DisplayNameKey otherKey = (DisplayNameKey)o;
    	
    	int res = 0;

    	// displayName first
    	if (this.displayName == null)
    	{
    		if (otherKey != null && otherKey.displayName != null)
    		{
    			res = -1;
    		}
    	}
    	else
    	{
    		res = otherKey.displayName == null ? 1 : this.displayName.compareToIgnoreCase(otherKey.displayName);
    	}
    	
    	// id next
    	if (res == 0)
    	{
        	// The id only breaks ties between equal names; a null id sorts first.
        	if (this.id == null)
        	{
        		if (otherKey != null && otherKey.id != null)
        		{
        			res = -1;
        		}
        	}
        	else
        	{
        		res = otherKey.id == null ? 1 : this.id.compareTo(otherKey.id);
        	}
    	}
    	
    	return res;
    }
}
