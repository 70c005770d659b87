/*
 * Records one user's assignment to an asset: user ID, asset ID, display name, email and an
 * assignment date that defaults to construction time. The entity ID is the user ID, so getKey
 * returns the user ID in decimal. setID and the update-date setter store nothing.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

public class AssignedUser
implements IEntity, Comparable, Cloneable
{
	Formatter formatter  = new Formatter();

	protected int activeStatus;
	protected long lUserID = 0;
	protected long lAssetID = 0;
	protected String lDisplayName = "";
	protected String lEmailAddress= "";
	protected java.util.Date lAssignedDate = new java.util.Date();

	
	public String getEntityType()
	{
		return("assigneduser");
	}

	/**
	 * Comes from lUserID, so the key changes only through setUserID; two assignments of the same
	 * user to different assets share one ID and key.
	 */
	public long getID()
	{
		return getUserID();
	}

	public String getKey()
	{
		return String.valueOf(getID());
	}

	public void setID(long pID)
	{
	// do nothing
	}
	
	public void setEntityType(String entitytype)
	{
	}

	public int compareTo(Object o)
	{
	return 0;
	}

	public long getAssetID()
	{
		return lAssetID;
	}
	public long getUserID()
	{
		return lUserID;
	}
	public java.util.Date getAssignedDate()
	{
		return lAssignedDate;
	}
	public String getEmailAddress()
	{
		return lEmailAddress;
	}
	public int getActiveStatus()
	{
		return activeStatus;
	}
	public String getDisplayName()
	{
		return lDisplayName;
	}

	public void setAssetID(long pID)
	{
		lAssetID = pID;
	}
	public void setUserID(long pID)
	{
		lUserID= pID ;
	}

	public void setDisplayName(String pName)
	{
		lDisplayName= pName ;
	}

	/**
	 * Parses the key only to pass it to setID, which ignores it; malformed text still throws
	 * NumberFormatException.
	 */
	public void setKey(String pKey)
	{
	setID(Long.parseLong(pKey)) ;
	}

	public void setAssignedDate(java.util.Date pDate)
	{
		lAssignedDate= pDate ;
	}
	public void setEmailAddress(String pEmail)
	{
		lEmailAddress = pEmail;
	}

	public void setActiveStatus(int activeStatus)
	{
		this.activeStatus = activeStatus;
	}
	public void setUpdatedDate(java.util.Date pDate)
	{
	}

	public java.util.Date getUpdatedDate()
	{
	 return(null);
	}

	public boolean getOverWriteFlag()
	{
		return true;
	}

	public void setOverWriteFlag(boolean pFlag)
	{
	}
}
