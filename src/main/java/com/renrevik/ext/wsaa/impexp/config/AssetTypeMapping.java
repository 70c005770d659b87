package com.renrevik.ext.wsaa.impexp.config;

import org.jdom.Element;

/**
 * An AssetTypeMapping specifies the mapping of a WSAA asset type to asset type in 
 * the target registry.
 */
public class AssetTypeMapping {

	/**
	 * Name of the WSAA asset type to be mapped.
	 */
	protected String mWsaaAssetTypeName = null;

	/**
	 * Name of the asset type in the target registry that mWsaaAssetTypeName maps to.
	 */
	protected String mRegistryAssetTypeName = null;

	/**
	 * Indicates whether unmatched WSAA asset type attributes should be added to the registry
	 * asset type and added as custom attributes.
	 */
	protected boolean mCreateMissingElements = false;

	/**
	 * Creates a new instance.
	 * @param wsaaAssetTypeName Name of the WSAA asset type being mapped.
	 * @param registryAssetTypeName The asset type in the registry to be mapped to.
	 * @param createMissingElements Controls whether unmatched WSAA asset type attributes 
	 * should be added to the registry asset type as custom attributes.
	 */
	public AssetTypeMapping(String wsaaAssetTypeName, 
		String registryAssetTypeName,
		boolean createMissingElements)
	{
		// Values are stored as given, and null names are accepted.
		mWsaaAssetTypeName = wsaaAssetTypeName;
		mRegistryAssetTypeName = registryAssetTypeName;
		mCreateMissingElements = createMissingElements;
	}
		
	/**
	 * Creates a new instance and populates it with data from an xfn2ml configuration file.
	 * 
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 */	
	public AssetTypeMapping(Element pElem)
	{
		// This constructor declares no ImportExportException, unlike the other config readers,
		// since only attributes are read and no XPath is evaluated.
		fromXml(pElem);
	}
	
	/**
	 * Populates this instance with data from xfn2ml configuration file.
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 */
	private void fromXml(Element pElem){
		// Each value comes from an attribute of the <assetTypeMapping> element itself, not from
		// child elements.
		mCreateMissingElements = 
			ParserHelper.parseBooleanAttribute(pElem, "createMissingElements");
		
		// getAttributeValue returns null when the attribute is absent, so either name can be null.
		// No check is made here.
		mRegistryAssetTypeName = 
			pElem.getAttributeValue("registryAssetTypeName");
			
		mWsaaAssetTypeName = pElem.getAttributeValue("wsaaAssetTypeName");
	}
	
	/**
	 * Returns whether unmatched WSAA asset type attributes should be added to the
	 * registry asset type as custom attributes.
	 * @return The mCreateMissingElements to get.
	 */
	public boolean getCreateMissingElements() {
		return mCreateMissingElements;
	}

	/**
	 * Sets whether unmatched WSAA asset type attributes should be added to the
	 * registry asset type as custom attributes.
	 * @param createMissingElements The mCreateMissingElements to set.
	 */
	public void setCreateMissingElements(boolean createMissingElements) {
		mCreateMissingElements = createMissingElements;
	}

	/**
	 * The asset type in the registry to be mapped to, e.g. "Services".
	 * @return The mRegistryAssetTypeName to get.
	 */
	public String getRegistryAssetTypeName() {
		return mRegistryAssetTypeName;
	}

	public void setRegistryAssetTypeName(String registryAssetTypeName) {
		mRegistryAssetTypeName = registryAssetTypeName;
	}

	/**
	 * The name of the WSAA asset type being mapped to a Registry
	 * asset type.
	 * @return The mWsaaAssetTypeName to get.
	 */
	public String getWsaaAssetTypeName() {
		return mWsaaAssetTypeName;
	}

	public void setWsaaAssetTypeName(String wsaaAssetTypeName) {
		mWsaaAssetTypeName = wsaaAssetTypeName;
	}

}
