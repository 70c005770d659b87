package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataXSLTCMViewer;

/**
 * Mapping of an asset that renders its assets entire contents in a viewer after a 
 * xslt has been applied to to contents.  This viewer is used in the case that 
 * the entire content of an asset needs to be displayed in the viewer.
 */
public class DataMapXSLTCMViewer extends DataMapObject {

	///////////////////////// Members  ///////////////////////////////////////////////////////////

	/**
	 * The viewer uuid
	 */
	private String mViewerUUID;

	///////////////////////// Constructors  //////////////////////////////////////////////////////
	/**
	 * @param name
	 * @param mapping
	 * @param vuuid
	 */
	public DataMapXSLTCMViewer(String name, String mapping, String vuuid) {
		// No conditional mapping is set, so the object is visible unless setConditionalMapping is
		// called afterwards.
		super();
		setDisplayName(name);
		setXMLMapping(mapping);
		mViewerUUID = vuuid;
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
		// No value is read from the XML here. The object holds only the display name and viewer
		// uuid, while the prefixed mapping is stored separately below.
		DataXSLTCMViewer ret = new DataXSLTCMViewer(getDisplayName(), mViewerUUID);
		ret.setVisible(isVisible(xql));
		ret.setXMLMapping(xmlPrefix + getXMLMapping());
		ret.setCMEESession(cmeeSession);
		ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
		return ret;
	}

}
