package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.ImportExportException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class represents an XFN2ML Configuration object.  It provides
 * functions for populating its data from a configuration file,
 * and the methods used to get and set configuration information.
 * <br><br>
 * Reference: XFN2ML 1.0 DTD  
 */
public class Configuration
{
	protected DataModificationRules mDataModifications = null;
	/**
	 * Defaults to true and changes only when <linkFromRemoteAssetToRegistry> is present.
	 */
	protected boolean mLinkFromRemoteAssetToRegistry = true;
	protected AssetTypeMappingRules mAssetTypeMappingRules = null;
	protected CreationOptions mCreationOptions = null;
	
	public AssetTypeMappingRules getAssetTypeMappingRules() {
		return mAssetTypeMappingRules;
	}
	public void setAssetTypeMappingRules(AssetTypeMappingRules assetTypeMappingRules) {
		mAssetTypeMappingRules = assetTypeMappingRules;
	}
	/**
	 * Creates a new instance.
	 */
	public Configuration() {
	}
	
	/**
	 * Creates a new instance and populates it with data from an
	 * XFN2ML 1.0 configuration file.
	 * 
	 * @param pConn The registry database connection
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	public Configuration(DBconnection pConn, Element pElem)
	throws ImportExportException
	{
		// pConn is passed on only to DataModificationRules.
		fromXml(pConn, pElem);
	}
	/**
	 * 
	 * @return This instance's creation options.
	 */
	public CreationOptions getCreationOptions() {
		return mCreationOptions;
	}
	public void setCreationOptions(CreationOptions creationOptions) {
		mCreationOptions = creationOptions;
	}
	/**
	 * 
	 * @return The data modification rules associated with this instance.
	 */
	public DataModificationRules getDataModifications() {
		return mDataModifications;
	}
	public void setDataModifications(DataModificationRules dataModifications) {
		mDataModifications = dataModifications;
	}
	public boolean getLinkFromRemoteAssetToRegistry() {
		return mLinkFromRemoteAssetToRegistry;
	}
	public void setLinkFromRemoteAssetToRegistry(boolean linkFromRemoteAssetToRegistry) {
		mLinkFromRemoteAssetToRegistry = linkFromRemoteAssetToRegistry;
	}
	
	/**
	 * Populates this instance with data from an
     * XFN2ML 1.0 configuration file
	 * 
	 * @param pConn The registry database connection
	 * @param pElem An Element instance from a valid XFN2ML 1.0 file
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	public void fromXml(DBconnection pConn, Element pElem)
		throws ImportExportException {
        // Each section is located with XPath and handed to its own class. An XPath failure is
        // rethrown as error 10504 naming that section's path, and the later sections are then not
        // read.
        Element lDataModificationRules = null;
        Element lAssetTypeMappingRules = null;
        Element lLinkFromRemoteAssetToRegistry = null;
        Element lCreationOptions = null;

        // data modification rules
        try {
            lDataModificationRules = 
                (Element) ParserHelper.getXPath(
                "fl:dataModificationRules").selectSingleNode(pElem);
            // selectSingleNode yields null when the section is absent, and that null is passed to
            // the constructor as is.
            mDataModifications = 
                new DataModificationRules(pConn, lDataModificationRules); 
        } catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/dataModificationRules"}, jde);
        }
        
        // asset type mapping rules
        try {
            lAssetTypeMappingRules = 
                (Element) ParserHelper.getXPath(
                "fl:assetTypeMappingRules").selectSingleNode(pElem);
            mAssetTypeMappingRules = 
                new AssetTypeMappingRules(lAssetTypeMappingRules); 
        } catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/assetTypeMappingRules"}, jde);
        }
        
        // remote asset linking option
        try {
            lLinkFromRemoteAssetToRegistry = 
                (Element) ParserHelper.getXPath(
                "fl:linkFromRemoteAssetToRegistry").selectSingleNode(pElem);
            // Boolean.valueOf is true only for "true" in any case. "yes", "1" or a missing value
            // attribute turn the link off, so value="1" gives false.
            if ( lLinkFromRemoteAssetToRegistry != null )
                mLinkFromRemoteAssetToRegistry = 
                    Boolean.valueOf(lLinkFromRemoteAssetToRegistry.
                        getAttributeValue("value")).booleanValue();
        } catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/" +
                        "linkFromRemoteAssetToRegistry"}, jde);
        }
        
        // creation options
        try {
            lCreationOptions = 
                (Element) ParserHelper.getXPath(
                "fl:creationOptions").selectSingleNode(pElem);
            // This is built even when <creationOptions> is absent, unlike the link option, which
            // is skipped on null.
            mCreationOptions = new CreationOptions(lCreationOptions);
        } catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/creationOptions"}, jde);
        }
	}

    public String toXml() {
        return null;
    }
}
