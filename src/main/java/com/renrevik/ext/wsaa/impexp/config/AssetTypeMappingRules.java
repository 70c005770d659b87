package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.framework.exception.ImportExportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents the generic & explicit rules for mapping WSAA asset types to Registry asset types
 * during an import.
 * 
 * @see com.renrevik.ext.wsaa.impexp.config.AssetTypeMapping
 */
public class AssetTypeMappingRules {

	/**
	 * Contains AssetTypeMapping instances with explicit mappings between WSAA asset types
	 * and Renrevik asset types.
	 */
	protected List mMappings = null;
	
	/**
	 * Similar to mMappings -- maps from WSAA asset type names to Registry asset type names.
	 */
	protected Map mExplicitMappingsMap = null;

	/**
	 * Whether to auto-map Renrevik asset type names to WSAAAssetType attribute values of W3C XML
	 * elements when not explicitly mapped.
	 */
	protected boolean mAutoMapAssetTypes = false;

    /**
     * Specifies whether elements should be created if not specified by implicit or explicit rules
     */
    protected boolean mCreateMissingElements = false;
	
	/**
	 * Creates a new instance.
	 */
	public AssetTypeMappingRules()
	{
	}
	
	/**
	 * Creates a new instance and populates it with data from xfn2ml configuration file.
	 * @param pElement An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	public AssetTypeMappingRules(Element pElement) throws ImportExportException
	{
		fromXml(pElement);
	}
	
	/**
	 * Populates this instance with data from xfn2ml configuration file.
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	private void fromXml(Element pElem) throws ImportExportException
	{
		List lAssetTypeMappingRules = null;
		// "auto" and "createMissingElements" are attributes on the rules element. The
		// createMissingElements attribute on each child mapping is read separately by
		// AssetTypeMapping.
		mAutoMapAssetTypes = ParserHelper.parseBooleanAttribute(pElem, "auto");
		mCreateMissingElements = ParserHelper.parseBooleanAttribute(pElem, "createMissingElements");
		
        try {
        	lAssetTypeMappingRules = 
        		ParserHelper.getXPath("fl:assetTypeMapping").selectNodes(pElem);
        }
        catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/dataModificationRules"}, jde);
        }
        
        // The list and the map stay null only when no list came back. With zero <assetTypeMapping>
        // children, both become empty but non-null.
        if ( lAssetTypeMappingRules == null )
        	return;
        
        mMappings = new ArrayList();
        mExplicitMappingsMap = new HashMap();
        
        // The list keeps every entry in document order, while the map keeps one entry per WSAA
        // type name. A duplicate name overwrites the earlier registry type, so two entries for
        // "Service" leave the list at 2 and the map at 1, holding the later target.
        for (int i=0; i<lAssetTypeMappingRules.size(); i++){
        	AssetTypeMapping lAssetTypeMapping = new AssetTypeMapping((Element)lAssetTypeMappingRules.get(i));
        	mMappings.add(lAssetTypeMapping);
        	mExplicitMappingsMap.put(lAssetTypeMapping.getWsaaAssetTypeName(), 
        		lAssetTypeMapping.getRegistryAssetTypeName());
        }
	}

	/**
	 * Whether to auto-map Renrevik asset type names to WSAAAssetType attribute values of W3C XML
	 * elements when not explicitly mapped.
	 * @return Returns the mAutoMapAssetTypes.
	 */
	public boolean getAutoMapAssetTypes() {
		return mAutoMapAssetTypes;
	}
	/**
	 * Whether to auto-map Renrevik asset type names to WSAAAssetType attribute values of W3C XML
	 * elements when not explicitly mapped.
	 * @param autoMapAssetTypes The mAutoMapAssetTypes to set.
	 */
	public void setAutoMapAssetTypes(boolean autoMapAssetTypes) {
		mAutoMapAssetTypes = autoMapAssetTypes;
	}

	/**
	 * Getter for when to create missing elements
	 * @return Returns the createMissingElements.
	 */
	public boolean getCreateMissingElements() {
		return mCreateMissingElements;
	}

	/**
	 * Setter for when to create missing elements
	 */
	public void setCreateMissingElements(boolean createMissingElements) {
		mCreateMissingElements = createMissingElements;
	}

	public List getExplicitMappings() {
		return mMappings;
	}
	
	public void setExplicitMappings(List mappings) {
		mMappings = mappings;
	}
	
	/**
	 * Returns the internal map. setExplicitMappings replaces only the list, so this map keeps what
	 * fromXml built.
	 */
	public Map getExplicitMappingsMap() {
		return mExplicitMappingsMap;
	}	

}
