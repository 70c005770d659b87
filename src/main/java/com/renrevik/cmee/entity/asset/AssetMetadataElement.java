/*
 * Holds one asset metadata entry as a value paired with its display name and XML mapping, through
 * the accessors IMetadataElement declares; nothing is validated or defaulted, so each field stays
 * null until set.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.geneva.entity.IMetadataElement;

public class AssetMetadataElement implements IMetadataElement
{
	/**
	 * These fields have package access, so classes in this package can change them without the
	 * setters.
	 */
	String mXmlMapping;
	String mDisplayName;
	Object mValue;
	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#setValue(java.lang.Object)
	 */
	public void setValue(Object pValue) 
	{
		// Keeps the reference itself, so later changes to a mutable value show through getValue.
		mValue = pValue;
	}

	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#getValue()
	 */
	public Object getValue() 
	{
		return mValue;
	}

	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#setDisplayName(java.lang.String)
	 */
	public void setDisplayName(String pDisplayName) 
	{
		mDisplayName = pDisplayName;
	}

	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#getDisplayName()
	 */
	public String getDisplayName() 
	{
		return mDisplayName;
	}

	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#setXmlMapping(java.lang.String)
	 */
	public void setXmlMapping(String pMapping) 
	{
		mXmlMapping = pMapping;
	}

	/**
	 * @see com.renrevik.geneva.entity.IMetadataElement#getXmlMapping()
	 */
	public String getXmlMapping() 
	{
		return mXmlMapping;
	}

}
