package com.renrevik.cmee.entity.asset;

/**
 * This object enforces a consistent use of activeStatus values. 
 * Use this object to set and get activeStatus
 */
public class ActiveStatus 
{
	/**
	 * Ids are spaced by 10 (0, 10, 20, 30, 40); lookups match on id, so each id must stay unique.
	 */
	public static ActiveStatus ACTIVE = new ActiveStatus(0, "Active");
	public static ActiveStatus INACTIVE = new ActiveStatus(10, "Inactive");
	public static ActiveStatus RETIRED = new ActiveStatus(20, "Retired");
	public static ActiveStatus DELETED = new ActiveStatus(30, "Deleted");
	public static ActiveStatus INCOMPLETE = new ActiveStatus(40, "Incomplete");

	/**
	 * Lookups scan this array, so a new status must be added here as well as declared above.
	 */
	private static ActiveStatus[] status = { ACTIVE, INACTIVE, RETIRED, DELETED, INCOMPLETE };

	private long id;
	private String name;

protected ActiveStatus(int id, String name)
{
	this.id = id;
	this.name = name;
}

public long getID()
{
	return id;
}

public String getName()
{
	return name;
}

/**
 * Get a list of all available statuses
 * @return ActiveStatus[]
 */
public static ActiveStatus[] getActiveStatuses()
{
	// Returns the shared array itself; changing an element alters what every lookup sees.
	return status;
}

/**
 * Get a specific activeStatus associated to the specified id
 * @return ActiveStatus, or null if none matches
 * @param id long
 */
public static ActiveStatus getActiveStatus(long id)
{
	ActiveStatus[] statuses = getActiveStatuses();
	
	for(int i=0; i<statuses.length; i++)
	{
		if(statuses[i].getID() == id)
		{
			return statuses[i];
		}
	}
	return null;
}

/**
 * Check if an id is valid.
 * @return boolean
 * @param pId long
 */
static public boolean isValidID(long pId) 
{
	ActiveStatus[] statuses = getActiveStatuses();
	
	for(int i=0; i<statuses.length; i++)
	{
		if(statuses[i].getID() == pId)
		{
			return true;
		}
	}
	return false;
}

/**
 * Resolve an activeStatus based on the specified name
 * @return ActiveStatus, or null if none matches
 * @param pName String
 */
static public ActiveStatus resolveActiveStatus(String pName) 
{
	ActiveStatus[] lStats = ActiveStatus.getActiveStatuses();
	
	for(int i=0;i<lStats.length;i++)
	{
		// Matching ignores case, so "retired" resolves to RETIRED; pName must not be null.
		if(pName.equalsIgnoreCase(lStats[i].getName()))
		{
			return lStats[i];
		}
	}
	return null;
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString()
{
	return this.name;
}

/* (non-Javadoc)
 * @see java.lang.Object#equals(java.lang.Object)
 */
public boolean equals(Object obj)
{
	// Equality rests on the id alone; the name is not compared.
	return ((obj instanceof ActiveStatus) && 
			(((ActiveStatus) obj).getID() == this.getID()));
}

}
