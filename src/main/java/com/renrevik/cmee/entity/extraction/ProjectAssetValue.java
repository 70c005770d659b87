/*
 * Carries one user's valuation of an asset in a project: three candidate values (predicted,
 * consumer, project lead), each with its own selected flag, plus a resulting asset value, usage
 * and source. Callers fill and read it through plain accessors. The three select methods each hand
 * the whole object to the ProjectAssetValueFactory singleton. Only selectPredictedValue takes a
 * caller's DBconnection; the other two pass none. The no-arg constructor and reset() leave numbers
 * at zero, strings, date and user at null, and flags false.
 */
package com.renrevik.cmee.entity.extraction;

import com.renrevik.cmee.factory.ProjectAssetValueFactory;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.db.DBconnection;

import java.util.Date;

public class ProjectAssetValue
{
	long projectID;
	long assetID;
	long userID;
	/**
	 * Kept apart from userID; setting one does not update the other.
	 */
	RbacRegistrySecUserBean userInfo;
	Date extractionDate;
	String extractionStatus;
	float predictedValue;
	/**
	 * Stored as text, unlike the numeric consumerValue next to it.
	 */
	String consumerFoundValue;
	String consumerUsage;
	float consumerValue;
	String projectLeadUsage;
	float projectLeadValue;
	String assetUsage;
	float assetValue;
	String assetValueSource;

	/**
	 * The three flags are independent booleans; nothing in this class stops more than one from
	 * being true at once.
	 */
	boolean predictedValueSelected;
	boolean consumerValueSelected;
	boolean projectLeadValueSelected;
	
	public ProjectAssetValue()
	{
		projectID = 0;
		assetID = 0;
		userID = 0;
		userInfo = null;
		extractionDate = null;
		extractionStatus = null;
		predictedValue = 0;
		consumerFoundValue = null;
		consumerUsage = null;
		consumerValue = 0;
		projectLeadUsage = null;
		projectLeadValue = 0;
		assetUsage = null;
		assetValue = 0;
		assetValueSource = null;
		
		predictedValueSelected = false;
		consumerValueSelected = false;
		projectLeadValueSelected = false;
		
		// reset() assigns the same defaults again, so any default changed only above is
		// overwritten here; change defaults in reset().
		reset();
	}
	
	/**
	 * Lets an instance be reused: the user bean reference is dropped rather than cleared, and the
	 * float values return to 0.
	 */
	public void reset()
	{
		projectID = 0;
		assetID = 0;
		userID = 0;
		userInfo = null;
		extractionDate = null;
		extractionStatus = null;
		predictedValue = 0;
		consumerFoundValue = null;
		consumerUsage = null;
		consumerValue = 0;
		projectLeadUsage = null;
		projectLeadValue = 0;
		assetUsage = null;
		assetValue = 0;
		assetValueSource = null;
		
		predictedValueSelected = false;
		consumerValueSelected = false;
		projectLeadValueSelected = false;
	}
	
	// Getters
	public long getAssetID()
	{
		return assetID;
	}
	
	public long getProjectID()
	{
		return projectID;
	}
	
	public long getUserID()
	{
		return userID;
	}
	
	public RbacRegistrySecUserBean getUserInfo()
	{
		return userInfo;
	}
		
	public Date getExtractionDate()
	{
		return extractionDate;
	}

	public String getExtractionStatus()
	{
		return extractionStatus;
	}

	public float getPredictedValue()
	{
		return predictedValue;
	}

	public String getConsumerFoundValue()
	{
		return consumerFoundValue;
	}

	public String getConsumerUsage()
	{
		return consumerUsage;
	}

	public float getConsumerValue()
	{
		return consumerValue;
	}

	public String getProjectLeadUsage()
	{
		return projectLeadUsage;
	}

	public float getProjectLeadValue()
	{
		return projectLeadValue;
	}

	public String getAssetUsage()
	{
		return assetUsage;
	}

	public float getAssetValue()
	{
		return assetValue;
	}

	public String getAssetValueSource()
	{
		return assetValueSource;
	}
	
	public boolean getPredictedValueSelected()
	{
		return predictedValueSelected;
	}
	
	public boolean getConsumerValueSelected()
	{
		return consumerValueSelected;
	}
	
	public boolean getProjectLeadValueSelected()
	{
		return projectLeadValueSelected;
	}

	// Setters
	public void setAssetID( long assetID )
	{
		this.assetID = assetID;
	}
	
	public void setProjectID( long projectID )
	{
		this.projectID = projectID;
	}
	
	public void setUserID( long userID )
	{
		this.userID = userID;
	}
	
	public void setUserInfo( RbacRegistrySecUserBean user )
	{
		userInfo = user;
	}
		
	public void setExtractionDate( Date extractionDate )
	{
		this.extractionDate = extractionDate;
	}

	public void setExtractionStatus( String extractionStatus )
	{
		this.extractionStatus = extractionStatus;
	}

	public void setPredictedValue( float predictedValue )
	{
		this.predictedValue = predictedValue;
	}
	
	public void setPredictedValueSelected( boolean predictedValueSelected )
	{
		this.predictedValueSelected = predictedValueSelected;
	}

	public void setConsumerFoundValue( String consumerFoundValue )
	{
		this.consumerFoundValue = consumerFoundValue;
	}

	public void setConsumerUsage( String consumerUsage )
	{
		this.consumerUsage = consumerUsage;
	}

	public void setConsumerValue( float consumerValue )
	{
		this.consumerValue = consumerValue;
	}
	
	public void setConsumerValueSelected( boolean consumerValueSelected )
	{
		this.consumerValueSelected = consumerValueSelected;
	}
	
	public void setProjectLeadUsage( String projectLeadUsage )
	{
		this.projectLeadUsage = projectLeadUsage;
	}

	public void setProjectLeadValue( float projectLeadValue )
	{
		this.projectLeadValue = projectLeadValue;
	}

	public void setProjectLeadValueSelected( boolean projectLeadValueSelected )
	{
		this.projectLeadValueSelected = projectLeadValueSelected;
	}
	
	public void setAssetUsage( String assetUsage )
	{
		this.assetUsage = assetUsage;
	}

	public void setAssetValue( float assetValue )
	{
		this.assetValue = assetValue;
	}

	public void setAssetValueSource( String assetValueSource )
	{
		this.assetValueSource = assetValueSource;
	}
	
	/**
	 * Passes this object and the caller's connection to the factory; this method neither opens nor
	 * cleans up the connection.
	 */
	public void selectPredictedValue(DBconnection pConn)
	{
		ProjectAssetValueFactory.getInstance().SelectPredictedValue(pConn, this);
	}
	
	/**
	 * No connection is passed here, so the factory call gets only this object.
	 */
	public void selectConsumerValue()
	{
		ProjectAssetValueFactory.getInstance().SelectConsumerValue(this);
	}

	public void selectProjectLeadValue()
	{
		ProjectAssetValueFactory.getInstance().SelectProjectLeadValue(this);
	}
}
