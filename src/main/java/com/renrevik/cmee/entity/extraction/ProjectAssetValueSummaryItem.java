/*
 * One line of a project asset value summary: the project and asset it belongs to, a usage type id,
 * a display name, a value and a quantity. It has no behaviour beyond accessors; the no-arg
 * constructor and reset() both zero the numbers and null the name.
 */
package com.renrevik.cmee.entity.extraction;

public class ProjectAssetValueSummaryItem
{
	long projectID;
	long assetID;
	long assetUsageTypeID;
	String itemName;
	float itemValue;
	/**
	 * Held as int, while ProjectAssetValueSummary keeps its total quantity as long.
	 */
	int itemQuantity;
	
	public ProjectAssetValueSummaryItem()
	{
		projectID = 0;
		assetID = 0;
		assetUsageTypeID = 0;
		itemName = null;
		itemValue = 0;
		itemQuantity = 0;
		reset();
	}
	
	public void reset()
	{
		projectID = 0;
		assetID = 0;
		assetUsageTypeID = 0;
		itemName = null;
		itemValue = 0;
		itemQuantity = 0;
	}
	
	public long getAssetID()
	{
		return assetID;
	}
	
	public long getProjectID()
	{
		return projectID;
	}
		
	public long getAssetUsageTypeID()
	{
		return assetUsageTypeID;
	}

	public String getItemName()
	{
		return itemName;
	}

	public float getItemValue()
	{
		return itemValue;
	}

	public int getItemQuantity()
	{
		return itemQuantity;
	}
	
	public void setAssetID( long assetID )
	{
		this.assetID = assetID;
	}
	
	public void setProjectID( long projectID )
	{
		this.projectID = projectID;
	}
		
	public void setAssetUsageTypeID( long assetUsageTypeID )
	{
		this.assetUsageTypeID = assetUsageTypeID;
	}

	public void setItemName( String itemName )
	{
		this.itemName = itemName;
	}

	public void setItemValue( float itemValue )
	{
		this.itemValue = itemValue;
	}
	
	public void setItemQuantity( int itemQuantity )
	{
		this.itemQuantity = itemQuantity;
	}
}
