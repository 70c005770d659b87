/*
 * A plain data holder with the same eight fields as MetadataEntryType, but with no XML, entity or
 * equality behaviour. The copy constructor takes every field from any IMetadataEntryType, and
 * createEntryType turns the fields back into a new MetadataEntryType. A round trip through both
 * methods therefore keeps every field.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.geneva.metadata.IMetadataEntryType;

/**
 * A light-weight implementation of the MetadataEntryType.  Useful for lists of
 * entry types.
 */
public class MetadataEntryTypeSummary
{
	protected long mID;
	protected String mName;
	protected String mContentType;
	/**
	 * "none" holds only for the no-arg constructor; the copy constructor replaces it with the
	 * source's value, which may be null.
	 */
	protected String mEscaping = "none";
	protected boolean isValidated;
	protected boolean isIndexed;
	protected String mIndexingClassname;
	private String mIndexingClassArgs;
	
	public MetadataEntryTypeSummary()
	{
	}
	
	/**
	 * The source must be non-null; primitive values are copied, and the String fields refer to the
	 * same objects as the source.
	 */
	public MetadataEntryTypeSummary(IMetadataEntryType pMetadataEntryType)
	{
		setID(pMetadataEntryType.getID());
		setName(pMetadataEntryType.getName());
		setContentType(pMetadataEntryType.getContentType());
		setEscaping(pMetadataEntryType.getEscaping());
		setValidated(pMetadataEntryType.isValidated());
		setIndexed(pMetadataEntryType.isIndexed());
		setIndexingClassArgs(pMetadataEntryType.getIndexingClassArgs());
		setIndexingClassname(pMetadataEntryType.getIndexingClassname());
		
	}
	
	/**
	 * Each call returns a new MetadataEntryType, so later changes to it do not touch this summary,
	 * and changes to the summary do not reach types already created.
	 */
	public IMetadataEntryType createEntryType()
	{
		IMetadataEntryType lRet = new MetadataEntryType();
		lRet.setID(getID());
		lRet.setName(getName());
		lRet.setContentType(getContentType());
		lRet.setEscaping(getEscaping());
		lRet.setValidated(isValidated());
		lRet.setIndexed(isIndexed());
		lRet.setIndexingClassArgs(getIndexingClassArgs());
		lRet.setIndexingClassname(getIndexingClassname());
		return lRet;
	}
	
	public long getID()
	{
		return mID;
	}
	public void setID(long pID)
	{
		this.mID = pID;
	}
	public String getName()
	{
		return mName;
	}
	public void setName(String pName)
	{
		this.mName = pName;
	}
	
	public boolean isIndexed()
	{
		return isIndexed;
	}
	public void setIndexed(boolean pIsIndexed)
	{
		isIndexed = pIsIndexed;
	}
	public boolean isValidated()
	{
		return isValidated;
	}
	public void setValidated(boolean pIsValidated)
	{
		isValidated = pIsValidated;
	}
	public String getContentType()
	{
		return mContentType;
	}
	public void setContentType(String pContentType)
	{
		mContentType = pContentType;
	}
	public String getEscaping()
	{
		return mEscaping;
	}
	public void setEscaping(String pEscaping)
	{
		mEscaping = pEscaping;
	}
	public String getIndexingClassname()
	{
		return mIndexingClassname;
	}
	public void setIndexingClassname(String pIndexingClassname)
	{
		mIndexingClassname = pIndexingClassname;
	}
	public String getIndexingClassArgs()
	{
		return mIndexingClassArgs;
	}
	public void setIndexingClassArgs(String pArgs)
	{
		mIndexingClassArgs = pArgs;
	}
}
