/*
 * Builds a filled-in AssetObject from two XML inputs: a display map that lists groups of field
 * definitions, and the asset data those fields are read from. The display map is parsed into an
 * AssetMapObject whose DataMapGroup entries hold DataMapObject children built by
 * DataMapObjectFactory. Each child then reads its own value from the asset data through
 * getDataObject, which yields a matching DataGroup/DataObject tree. The overloads differ only in
 * whether the inputs arrive as URLs, strings or a prepared XQLTool, and every one ends in the
 * XQLTool-taking getAssetObject.
 */
package com.renrevik.formbuilder.factories;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.AssetObject;
import com.renrevik.formbuilder.entities.DataGroup;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.xml.AssetMapObject;
import com.renrevik.formbuilder.entities.xml.DataMapGroup;
import com.renrevik.formbuilder.entities.xml.DataMapObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AssetFactory {


	/**
	 * The display map is parsed before the asset data is touched; if its URL is malformed,
	 * getAssetMapObject returns null and the later assobj.getGroups() call throws
	 * NullPointerException.
	 */
	public static AssetObject getAssetObject(DBconnection pConn, URL assetURL, URL assetDisplayURL, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{
		AssetMapObject assobj = getAssetMapObject(assetDisplayURL);
		return getAssetObject(pConn, assobj, assetURL, cmeeSession);
	}

	public static AssetObject getAssetObject(DBconnection pConn, String assetData, URL assetDisplayURL, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{
		AssetMapObject assobj = getAssetMapObject(assetDisplayURL);
		return getAssetObject(pConn, assobj, assetData, cmeeSession);
	}

	public static AssetObject getAssetObject(DBconnection pConn, String assetData, String assetDisplayXML, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{
		AssetMapObject assobj = getAssetMapObject(assetDisplayXML);
		return getAssetObject(pConn, assobj, assetData, cmeeSession);
	}

	public static AssetObject getAssetObject(DBconnection pConn, AssetMapObject assobj, URL assetURL, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{
		XQLTool xql = new XQLTool(assetURL);
		return getAssetObject(pConn, assobj, xql, cmeeSession);
	}

	public static AssetObject getAssetObject(DBconnection pConn, AssetMapObject assobj, String assetData, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{
		XQLTool xql = new XQLTool();
		xql.setXML(assetData);
		return getAssetObject(pConn, assobj, xql, cmeeSession);
	}

	/**
	 * Output mirrors the map by position: the j-th DataObject of group i comes from the j-th
	 * DataMapObject of map group i, so display order is the map's order, and a map with no groups
	 * yields an AssetObject with zero groups.
	 */
	public static AssetObject getAssetObject(DBconnection pConn, AssetMapObject assobj, XQLTool xql, CMEESession cmeeSession) throws SAXException, SAXNotSupportedException, SAXNotRecognizedException, IOException, Exception{

		DataMapGroup[] mapGroups = assobj.getGroups();
		DataGroup[] groups = new DataGroup[mapGroups.length];
		for(int i = 0; i < mapGroups.length; i++){
			DataMapObject[] mapObjects = mapGroups[i].getDataMapObjects();
			DataObject[] objects = new DataObject[mapObjects.length];
			for(int j = 0; j < mapObjects.length; j++){
				objects[j] = mapObjects[j].getDataObject(pConn,cmeeSession, xql);
			}
			// The map group's display settings are copied onto the DataGroup unchanged; only the
			// objects array carries values read from the data.
			groups[i] = new DataGroup(mapGroups[i].getDisplayName(), mapGroups[i].getDisplayColumn(),mapGroups[i].isForceDisplay(),mapGroups[i].getClassname(), objects);
		}
		return new AssetObject(groups);
	}

	public static AssetMapObject getAssetMapObject(String assetDisplayXML) throws Exception{
		XQLTool xql = new XQLTool();
		xql.setXML(assetDisplayXML);
		return getAssetMapObject(xql);
	}

	/**
	 * Only MalformedURLException is turned into a null result; every other failure while fetching
	 * or parsing propagates to the caller.
	 */
	public static AssetMapObject getAssetMapObject(URL assetDisplayURL) throws Exception{
		try{
			XQLTool xql = new XQLTool(assetDisplayURL);
			return getAssetMapObject(xql);
		}catch(MalformedURLException e){
			 e.printStackTrace(System.out);
			return null;
		}
	}

	public static AssetMapObject getAssetMapObject(XQLTool xql) throws Exception{

		// Groups are fetched one by one by position, with i running from 0 to groupCount minus 1.
		int groupCount = xql.getNodeCount("/cmee/groups/group");
		ArrayList arrayGroups = new ArrayList();
		for(int i=0; i < groupCount; i++){
			org.w3c.dom.Node groupNode = xql.getNode("/cmee/groups/group[" + i + "]");

			NodeList dobjNodes = groupNode.getChildNodes();
			ArrayList arrayGroupObjects = new ArrayList();
			for(int j=0; j < dobjNodes.getLength(); j++){
				// "#text" and comment children are skipped. Every other child node is handed to
				// DataMapObjectFactory.
				if(!dobjNodes.item(j).getNodeName().toLowerCase().equals("#text") && dobjNodes.item(j).getNodeType() != org.w3c.dom.Node.COMMENT_NODE){
					arrayGroupObjects.add(DataMapObjectFactory.getDataMapObject(dobjNodes.item(j)));
				}
			}

			DataMapObject[] dobjs = (DataMapObject[]) arrayGroupObjects.toArray(new DataMapObject[0]);

			// Catching Exception covers both a missing attribute (NullPointerException) and a
			// non-numeric one (NumberFormatException); for example "2" gives 2, while "abc" or no
			// attribute leaves 0.
			int column = 0;
			try{
				column = Integer.parseInt(groupNode.getAttributes().getNamedItem("column").getNodeValue());
			}catch(Exception e){

			}

			// Matching is case-insensitive, so "TRUE" sets true, while "yes" or a missing
			// attribute leaves false.
			boolean forceDisplay = false;
			try{
				if(groupNode.getAttributes().getNamedItem("force-display").getNodeValue().toLowerCase().equals("true")){
					forceDisplay = true;
				}
			}catch(NullPointerException npe){

			}

			// A group without a classname attribute gets the empty string, not null.
			String classname = "";
			try{
				classname = groupNode.getAttributes().getNamedItem("classname").getNodeValue();
			}catch(NullPointerException npe){

			}

			// The name attribute is required: if it is absent, NullPointerException escapes this
			// method. Top-level groups get a null xml-mapping, unlike the nested groups that
			// DataMapObjectFactory builds.
			arrayGroups.add(new DataMapGroup(groupNode.getAttributes().getNamedItem("name").getNodeValue(),column,forceDisplay,classname, null,dobjs));

		}
		DataMapGroup[] groups = (DataMapGroup[]) arrayGroups.toArray(new DataMapGroup[0]);

		AssetMapObject assobj = new AssetMapObject();
		assobj.setGroups(groups);

		return assobj;
	}
}
