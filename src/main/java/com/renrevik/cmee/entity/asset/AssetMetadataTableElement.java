package com.renrevik.cmee.entity.asset;

/**
 * A table of asset metadata elements, with a display name and xml mapping.
 */
public class AssetMetadataTableElement 
{
	/**
	 * Fields are package-private, so classes in this package can read them without the accessors.
	 */
	String mDisplayName;
	String mXmlMapping;
	AssetMetadataElement[] mElements;
	/**
	 * @return com.renrevik.cmee.entity.asset.AssetMetadataElement[]
	 */
	public AssetMetadataElement[] getElements() 
	{
		return mElements;
	}

	/**
	 * @param pElements com.renrevik.cmee.entity.asset.AssetMetadataElement[]
	 */
	public void setElements(AssetMetadataElement[] pElements) {
		// Keeps the caller's array itself, so the caller's later changes show through getElements.
		mElements = pElements;
	}
	/**
	 * @return java.lang.String
	 */
	public String getDisplayName() 
	{
		return mDisplayName;
	}
	/**
	 * @param pDisplayName java.lang.String
	 */
	public void setDisplayName(String pDisplayName) 
	{
		mDisplayName = pDisplayName;
	}
	/**
	 * @return java.lang.String
	 */
	public String getXmlMapping() 
	{
		return mXmlMapping;
	}
	/**
	 * @param pXmlMapping java.lang.String
	 */
	public void setXmlMapping(String pXmlMapping) 
	{
		mXmlMapping = pXmlMapping;
	}
}
