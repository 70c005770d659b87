/*
 * Totals for one project and asset, with a per-item breakdown fetched from
 * ProjectAssetValueFactory by projectID and assetID. Set both ids before calling getSummaryItems.
 * The summaryItems field has a setter but is never returned; both getSummaryItems variants query
 * the factory again each call.
 */
package com.renrevik.cmee.entity.extraction;

import com.renrevik.cmee.factory.ProjectAssetValueFactory;
import com.renrevik.db.DBconnection;

import java.sql.SQLException;

public class ProjectAssetValueSummary
{
	long projectID;
	long assetID;
	float totalValue;
	long totalQuantity;
	ProjectAssetValueSummaryItem[] summaryItems;
	
	public ProjectAssetValueSummary()
	{
		projectID = 0;
		assetID = 0;
		totalValue = 0;
		totalQuantity = 0;
		summaryItems = null;		
		reset();
	}
	
	public void reset()
	{
		projectID = 0;
		assetID = 0;
		totalValue = 0;
		totalQuantity = 0;
		summaryItems = null;		
	}
	
	public long getAssetID()
	{
		return assetID;
	}
	
	public long getProjectID()
	{
		return projectID;
	}
		
	public float getTotalValue()
	{
		return totalValue;
	}
	
	public long getTotalQuantity()
	{
		return totalQuantity;
	}

	public ProjectAssetValueSummaryItem[] getSummaryItems(DBconnection pConn)
	{
		return ProjectAssetValueFactory.getInstance().getSummaryItems(pConn,projectID, assetID);
	}
	
	/**
	 * Opens its own connection, delegates, and always cleans up in finally; a SQLException is
	 * printed and becomes a null return, so callers must handle null.
	 */
	public ProjectAssetValueSummaryItem[] getSummaryItems()
	{
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection("ProjectAssetValueSummary.getSummaryItems");
			return getSummaryItems(lConn);
		}
		catch ( SQLException lSQLEx )
		{
			lSQLEx.printStackTrace();
			return null;
		}
		finally
		{
			// The DBconnection constructor can throw before lConn is assigned, so null is checked
			// first.
			if (lConn != null)
				lConn.cleanup();
		}
	}
	
	public void setAssetID( long assetID )
	{
		this.assetID = assetID;
	}
	
	public void setProjectID( long projectID )
	{
		this.projectID = projectID;
	}
			
	public void setTotalValue( float totalValue )
	{
		this.totalValue = totalValue;
	}
	
	public void setTotalQuantity( long totalQuantity )
	{
		this.totalQuantity = totalQuantity;
	}

	public void setSummaryItems( ProjectAssetValueSummaryItem[] summaryItems )
	{
		this.summaryItems = summaryItems;
	}
}
