package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.framework.exception.ImportExportException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class handles the creation options specified by the <creationOptions>
 * XFN2ML 1.0 element.
 * <br><br>
 * Its parent element is Configuration
 */
public class CreationOptions {

	/**
	 * The behavior attribute is stored as read and is not checked against these values, so a
	 * misspelling passes through.
	 */
	public static String DUPLICATE_HANDLING_REPLACE = "replace";
	public static String DUPLICATE_HANDLING_IGNORE = "ignore";
	public static String DUPLICATE_HANDLING_FAIL = "fail";
    public static String DUPLICATE_HANDLING_MERGE = "merge";
    public static String DUPLICATE_HANDLING_VERSION = "version";
	
	/**
	 * This default applies only with the no-argument constructor. fromXml overwrites it with the
	 * behavior attribute, which is null if that attribute is absent.
	 */
	protected String mDuplicateHandling = DUPLICATE_HANDLING_REPLACE;
    protected Map mDuplicateHandlingOptions = new HashMap();
	protected boolean mCreateIfNew = true;

	/**
	 * Creates a new instance.
	 */	
	public CreationOptions() {
	}
	
	/**
	 * Creates a new instance and populates it with data from an xfn2ml configuration file.
	 * 
	 * @param creationOptions An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
    public CreationOptions(Element creationOptions)
    throws ImportExportException
    {
        fromXml(creationOptions);	
    }
    
	/**
	 * Populates this instance with data from xfn2ml configuration file.
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
    private void fromXml(Element pElem)
		throws ImportExportException
	{		

		Element lCreateIfNew = null;
        Element lDupHandling = null;
        
		// get the values provided in the <duplicateOptions> element
        List lDupHandlingOpts = null;
        try {
            lCreateIfNew = 
                (Element) ParserHelper.getXPath(
                "fl:createIfNew").selectSingleNode(pElem);
            // A missing <createIfNew> keeps true. A present one without value="true" (any case)
            // gives false.
            if ( lCreateIfNew != null )
                mCreateIfNew = Boolean.valueOf(lCreateIfNew.
                    getAttributeValue("value")).booleanValue();
            // <duplicateHandling> is required, because its behavior attribute is read without a
            // null check.
            lDupHandling = 
                (Element) ParserHelper.getXPath(
                "fl:duplicateHandling").selectSingleNode(pElem);
            mDuplicateHandling = lDupHandling.getAttributeValue("behavior");
            // Options are looked up from the creationOptions element through the full path, not
            // relative to lDupHandling.
            lDupHandlingOpts = 
                ParserHelper.getXPath(
                    "fl:duplicateHandling/fl:duplicateOptions/fl:option").selectNodes(pElem);
            mDuplicateHandlingOptions = ParserHelper.parseOptionsMap(lDupHandlingOpts);
        } catch (JDOMException jde) {
            throw new ImportExportException(
                10504, "ERROR", 
                new Object[]{"wsaaImport/configuration/dataModificationRules"}, jde);
        }
	}
	
	public boolean getCreateIfNew()
	{
		return mCreateIfNew;
	}
	public void setCreateIfNew(boolean createIfNew)
	{
		mCreateIfNew = createIfNew;
	}
	public String getDuplicateHandling()
	{
		return mDuplicateHandling;
	}
	public void setDuplicateHandling(String duplicateHandling)
	{
		mDuplicateHandling = duplicateHandling;
	}
	
	public Map getDuplicateHandlingOptions() {
		return mDuplicateHandlingOptions;
	}
	
	public void setDuplicateHandlingOptions(Map duplicateHandlingOptions) {
		mDuplicateHandlingOptions = duplicateHandlingOptions;
	}
}
