package com.renrevik.ext.wsaa.impexp;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.openapi.service.subsystem.impexp.AssetTypeSaver;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IDTranslation;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MapOfEntities;
import com.renrevik.db.DBconnection;
import com.renrevik.ext.wsaa.impexp.config.ParserHelper;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Special dup detection for the wsaa asset type
 */
public class WsaaAssetTypeSaver extends AssetTypeSaver
{
	public WsaaAssetTypeSaver(){
		super();
	}
	
	public WsaaAssetTypeSaver( IParameterProvider pParams ){
		super( pParams );
	}
	
	/**
	 * Checks whether the passed <code>IEntity</code> is a duplicate of an
	 * entity which has previously been saved.
	 * 
	 * Duplicates are found by name only
	 * 
	 * @param pConn
	 *            DBConnection
	 * @param pJobBean
	 *            JobBean
	 * @param pMOE
	 *            MapOfEntities
	 * @param pEntity
	 *            IEntity
	 * @param pIDTranslation
	 *            IDTranslation
	 * @return if the entity is a duplicate of a previously saved entity
	 */
	public boolean isDuplicate(DBconnection pConn, JobBean pJobBean,
			MapOfEntities pMOE, IEntity pEntity, IDTranslation pIDTranslation) {
		AssetType lAssetType = (AssetType) pEntity;
		AssetType lDuplicate = null;
		
		// duplicate detection should be by name only, so just find an exact name match
		lDuplicate = AssetTypeFactory.getInstance().findExactMatch(pConn, lAssetType.getName());		
		return (lDuplicate != null) ? true : false;
	}
	
	/**
	 * Merges the editor and viewer xml of the imported asset type into the
	 * existing asset type of the same name and saves it.
	 * 
	 * The entity passed in is the newly imported entity not the old one.
	 *
	 * @param    pConn <code>DBconnection</code>
	 * @param    pJob <code>JobBean</code>
	 * @param    pMOE <code>MapOfEntities</code>  The current import events entity information
	 * @param    pEntity <code>IEntity</code> the entity being imported that is a duplicate
	 * @param    pMoid <code>IDTranslation</code> the mapping of (import entity) ID to (existing entity) ID
	 * @exception  ImportExportException if anything goes wrong trying to resolve the duplicate asset type
	 */
	public void handleDuplicate(DBconnection pConn, JobBean pJob,
			MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid)
			throws ImportExportException {
		AssetType lAssetType = (AssetType) pEntity;
		AssetType lDuplicate = null;
		
		// Looked up again by exact name. This must only run after isDuplicate returned true, since
		// the rest assumes a match. Editor XML is merged before viewer XML, and a failure in
		// either throws before anything is saved.
		lDuplicate = AssetTypeFactory.getInstance().findExactMatch(pConn, lAssetType.getName());
		mergeEditorXml( lAssetType, lDuplicate );
		mergeViewerXml( lAssetType, lDuplicate );
		
		try {
			AssetTypeFactory.getInstance().save(pConn, lDuplicate);
		} catch (Exception e) {
			throw new ImportExportException(
					10515,
					"ERROR", new Object[] { lAssetType.getName() }, e);
		}
		
		// Recorded only after a successful save. WsaaAssetSaver translates imported asset type IDs
		// through this mapping when it searches for duplicate assets.
		pMoid.mapNewID(MapOfEntities.calculateEntityHash(AssetType.class),
				lAssetType.getID(), lDuplicate.getID());
	}
	
	/**
	 * Merges the passed assetTypes viewerXML with the duplicate viewerXML
	 *
	 * @param    pAssetType <code>AssetType</code> the asset type entity being
	 *           imported (and is a duplicate)
	 * @param    pDuplicate <code>AssetType</code> the existing asset type it duplicates
	 * @exception  ImportExportException If the viewerXML for either type can't be parsed
	 */
	private void mergeViewerXml(AssetType pAssetType, AssetType pDuplicate) throws ImportExportException
	{
		// Adds the children of the imported "WSAA Details" group that the existing group lacks.
		// Existing children are never changed or removed. IO or parse errors become
		// ImportExportException 10515 with the type name.
		String lNewViewerXml = pAssetType.getViewerXML();
		String lExistingViewerXml = pDuplicate.getViewerXML();
		SAXBuilder lNewViewerBuilder = new SAXBuilder();
		SAXBuilder lExistingViewerBuilder = new SAXBuilder();
		Document lExistingViewerDoc = null;
		Document lNewViewerDoc = null;
		StringReader lReader = null;
		XPath lXPath;
		
		try
		{
			// get the existing viewer xml and turn it into a jdom document for parsing
			lReader = new StringReader(lExistingViewerXml);
			lExistingViewerBuilder.setValidation(false);
			lExistingViewerBuilder.setIgnoringElementContentWhitespace(true);
			lExistingViewerDoc = lExistingViewerBuilder.build(lReader);
			
			lReader = new StringReader(lNewViewerXml);
			lNewViewerBuilder.setValidation(false);
			lNewViewerBuilder.setIgnoringElementContentWhitespace(true);
			// imported xml must not resolve external entities
			lNewViewerBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lNewViewerBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lNewViewerDoc = lNewViewerBuilder.build(lReader);
			
			// append a new group to the viewer (from the new viewer) if it doesn't already exist to the viewer
			lXPath = XPath.newInstance("/cmee/groups/group[@name=\"WSAA Details\"]/*");			
			List lNewGroupElms = lXPath.selectNodes(lNewViewerDoc);
			// Children are compared by display-name. For example, existing children A, B and
			// imported children B, C give A, B, C, with the existing B kept as is.
			List lExistingGroupElms = lXPath.selectNodes(lExistingViewerDoc);

			lXPath = XPath.newInstance("/cmee/groups/group[@name=\"WSAA Details\"]");
			Element lExistingGroupElm = (Element)lXPath.selectSingleNode(lExistingViewerDoc);
			//if there's no group called "WSAA Details", create one now
			if ( lExistingGroupElm == null )
			{
				// When the group is missing, /cmee/groups must exist in the existing viewer XML to
				// hold the new one.
				lXPath = XPath.newInstance("/cmee/groups");
				Element lGroupsElm = (Element)lXPath.selectSingleNode(lExistingViewerDoc);
				lExistingGroupElm = new Element("group");
				lExistingGroupElm.setAttribute("name", "WSAA Details");
				lExistingGroupElm.setAttribute("column", "0");
				lExistingGroupElm.setAttribute("force-display", "true");
                lGroupsElm.addContent(lExistingGroupElm );
			}
			
			if ( lNewGroupElms == null ) return;

			Iterator lIter;
			Element lElm;
			Map lExistingTabMap = new HashMap();
			Iterator lExistingIter = lExistingGroupElms.iterator();
			while( lExistingIter.hasNext() )
			{
				lElm = (Element)lExistingIter.next();
				// Children without a display-name share the null key. An imported child lacking
				// one is therefore added only if no existing child lacks one too.
				lExistingTabMap.put( lElm.getAttributeValue("display-name"), lElm );
			}

			lIter = lNewGroupElms.iterator();
			while( lIter.hasNext() )
			{
				lElm = (Element)lIter.next();
				// Cloned because the imported element still belongs to the imported document, and
				// JDOM will not add an element that already has a parent.
				if ( !lExistingTabMap.containsKey( lElm.getAttributeValue("display-name") ) )
					lExistingGroupElm.addContent((Element)lElm.clone() );
			}
						
			// with the nodes added, reset the viewerxml
			pDuplicate.setViewerXML( ParserHelper.createXmlString(lExistingViewerDoc) );
		}
		catch (IOException ioe)
		{
			throw new ImportExportException(
					10515,
					"ERROR", new Object[] { pAssetType.getName() }, ioe);
		}
		catch (JDOMException jde)
		{
			throw new ImportExportException(
					10515,
					"ERROR", new Object[] { pAssetType.getName() }, jde);
		}				
	}
	
	/**
	 * Merges the passed assetTypes editorXML with the duplicate editorXML
	 * 
	 * @param pAssetType
	 *            AssetType the asset type entity being imported (is a
	 *            duplicate)
	 * @param pDuplicate
	 *            AssetType the existing asset type it duplicates
	 * @exception ImportExportException
	 *                If the editorXML for either type can't be parsed
	 */
	private void mergeEditorXml(AssetType pAssetType, AssetType pDuplicate) throws ImportExportException
	{
		// Same merge as mergeViewerXml, but for the children of the "WSAA" tab under /cmee/tabs in
		// the editor XML.
		String lNewEditorXml = pAssetType.getEditorXML();
		String lExistingEditorXml = pDuplicate.getEditorXML();
		SAXBuilder lNewEditorBuilder = new SAXBuilder();
		SAXBuilder lExistingEditorBuilder = new SAXBuilder();
		Document lExistingEditorDoc = null;
		Document lNewEditorDoc = null;
		StringReader lReader = null;
		XPath lXPath;
		
		try
		{
			// get the editor xml and turn it into a jdom document for parsing
			lReader = new StringReader(lExistingEditorXml);
			lExistingEditorBuilder.setValidation(false);
			lExistingEditorBuilder.setIgnoringElementContentWhitespace(true);
			lExistingEditorDoc = lExistingEditorBuilder.build(lReader);
			
			lReader = new StringReader(lNewEditorXml);
			lNewEditorBuilder.setValidation(false);
			lNewEditorBuilder.setIgnoringElementContentWhitespace(true);			
			// imported xml must not resolve external entities
			lNewEditorBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lNewEditorBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lNewEditorDoc = lNewEditorBuilder.build(lReader);
		
			// append a new tab to the tabs element from the new editor if it doesn't already exist to the tabs element
			lXPath = XPath.newInstance("/cmee/tabs/tab[@name=\"WSAA\"]/*");			
			List lNewTabElms = lXPath.selectNodes(lNewEditorDoc);
			List lOldTabElms = lXPath.selectNodes(lExistingEditorDoc);

			lXPath = XPath.newInstance("/cmee/tabs/tab[@name=\"WSAA\"]");
			Element lExistingTabElm = (Element)lXPath.selectSingleNode(lExistingEditorDoc); 
			//if there's no tab called "WSAA", create one now
			if ( lExistingTabElm == null )
			{
				// /cmee/tabs must already exist in the existing editor XML. A tab created here
				// gets id "0".
				lXPath = XPath.newInstance("/cmee/tabs");
				Element lTabsElm = (Element)lXPath.selectSingleNode(lExistingEditorDoc);
				lExistingTabElm = new Element("tab");
				lExistingTabElm.setAttribute("name", "WSAA");
				lExistingTabElm.setAttribute("id", "0");
				lTabsElm.addContent(lExistingTabElm);
			}
			
			if ( lNewTabElms == null ) return;

			Iterator lIter;
			Element lElm;
			Map lExistingTabMap = new HashMap();
			Iterator lExistingIter = lOldTabElms.iterator();
			while( lExistingIter.hasNext() )
			{
				lElm = (Element)lExistingIter.next();
				// Keyed by display-name as in mergeViewerXml. Imported children whose display-name
				// is already present are skipped.
				lExistingTabMap.put( lElm.getAttributeValue("display-name"), lElm );
			}

			lIter = lNewTabElms.iterator();
			while( lIter.hasNext() )
			{
				lElm = (Element)lIter.next();
				// Cloned so the element can be added while it still belongs to the imported
				// document.
				if ( !lExistingTabMap.containsKey( lElm.getAttributeValue("display-name") ) )
					lExistingTabElm.addContent((Element)lElm.clone());
			}
						
			// with the nodes added, reset the editorxml
			pDuplicate.setEditorXML( ParserHelper.createXmlString(lExistingEditorDoc) );
		}
		catch (IOException ioe)
		{
			throw new ImportExportException(
					10515,
					"ERROR", new Object[] { pAssetType.getName() }, ioe);
		}
		catch (JDOMException jde)
		{
			throw new ImportExportException(
					10515,
					"ERROR", new Object[] { pAssetType.getName() }, jde);
		}		
	}	
}
