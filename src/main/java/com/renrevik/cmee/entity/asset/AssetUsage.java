/*
 * Holds one usage record that ties an asset usage type, a project and an asset to a float usage
 * value, an integer quantity and an update timestamp, exposed through the IEntity accessors. The
 * record has no identifier of its own, so its key is always the text "0" and the overwrite flag is
 * fixed at true.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

public class AssetUsage implements IEntity, Comparable, Cloneable
{
	Formatter formatter  = new Formatter();

	protected int activeStatus;

	protected long lAssetUsageTypeID = 0;
	protected long lProjectID = 0;
	protected long lAssetID = 0;
	protected float lUsageValue = 0;
	protected int  lQuantity = 0;
	/**
	 * Starts as the moment of construction; setUpdatedDate replaces it and accepts null.
	 */
	protected java.util.Date lUpdatedDate = new java.util.Date();

	public long getAssetUsageTypeID()
	{
		return ( lAssetUsageTypeID);
	}
	/**
	 * Fixed at 0 because no ID field exists, and setID and setKey leave it unchanged.
	 */
	public long getID() {
		return 0;
	}

	public String getKey()
	{
		return String.valueOf(getID());
	}

	public long getProjectID()
	{
		return ( lProjectID);
	}
	public long getAssetID()
	{
		return ( lAssetID);
	}
	public float getUsageValue()
	{
		return ( lUsageValue);
	}
	public int getQuantity()
	{
		return ( lQuantity);
	}
	public java.util.Date getUpdatedDate()
	{
		return ( lUpdatedDate);
	}

	/**
	 * Reports its own entity type string, distinct from AssetUsageType's.
	 */
	public String getEntityType()
	{
		return("assetusage");
	}

	public void setAssetUsageTypeID(long pID)
	{
		lAssetUsageTypeID=pID;
	}


	public void setID(long pID)
	{
	}

	/**
	 * Long.parseLong throws NumberFormatException on null or non-numeric text, even though setID
	 * then discards the parsed value.
	 */
	public void setKey(String pKey)
	{
		setID(Long.parseLong(pKey));
	}


	public void setProjectID(long pID)
	{
		lProjectID=pID;
	}
	public void setAssetID(long pID)
	{
		lAssetID= pID ;
	}
	public void setUsageValue(float pUsageValue)
	{
		lUsageValue = pUsageValue;
	}
	public void setQuantity(int pQuantity)
	{
		lQuantity = pQuantity;
	}
	public void setUpdatedDate(java.util.Date pDate)
	{
		lUpdatedDate= pDate;
	}

	public void setEntityType(String entitytype)
	{
	}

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

	public boolean getOverWriteFlag()
	{
		return true;
	}

	public void setOverWriteFlag(boolean pFlag)
	{
	}

	public String getDisplayName()
	{
		return(null);
	}
}
