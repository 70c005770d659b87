package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataXPathCMViewer;

/**
 * Mapping of a single value object that renders its value in a viewer selected by xpath.  
 */
public class DataMapXPathCMViewer extends DataMapObject {

	///////////////////////// Members  ///////////////////////////////////////////////////////////

	/**
	 * The metadata type with viewer uuid
	 */
	private String mMDType;

	/**
	 * The xpath that points to the node in the viewer data
	 */
	private String mXPath;

	///////////////////////// Constructors  //////////////////////////////////////////////////////
	/**
	 * @param name
	 * @param mapping
	 * @param mdtype
	 * @param xpath
	 */
	public DataMapXPathCMViewer(String name, String mapping, String mdtype, String xpath) {
		// This constructor sets no conditional mapping. isVisible therefore returns true unless
		// setConditionalMapping is called afterwards.
		super();
		setDisplayName(name);
		setXMLMapping(mapping);
		mMDType = mdtype;
		mXPath = xpath;
	}

	///////////////////////// Public methods  ////////////////////////////////////////////////////

	/**
	 * Get the data object
	 * @param pConn
	 * @param cmeeSession
	 * @param xql
	 * @param xmlPrefix
	 * @return DataObject
	 */
	public DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql, String xmlPrefix)
	{
		// The value is read at prefix + mapping, the same way as for a single value.
		DataXPathCMViewer ret = new DataXPathCMViewer(getDisplayName(), xql.getString(xmlPrefix + getXMLMapping()));
		ret.setVisible(isVisible(xql));
		ret.setXMLMapping(xmlPrefix + getXMLMapping());
		ret.setCMEESession(cmeeSession);
		// The viewer xpath and metadata type are passed through as given. Unlike the XML mapping,
		// they never get the prefix.
		ret.setXPath(mXPath);
		ret.setMetadataType(mMDType);
		ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
		return ret;
	}

}
