package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.framework.exception.ImportExportException;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class is used when exporting to specify the asset types for
 * the search based on the asset type name pattern.
 */
public class AssetTypeCriteria
{
	/**
	 * Stays null until setNamePattern is called when the instance is built with the no-argument
	 * constructor.
	 */
	protected String mNamePattern = null;

	/**
	 * Creates a new instance.
	 */
	public AssetTypeCriteria()
	{
	}
	
	/**
	 * Creates a new instance and populates it with data from a criteria Element
	 * from an xfn2ml configuration file.
	 * 
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	public AssetTypeCriteria(Element pElem) throws ImportExportException
	{
		fromXml(pElem);
	}

	/**
	 * Populates this instance with data from xfn2ml configuration file.
	 * @param pElem An Element instance from a valid XFN2ML configuration file.
	 * @throws ImportExportException Error parsing the supplied Element.
	 */
	private void fromXml(Element pElem) throws ImportExportException
	{
		Element lNamePatternElem = null;

		// get the asset type name pattern specified in <namePattern>
		try {
			// <namePattern> is required and its text is trimmed. A parse failure is reported as
			// error 10501, the same code AssetCriteria uses.
			lNamePatternElem = (Element) ParserHelper.getXPath("fl:namePattern").selectSingleNode(pElem);
			mNamePattern = lNamePatternElem.getTextTrim();
		} catch (JDOMException jde) {
			throw new ImportExportException(10501, jde);
		}
	}
	
	public String getNamePattern()
	{
		return mNamePattern;
	}
	
	public void setNamePattern(String namePattern)
	{
		mNamePattern = namePattern;
	}
}
