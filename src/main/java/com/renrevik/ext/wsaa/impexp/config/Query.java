/*
 * Builds a query from two optional children, assetTypeCriteria and assetCriteria. Each is located
 * by XPath and handed to its own criteria class for parsing. A child that is absent leaves its
 * field null, so callers must check both getters.
 */
package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.framework.exception.ImportExportException;

import org.jdom.Element;
import org.jdom.JDOMException;

public class Query {
	protected AssetTypeCriteria mAssetTypeCriteria = null;
	protected AssetCriteria mAssetCriteria = null;

	public AssetCriteria getAssetCriteria() {
		return mAssetCriteria;
	}

	public void setAssetCriteria(AssetCriteria assetCriteria) {
		mAssetCriteria = assetCriteria;
	}

	public AssetTypeCriteria getAssetTypeCriteria() {
		return mAssetTypeCriteria;
	}

	public void setAssetTypeCriteria(AssetTypeCriteria assetTypeCriteria) {
		mAssetTypeCriteria = assetTypeCriteria;
	}
	
	/**
	 * Leaves both criteria null for callers that fill them through the setters.
	 */
	public Query() {
		
	}
	
	public Query(Element pElem) throws ImportExportException {
		fromXml(pElem);
	}
	
	private void fromXml(Element pElem) throws ImportExportException {
		Element lAssetTypeCritElem = null;
		Element lAssetCritElem = null;
		
		// Each lookup has its own try, so a JDOMException from either becomes 10504 with its own
		// message argument.
		try {
		 	lAssetTypeCritElem = (Element)ParserHelper.getXPath("fl:assetTypeCriteria").selectSingleNode(pElem);
		 	if (lAssetTypeCritElem != null) {
			 	mAssetTypeCriteria = new AssetTypeCriteria(lAssetTypeCritElem);
		 	}
		} catch (JDOMException jde) {
			throw new ImportExportException(10504, "ERROR", new Object[]{"wsaaImport/configuration/dataModificationRules"},jde);
		}

		try {
		 	lAssetCritElem = (Element)ParserHelper.getXPath("fl:assetCriteria").selectSingleNode(pElem);
		 	if (lAssetCritElem != null) {
			 	mAssetCriteria = new AssetCriteria(lAssetCritElem);
		 	}
		} catch (JDOMException jde) {
			throw new ImportExportException(10504, "ERROR", new Object[]{"wsaaImport/configuration/assetTypeMappingRules"},jde);
		}
		
	}
}
