package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.framework.exception.ImportExportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class is used when exporting to specify the assets to be returned by the
 * search.  It holds the registry attribute criteria, the requested attributes,
 * the asset name pattern and the asset type name read from an xfn2ml
 * configuration file.
 */
public class AssetCriteria 
{	
	protected Map mAttributeCriteria = new HashMap();
	protected List mRequestedAttributes = new ArrayList();
	protected String mAssetNamePattern = "";	// perhaps this shouldn't be
	protected String mAssetTypeName = "";		// here? simplify implementation.
	protected boolean mRetrieveAllAttributes = false;

	/**
	 * Creates a new instance and populates it with data from a 
	 * criteria Element from an xfn2ml configuration file.
	 * 
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
    public AssetCriteria(Element pElem) throws ImportExportException
    {
        fromXml(pElem);
    }

    /**
     * Reads the four sections in a fixed order. Any XPath failure aborts construction with error
     * 10501, so a partly populated instance never reaches the caller.
     */
    private void fromXml(Element pElem) throws ImportExportException
	{
        List lAttributeCrit = null;	
        List lReqAttrs = null;
        Element lAssetNamePatternElem = null;
        Element lAssetTypeNameElem = null;
        Element lRequestAllElm = null;
        
        // get all the <attribute> attribute name/value pairs from the 
        // <attributeCriteria> section
		try {
			lAttributeCrit = 
                ParserHelper.getXPath(
                "fl:attributeCriteria/fl:attribute").selectNodes(pElem);
			// Replaces the empty map created at the field declaration rather than adding to it.
			mAttributeCriteria = 
                ParserHelper.parseOptionsMap(lAttributeCrit, "name", "value");
		} catch (JDOMException jde) {
			throw new ImportExportException(
                10501, jde);
		}
		
		// get all the attributes in the  <requestedAttributes> section
		try {
			lReqAttrs = 
                ParserHelper.getXPath(
                "fl:requestedAttributes/fl:attribute").selectNodes(pElem);
			mRequestedAttributes = ParserHelper.parseOptionList(lReqAttrs, "name");
			// <requestedAttributes> is required here, because its retrieveAll attribute is read
			// without a null check on the element.
			lRequestAllElm = 
                (Element) ParserHelper.getXPath(
                "fl:requestedAttributes").selectSingleNode(pElem);
			String lVal = lRequestAllElm.getAttributeValue("retrieveAll");
			// Accepted spellings are "true" or "yes" in any case, or exactly "1". Anything else,
			// including a missing attribute, leaves retrieveAll false.
			if (lVal != null && 
                (lVal.equalsIgnoreCase("true") || 
                    lVal.equals("1") ||
                    lVal.equalsIgnoreCase("yes")))
				mRetrieveAllAttributes = true;
		} catch (JDOMException jde) {
			throw new ImportExportException(
                10501, jde);
		}
		
		// get the asset name pattern specified in <assetNamePattern>
		try {
			lAssetNamePatternElem = 
                (Element) ParserHelper.getXPath("fl:assetNamePattern").selectSingleNode(pElem);
			// <assetNamePattern> must be present. Surrounding whitespace is trimmed, so "  svc*  "
			// becomes "svc*".
			mAssetNamePattern = lAssetNamePatternElem.getTextTrim();
		} catch (JDOMException jde) {
			throw new ImportExportException(
                10501, jde);
		}
		
		// get the asset type name specified in <assetTypeName>
		try {
			lAssetTypeNameElem = 
                (Element) ParserHelper.getXPath("fl:assetTypeName").selectSingleNode(pElem);
			// The same rule applies to <assetTypeName>: it is required and its text is trimmed.
			mAssetTypeName = lAssetTypeNameElem.getTextTrim();
		} catch (JDOMException jde) {
			throw new ImportExportException(
                10501, jde);
		}
		
	}
	
    /**
     * Gets the asset name pattern. 
     */
    public String getAssetNamePattern() {
        return mAssetNamePattern;
    }
    
    public void setAssetNamePattern(String assetNamePattern) {
        mAssetNamePattern = assetNamePattern;
    }

    public String getAssetTypeName() {
        return mAssetTypeName;
    }
    
    public void setAssetTypeName(String assetTypeName) {
        mAssetTypeName = assetTypeName;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up here.
     */
    public Map getAttributeCriteria() {
        return mAttributeCriteria;
    }
    
    public void setAttributeCriteria(Map attributeCriteria) {
        mAttributeCriteria = attributeCriteria;
    }

    public List getRequestedAttributes() {
        return mRequestedAttributes;
    }
    
    public void setRequestedAttributes(List requestedAttributes) {
        mRequestedAttributes = requestedAttributes;
    }

    /**
     * @return Returns whether all attributes are retrieved.
     */
    public boolean isRetrieveAllAttributes() {
        return mRetrieveAllAttributes;
    }
    /**
     * @param requestAllAttributes Whether all attributes are retrieved.
     */
    public void setRetrieveAllAttributes(boolean requestAllAttributes) {
        this.mRetrieveAllAttributes = requestAllAttributes;
    }
}
