/*
 * Loads asset types into a shared MapOfEntities for an import/export job, along with the
 * acceptable value lists, categorization types and required materials each one uses, and records a
 * "HAS" relationship from the asset type to each of them. getAllProxies turns every asset type ID
 * into an EntityProxy. load reads the asset type behind a proxy unless the map already holds it,
 * logs it, adds it to the map, and then hands each dependent to that dependent's own loader. The
 * JobBean holds the progress counts and the cancel flag. Cancellation reaches the caller as
 * ImportExportCanceledException, and any other failure is wrapped in a RuntimeException that names
 * the method that failed.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.AcceptableValueListSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.AssetTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.CategorizationTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.RequiredMaterialSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AssetTypeLoader implements EntityTypeLoader {

	public AssetTypeLoader() {
		super();
	}

	/**
	 * Builds one proxy per ID returned by AssetTypeFactory, and tags every proxy with the entity
	 * hash of AssetType; IDs [4, 9] give two proxies. Each element is cast to Long, so the factory
	 * list must hold Long values.
	 */
	public List getAllProxies(DBconnection pConn) {
		String lEntityType = MapOfEntities.calculateEntityHash(
				AssetType.class);

		List lAssetTypeIDs = AssetTypeFactory.getInstance().getAllIDs(pConn); 

		List lAssetTypeProxies = new ArrayList();

		for(int i = 0; i < lAssetTypeIDs.size(); i++) {
			lAssetTypeProxies.add(
					new EntityProxy(
							lEntityType, 
							((Long)lAssetTypeIDs.get(i)).longValue()));
		}

		return lAssetTypeProxies;
	}

	public void load(
			JobBean pStatusBean,
			AuthTokenBean pAuthToken,
			MapOfEntities pMapOfLoadedEntities,  
			EntityProxy pEntityProxy,
			IParameterProvider pOptions)
	throws	ImportExportCanceledException {


		// Cancellation is checked before anything else, so a cancelled job stops without adding
		// this entity to the total.
		if(pStatusBean._isCancelled()) {
			throw new ImportExportCanceledException();
		}

		AssetType lAssetType = null;

		// An entity already in the map returns at once, so it is not counted a second time and its
		// dependents and relationships are not walked again.
		if(pMapOfLoadedEntities.hasEntity(
				pEntityProxy.getEntityType(), pEntityProxy.getId())) {
			// entire entity has already been loaded into the map
			return;
		}

		try {

			// source needs to be read
			pStatusBean.addNumTotal(1);
			// The total is raised and saved before the read, while the complete count is raised
			// only at the end of the try. A failure therefore leaves the total one ahead of the
			// complete count.
			pStatusBean.save();

			if(pEntityProxy.isEntitySet()) {

				// A proxy that already carries its entity is used as it is, without a subsystem
				// read.
				lAssetType = (AssetType) pEntityProxy.getEntity();
				
			} else {
				
				// A failed read is rethrown and aborts the load through the handler below.
				try {
					lAssetType = 
						AssetTypeSubsystem.getInstance().assetTypeRead(
							pAuthToken, 
							pEntityProxy.getId());
				} catch (Exception e) {
					// a failed read is passed on to the handler below
					throw e;
				} finally {

					// The proxy is marked as requested whether the read succeeds or throws.
					pEntityProxy.setEntityRequested(true);

				}
				
			}

			// A null read skips logging, the map and all dependents, but the entity is still
			// counted as complete below.
			if(lAssetType != null) {

				pEntityProxy.setEntity(lAssetType);

				pStatusBean.log(
						1113, 
						new String[] { 
								lAssetType.getEntityType(), 
								lAssetType.getName() },
						"",
						pAuthToken._getUserID());

				// This always holds here because setEntity has just run, so the asset type enters
				// the map before any dependents load.
				if (pEntityProxy.isEntitySet()) {
					pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity()); 
				}

				// has relationship with acceptable value list
				this.handleAcceptableValueLists(
						pStatusBean,
						pAuthToken,
						pMapOfLoadedEntities,
						pEntityProxy,
						lAssetType);

				// has relationship with categorization type 
				this.handleCategorizationTypes(
						pStatusBean,
						pAuthToken,
						pMapOfLoadedEntities,
						pEntityProxy,
						lAssetType);

				// has relationship with required material 
				this.handleRequiredMaterials(
						pStatusBean,
						pAuthToken,
						pMapOfLoadedEntities,
						pEntityProxy,
						lAssetType);

			}


			pStatusBean.addNumComplete(1);
			pStatusBean.save();

		} catch(ImportExportCanceledException iec) {
			// Cancellation is rethrown unwrapped so that callers can tell it apart from a failure,
			// which the next handler turns into a RuntimeException.
			throw iec;
		} catch (Exception e) {
			throw new RuntimeException(
					this.getClass().getName() +
					"::load failed - " + e.getMessage());
		}

	}

	/**
	 * Load the required materials of the Asset Type and relate them to it
	 */
	private void handleRequiredMaterials(
			JobBean pStatusBean,
			AuthTokenBean pAuthToken,
			MapOfEntities pMapOfLoadedEntities,
			EntityProxy pEntityProxy, 
			AssetType pAssetType) 
	throws ImportExportCanceledException {

		try {

			// Required materials are looked up by the asset type's ID, and each one goes through
			// the RequiredMaterialLoader singleton with null options.
			RequiredMaterial[] lMaterials = 
				RequiredMaterialSubsystem.getInstance().
					requiredMaterialReadRequiredMaterials(
							pAuthToken, 
					pAssetType.getID());

			// process them 
			for(int i = 0; i < lMaterials.length; i++) {
				RequiredMaterial lRequiredMaterial = lMaterials[i];
				RequiredMaterialLoader.getInstance().load(
						pStatusBean, 
						pAuthToken, 
						pMapOfLoadedEntities,
						new EntityProxy(
								lRequiredMaterial.getEntityType(), 
								lRequiredMaterial.getID()),
								null);
				// The relationship is added after the loader returns, even when the loader
				// returned early because the material was already in the map, so every asset type
				// still gets its own link.
				pMapOfLoadedEntities.addRelationship(
						"HAS",
						new EntityPair(
								pEntityProxy.getEntityType(), 
								pEntityProxy.getKey(), 
								lRequiredMaterial.getEntityType(), 
								lRequiredMaterial.getKey()
						)
				);
			}

		} catch (ImportExportCanceledException iec) {
			throw iec;
		} catch (Exception e) {
			throw new RuntimeException(
					this.getClass().getName() + 
					"::handleRequiredMaterials - " + e.getMessage());
		}
	}

	/**
	 * Navigate the XML of the Asset Type, and for any acceptable value lists 
	 * load them 
	 */
	private void handleAcceptableValueLists(
			JobBean pStatusBean,
			AuthTokenBean pAuthToken,
			MapOfEntities pMapOfLoadedEntities,
			EntityProxy pEntityProxy, 
			AssetType pAssetType) 
	throws ImportExportCanceledException {

		XQLTool lXqlTool = null;
		AcceptableValueList lAcceptableValueList = null;

		if (pAssetType == null) {
			return;
		}	

		lXqlTool = new XQLTool();

		try {

			// Values named acceptable-values-id are collected from both single-value-list and
			// multiple-value-list nodes of the editor XML into one list of strings.
			lXqlTool.setXML(pAssetType.getEditorXML());

			List lAcceptableValueListIDs = new ArrayList();

			lXqlTool.getAllValues(
					lXqlTool.getNode("/"), 
					lAcceptableValueListIDs, 
					"single-value-list",
					"acceptable-values-id");

			lXqlTool.getAllValues(
					lXqlTool.getNode("/"), 
					lAcceptableValueListIDs, 
					"multiple-value-list",
					"acceptable-values-id");

			Iterator it = lAcceptableValueListIDs.iterator();

			while(it.hasNext()) {

				// The status is refreshed before the cancel flag is read, so a cancel saved
				// elsewhere during a long list is noticed between lists.
				pStatusBean.refresh();

				if (pStatusBean._isCancelled()) {
					throw new ImportExportCanceledException(102);
				}

				// Text that is not numeric makes parseLong throw NumberFormatException, which the
				// outer handler wraps and which aborts the whole load.
				String value = (String)it.next();

				// convert value to a long 
				long lAcceptableValueListId = Long.parseLong(value);

				lAcceptableValueList = AcceptableValueListSubsystem.getInstance().read(pAuthToken, lAcceptableValueListId);

				// A list the subsystem does not return is skipped, with no load and no
				// relationship.
				if(lAcceptableValueList != null) {
					AcceptableValueListLoader avlLoader = new AcceptableValueListLoader();
					avlLoader.load(
						pStatusBean, 
						pAuthToken, 
						pMapOfLoadedEntities, 
						new EntityProxy(
								lAcceptableValueList.getEntityType(),
								lAcceptableValueList.getID()),
						null);	

					pMapOfLoadedEntities.addRelationship("HAS", 
							new EntityPair(pEntityProxy.getEntityType(),
									pEntityProxy.getKey(),
									lAcceptableValueList.getEntityType(), 
									lAcceptableValueList.getKey()));
				}

			}
		} catch (ImportExportCanceledException iec) {
			throw iec;
		} catch (Exception e) {
			throw new RuntimeException(
				this.getClass().getName() + "::" +
				"handleAcceptableValueLists - " +
				e.getMessage());
		}			
	}

	/**
	 * Load the categorization types used by assets of the Asset Type and
	 * relate them to it
	 */
	private void handleCategorizationTypes(
			JobBean pStatusBean,
			AuthTokenBean pAuthToken,
			MapOfEntities pMapOfLoadedEntities,
			EntityProxy pEntityProxy, 
			AssetType pAssetType) 
	throws ImportExportCanceledException {

		// define variables 
		CategorizationType lCategorizationType = null;
		Iterator lIteratorIds = null;

		// IDs arrive as strings from getCategorizationTypeIds and are parsed back to long before
		// each read. This loop does not check for cancellation itself; the check happens only at
		// the start of each nested loader.
		try {

			// retrieve a list of categorization type ids from the database
			lIteratorIds = 
				this.getCategorizationTypeIds(
						pAssetType).iterator();

			// iterate through the categorization type ids
			while(lIteratorIds.hasNext()) {
				// parse the categorization type id to a long
				long lId = Long.parseLong((String) lIteratorIds.next());

				// read the categorization type
				lCategorizationType =
					CategorizationTypeSubsystem.getInstance().
						categorizationTypeRead(pAuthToken, lId);	

				// create a categorization type loader
				CategorizationTypesLoader ctLoader = 
					new CategorizationTypesLoader();

				// ask the categorization type loader to load the data 
				ctLoader.load(
					pStatusBean, 
					pAuthToken, 
					pMapOfLoadedEntities, 
					new EntityProxy(
							lCategorizationType.getEntityType(),
							lCategorizationType.getID()),
					null);

				// add a relationship between the asset type and 
				// the categorization type 
				pMapOfLoadedEntities.addRelationship(
						"HAS",
						new EntityPair(
								pEntityProxy.getEntityType(),
								pEntityProxy.getKey(),
								lCategorizationType.getEntityType(),
								lCategorizationType.getKey()));

			}
		} catch (ImportExportCanceledException iec) {
			throw iec;
		} catch (Exception e) {
			throw new RuntimeException(
					this.getClass().getName() + "::" +
					"handleCategorizationTypes - " +
					e.getMessage());
		}     
	}
	/**
	 * Get categorization type ids
	 */
	private List getCategorizationTypeIds(
			AssetType pAssetType) {
		
		List lIds = null;
		DBconnection lConn = null;
		DBcursorEx lCursor = null;
		String lSQLSelect = null;
		boolean lStatus = false;
		
		// Finds the distinct categorization types reachable from this asset type through its
		// assets, their assetcategorizations rows and the categorizations. The asset type's
		// activestatus must be below DELETED's ID. If two assets are both categorized under type
		// 7, type 7 is returned once.
		lSQLSelect = "select distinct " + 
			"categorizationtypes.id " + 
			"from " +
			"assettypes, " + 
			"assets, " + 
			"assetcategorizations, " + 
			"categorizations, " + 
			" categorizationtypes " + 
			"where " + 
			"assettypes.activestatus < " + ActiveStatus.DELETED.getID() + " " +
			"and assettypes.id = assets.assettypeid " + 
			"and assets.id = assetcategorizations.assetid " + 
			"and categorizations.id = assetcategorizations.catid " +  
			"and categorizations.typeid = categorizationtypes.id " +  
			"and assettypes.id = ?";
		
		lIds = new LinkedList();
		
		try {
			
			// The method opens its own connection rather than using one from the job. The finally
			// block releases the cursor first and then the connection, on both success and
			// failure.
			lConn = 
				new DBconnection(this.getClass().getName());
			
			lCursor = 
				lConn.getNativeConnection().prepareCursor(lSQLSelect);
			
			lCursor.setLong(1, pAssetType.getID());
			
			lStatus = lCursor.doSelect();
			
			// When doSelect reports false, nothing is fetched and an empty list is returned.
			while (lStatus && lCursor.fetch()) {
				
				// IDs are stored as strings to match the parsing done by
				// handleCategorizationTypes.
				lIds.add(String.valueOf(lCursor.getLong("ID")));
				
			}
			
		} catch (Exception e) {
			// Only the message of the cause is kept, and handleCategorizationTypes wraps it once
			// more with its own prefix.
			throw new RuntimeException(e.getMessage());
		} finally {
			if(lCursor != null) 
				lCursor.cleanup();
			if(lConn != null) 
				lConn.cleanup();
		}
		
		return lIds; 
	}
}
