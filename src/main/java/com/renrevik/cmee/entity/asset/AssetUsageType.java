/*
 * Names one kind of asset usage by numeric ID and name, optionally linked to a survey choice ID,
 * as an IEntity whose key is the decimal ID and whose display name is the name. No update date is
 * kept: the setter drops it and the getter returns null.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

public class AssetUsageType implements IEntity, Comparable, Cloneable
{
	Formatter formatter  = new Formatter();

	protected int activeStatus;
	protected long lID = 0;
	protected String lName = "";
	protected long lSurveyChoiceID = 0;


	public long getSurveyChoiceID()
	{
		return lSurveyChoiceID;
	}

	public long getID()
	{
		return lID;
	}

	public String getKey()
	{
		return String.valueOf(getID());
	}

	public String getName()
	{
		return lName;
	}

	public String getEntityType()
	{
		return("assetusagetype");
	}

	public void setSurveyChoiceID( long pID )
	{
		lSurveyChoiceID = pID;
	}
	 
	public void setID(long pID)
	{
		lID=pID;
	}

	/**
	 * Round-trips with getKey, so "42" sets ID 42; non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public void setKey(String pKey)
	{
		setID(Long.parseLong(pKey));
	}



	public void setName(String pName)
	{
		lName= pName ;
	}



	public void setEntityType(String entitytype)
	{
	}

	/**
	 * Every call returns 0, so any two instances compare as equal.
	 */
	public int compareTo(Object o)
	{
		return 0;
	}

	public void setActiveStatus(int activeStatus)
	{
		this.activeStatus = activeStatus;
	}

	public int getActiveStatus()
	{
		return this.activeStatus;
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

	public String getDisplayName()
	{
		return lName;
	}

}
