package com.renrevik.ext.wsaa.impexp;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetSearch;
import com.renrevik.cmee.factory.SearchItem;
import com.renrevik.cmee.openapi.service.subsystem.impexp.AssetSaver;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IDTranslation;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MapOfEntities;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MappedIdNotFoundException;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.ext.wsaa.impexp.config.ParserHelper;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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
 * Asset saver for WSAA imports. Duplicates are matched on WSAA key id, key type and mapped asset
 * type. Custom access settings and producing-project links are applied after the base save.
 */
public class WsaaAssetSaver extends AssetSaver
{
	public WsaaAssetSaver(){
		super();
	}
	
	public WsaaAssetSaver( IParameterProvider pParams ){
		super( pParams );
	}

	public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid) throws ImportExportCanceledException, MappedIdNotFoundException, Exception
	{
		// collect the CAS of each asset now, they are assigned after the assets are saved
		Map lCasMap = new HashMap();
		// The map is keyed by the imported Asset objects, so the second pass must get the same
		// instances back from pMOE for the lookup to find their settings.
		List lEntities = pMOE.getEntities( MapOfEntities.calculateEntityHash( Asset.class ) ); 
		if ( lEntities != null)
		{
			Iterator it = lEntities.iterator();
			while ( it.hasNext() )
			{
				// Cancellation is checked before each asset. In the second pass, assets already
				// handled stay saved when the job is cancelled.
				if (pJob._isCancelled() ) 
					throw new ImportExportCanceledException();
				Asset lAsset = (Asset)it.next();
				String[] lCasNames = 	lAsset.getCustomAccessSettings();
				lCasMap.put( lAsset, lCasNames );
			}
		}

		// now to the main save method
		super.save(pConn, pJob, pMOE, pMoid);

		lEntities = pMOE.getEntities( MapOfEntities.calculateEntityHash( Asset.class ) ); 
		if ( lEntities != null)
		{
			int lCount = 0;
			Iterator it = lEntities.iterator();
			while ( it.hasNext() )
			{
				// Counting starts at 1 so the log shows a position, e.g. the third of 10 assets
				// logs "3" and "10".
				lCount++;
				if (pJob._isCancelled() ) 
					throw new ImportExportCanceledException();
				Asset lImportedAsset = (Asset)it.next();
				// use the mapped ID if there is one, otherwise the imported ID
				long lMappedAssetId = 0;
				try
				{
					// A mapping exists when the base save stored the asset under a new ID or
					// handleDuplicate merged it into an existing asset. In that case the local
					// asset is the existing one.
					lMappedAssetId = pMoid.getMappedID( MapOfEntities.calculateEntityHash( Asset.class ), lImportedAsset.getID() );
				}
				catch( MappedIdNotFoundException e )
				{
					lMappedAssetId = lImportedAsset.getID();
				}
				
				// lImportedAsset will have the CAS settings from the import
				// so now do the logic to save it properly
				Asset lLocalAsset = AssetFactory.getInstance().get( pConn,  lMappedAssetId );
		    lLocalAsset.setCustomAccessSettings( (String[]) lCasMap.get( lImportedAsset ) );
				AssetFactory.getInstance().saveCAS( pConn, lLocalAsset );
        // The asset is removed from the factory cache only after saveCAS has written its access
        // settings.
        AssetFactory.getInstance().removeFromCache( pConn, new Long(lLocalAsset.getID()) );
        lLocalAsset.setProducingProjectsIDs( lImportedAsset.getProducingProjectsIDs() );		
        // Project links are written only when this setting is on. The full imported list goes to
        // setLinkedEntities, and an empty ID array passes an empty list.
        if( SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled")) {
        	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
        	long[] lProdProjIDs = lImportedAsset.getProducingProjectsIDs();
        	List lRelatedProjList = new ArrayList();
			for ( int i = 0 ;i < lProdProjIDs.length; i++ )
			{
	        	RelatedEntity relatedProject = new RelatedEntity(pConn, "project", lProdProjIDs[i], 103L);
	        	lRelatedProjList.add(relatedProject);
			}
        	linkBroker.setLinkedEntities(pConn, LinkBroker.getLinkedEntity(lLocalAsset), "project", lRelatedProjList);
        }
				pJob.log(1400, new String[]{lLocalAsset.getLongName(), ""+lCount, ""+lEntities.size()}, "", pJob.getUserID() );
			}
		}
	}



	/**
	 * Checks whether the passed <code>IEntity</code> is a duplicate of an
	 * asset which has previously been saved.
	 *
	 * @param    pConn <code>DBconnection</code> this is the DB connection to
	 *           use for any operations that require a db connection
	 * @param    pJobBean <code>JobBean</code>. the job that is running the
	 *           import
	 * @param    pMOE <code>MapOfEntities</code>. the entities that are being
	 *           imported
	 * @param    pEntity <code>IEntity</code>. The entity in question
	 * @param    pIDTranslation <code>IDTranslation</code>. The mapping of
	 *           entities from import ID -> new ID (post import)
	 *
	 * @return   <code>true</code> if we already have a matching asset.
	 *           <code>false</code> otherwise
	 *
	 */
	public boolean isDuplicate(DBconnection pConn, JobBean pJobBean, MapOfEntities pMOE, IEntity pEntity, IDTranslation pIDTranslation) {
		// the pEntity object will have a the ID for the WSAA key, a key type and
		// the assettype, so do an assetSearch
		AssetSearch lSearch = new AssetSearch();
		List lSearchAttr = new ArrayList();
		Asset lNewAsset = (Asset)pEntity;
		
		// True only when at least one non-deleted asset matches. An asset type with no ID mapping
		// yields null and so false.
		List lMatches = getMatchingAssets( pConn, pJobBean, lNewAsset, pIDTranslation );
		
		return ( lMatches != null && lMatches.size() > 0) ? true : false;
	}
	
	/**
	 * All four criteria must hold. The asset type ID is translated through pIDTranslation, so the
	 * type must already be imported or mapped, otherwise null is returned. Status "lt" DELETED
	 * leaves deleted assets out.
	 */
	private List getMatchingAssets( DBconnection pConn, JobBean pJobBean, Asset pNewAsset, IDTranslation pIDTranslation)
	{
		try
		{
			String lKeyIDStr = pNewAsset.getCustomDataString("/custom-data/wsaa/local/key-id");		
			String lKeyTypeStr = pNewAsset.getCustomDataString("/custom-data/wsaa/local/key-type");
			List lSearchAttr = new ArrayList();
			SearchItem lKeyIDItem = new SearchItem("custom./asset/custom-data/wsaa/local/key-id", "eq", lKeyIDStr);
			SearchItem lKeyTypeItem = new SearchItem("custom./asset/custom-data/wsaa/local/key-type", "eq", lKeyTypeStr);
			SearchItem lTypeItem = new SearchItem("assettypeid", "eq", String.valueOf ( pIDTranslation.getMappedID(MapOfEntities.calculateEntityHash(AssetType.class),pNewAsset.getTypeID())));
			SearchItem lActiveStatus = new SearchItem( "status", "lt", "" + ActiveStatus.DELETED.getID() );
			lSearchAttr.add(lKeyIDItem);
			lSearchAttr.add(lKeyTypeItem);
			lSearchAttr.add(lTypeItem);
			lSearchAttr.add(lActiveStatus);
			AssetSearch lSearch = new AssetSearch();
			return lSearch.assetSearch( pConn, lSearchAttr, pJobBean.getUserID(), false);
		}
		catch (MappedIdNotFoundException midnfe)
		{
			return null;
		}
	}

	/**
	 * Merges the WSAA custom data of the imported asset into the matching
	 * existing asset and saves the existing asset.
	 *
	 * @param    pConn <code>DBconnection</code> the DB connection
	 * @param    pJob <code>JobBean</code> the job being executed to import the current asset
	 * @param    pMOE <code>MapOfEntities</code> The current import event, entities
	 *           being imported
	 * @param    pEntity <code>IEntity</code> the entity (asset) currently being merged and
	 *           saved
	 * @param    pMoid <code>IDTranslation</code> the map of IDs that have been
	 *           modified into new ones for the current impexp job
	 * @exception  ImportExportException if the existing asset cannot be saved
	 */
	public void handleDuplicate(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid) throws ImportExportException
	{
		List lDups = getMatchingAssets( pConn, pJob, (Asset)pEntity, pMoid );
		Asset lDuplicate = null;
		// With no match nothing is saved or mapped. With several matches, the last one in the
		// search result is the one merged into.
		if ( lDups != null &&  lDups.size() > 0 )
		{
			// this is a duplicate, so notify the job from which we are importing
			// and then do merges and saves
			lDuplicate = (Asset)lDups.get(lDups.size()-1);
			pJob.log(1401, new String[] {((Asset)pEntity).getName(), lDuplicate.getName()}, "", pJob.getUserID());					
			
			mergeCustomData((Asset)pEntity, lDuplicate);
			
			try
			{
				AssetFactory.getInstance().saveAsset(pConn, lDuplicate, pJob.getUserID(), false, false);
			}
			catch (Exception e)
			{
				// On a failed save the ID mapping below is not recorded.
				throw new ImportExportException(10517, e);
			}
			// Maps the imported ID to the existing asset, so save() later loads the existing asset
			// by this ID.
			pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), pEntity.getID(), lDuplicate.getID());
		}		
	}
	
	
	/**
	 * Replaces everything under /custom-data/wsaa in the existing asset with a copy of the
	 * imported content; the rest of the existing custom data is kept. Both documents must contain
	 * that element. IO and parse errors are ignored, leaving the existing custom data unchanged.
	 */
	private void mergeCustomData(Asset pImportedEntity, Asset pExisting)
	{
		String lImportedCustomDataXml = pImportedEntity.getCustomData();
		String lExistingCustomDataXml = pExisting.getCustomData();
		SAXBuilder lImportedCustomDataBuilder = new SAXBuilder();
		SAXBuilder lExistingCustomDataBuilder= new SAXBuilder();
		Document lExistingCustomDataDoc = null;
		Document lImportedCustomDataDoc = null;
		StringReader lReader = null;		
		
		try
		{
			// get the custom data xml and turn it into a jdom document for parsing
			lReader = new StringReader(lExistingCustomDataXml);
			lExistingCustomDataBuilder.setValidation(false);
			lExistingCustomDataBuilder.setIgnoringElementContentWhitespace(true);
			lExistingCustomDataDoc = lExistingCustomDataBuilder.build(lReader);
 
			lReader = new StringReader(lImportedCustomDataXml);
			lImportedCustomDataBuilder.setValidation(false);
			lImportedCustomDataBuilder.setIgnoringElementContentWhitespace(true);			
			// imported xml must not resolve external entities
			lImportedCustomDataBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lImportedCustomDataBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			lImportedCustomDataDoc = lImportedCustomDataBuilder.build(lReader);
			
			XPath lXPath = XPath.newInstance("/custom-data/wsaa");
			Element lImportedWsaaElem = (Element)lXPath.selectSingleNode(lImportedCustomDataDoc);
			Element lExistingWsaaElem = (Element)lXPath.selectSingleNode(lExistingCustomDataDoc);
			
			// cloneContent copies the imported children, so the imported document is not altered.
			lExistingWsaaElem.setContent( lImportedWsaaElem.cloneContent() );
			
			pExisting.setCustomData(ParserHelper.createXmlString( lExistingCustomDataDoc ));

		}
		catch (IOException ioe)
		{
		}
		catch (JDOMException jde)
		{
		}		
	}
}
