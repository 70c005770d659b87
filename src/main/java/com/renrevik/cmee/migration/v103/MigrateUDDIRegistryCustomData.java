/*
 * Moves each asset's old UDDI registry URL and service key into the uddi/uddiRegistry custom data
 * fields. Both migration methods find assets through assetxmlindex rows whose field is mapped to
 * the old /custom-data/uddi/registry-url path and load each asset through AssetFactory.
 * performMigration takes the URL from the index row and the key from the asset's old
 * uddi/service-key, strips the old uddi element, writes both new fields and saves the asset.
 * verifyMigration then reports the work as not done if any such asset has both new fields empty.
 * Runner calls these in order on one connection and commits only when the verification passes.
 */
package com.renrevik.cmee.migration.v103;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrates older UDDI Registry URL and Service Key to the new custom data field,
 * which supports multiple registries.
 */
public class MigrateUDDIRegistryCustomData extends GenericMigration {

	@Override
	public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws Exception {
		DBcursorEx lSelectCursor = null;
		DBcursorEx lCursor = null;
		String lSelectSQL = null;
		boolean lRC = false;
		// Starts true, so a query that matches no rows counts as migrated; a miss sets it false
		// but the loop still visits every row.
		boolean lFound = true;

		try {
			lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
			lSelectSQL = "SELECT assetid, stringvalue FROM assetxmlindex " +
						 "WHERE fieldid IN ";
			
			lSelectSQL += "(SELECT id FROM assetxmlindexmappings " +
						  "WHERE fieldname = '/custom-data/uddi/registry-url')";
			lRC = lSelectCursor.doSelect(lSelectSQL);
			
			while(lRC && lSelectCursor.fetch()) {
				long lAssetId = lSelectCursor.getLong("assetid");
				Asset lAsset = AssetFactory.getInstance().get(pConn, lAssetId);

				// new locations that should have data
				String lNewRegistryUrl = lAsset.getCustomDataString("uddi/uddiRegistry/registry-url");
				String lNewServiceKey  = lAsset.getCustomDataString("uddi/uddiRegistry/service-key");
				if((lNewRegistryUrl == null || lNewRegistryUrl.length() == 0) &&
				   (lNewServiceKey == null || lNewServiceKey.length() == 0)) {						
					// both these as empty, thus not migrated... assume migration not done totally at this point
					lFound = false;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(lSelectCursor != null) {
				lSelectCursor.cleanup();
			}
			if(lCursor != null) {
				lCursor.cleanup();
			}
		}
		return lFound;
	}

	@Override
	public boolean performMigration(DBconnection pConn) throws Exception {
		DBcursorEx lSelectCursor = null;
		DBcursorEx lServiceCursor = null;
		String lSelectSQL = null;
		boolean lRC = false;
		
		long lAssetId = 0;
		List<Long> lAssetIdsList = new ArrayList<Long>();

		try {
			lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
			lSelectSQL = "SELECT assetid, id, stringvalue, fieldid FROM assetxmlindex " +
						 "WHERE fieldid IN ";

			lSelectSQL += "(SELECT id FROM assetxmlindexmappings " +
			  			  "WHERE fieldname = '/custom-data/uddi/registry-url')";
			// Driven by assetxmlindex rows for the old path; an asset with several such rows is
			// loaded and saved only for its first row.
			lRC = lSelectCursor.doSelect(lSelectSQL);
			while(lRC && lSelectCursor.fetch()) {
				System.out.print(".");
				lAssetId = lSelectCursor.getLong("assetid");
				if(lAssetIdsList.contains(Long.valueOf(lAssetId))) continue;
				String lRegistryURLValue = lSelectCursor.getString("stringvalue");
				
				Asset lAsset = AssetFactory.getInstance().get(pConn, lAssetId);
				
				// Read before the old uddi element is cut out below, since that removal drops this
				// value from the custom data.
				String lServiceKeyValue = lAsset.getCustomDataString("uddi/service-key");
				String lCustomData = lAsset.getCustomData();
				// drop the old uddi element before writing the new fields
				if(lCustomData.indexOf("<uddi>") >= 0){
					// Keeps the text before the first "<uddi>" and, after the 7 characters of
					// "</uddi>", the rest, so "<a/><uddi>x</uddi><b/>" becomes "<a/><b/>"; only
					// the first such element is removed.
					String lTemp = lCustomData.substring(0, lCustomData.indexOf("<uddi>"));
					lTemp += lCustomData.substring(lCustomData.indexOf("</uddi>") + 7);
					lAsset.setCustomData(lTemp);
				}
				lAsset.setCustomDataString("uddi/uddiRegistry/registry-url", lRegistryURLValue);
				lAsset.setCustomDataString("uddi/uddiRegistry/service-key", lServiceKeyValue);
				AssetFactory.getInstance().saveAsset(pConn, lAsset, 99L);
				lAssetIdsList.add(new Long(lAssetId));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(lSelectCursor != null) {
				lSelectCursor.cleanup();
			}
		}
		// Failures here come only as exceptions, printed and then rethrown, so a normal finish
		// always reports success.
		return true;
	}

	@Override
	public String getDisplayTitle() {
		return "Migrates the UDDI Registry URL and Service Key to the new custom data field, which supports multiple registries.";
	}
	
	/**
	 * Runs only this migration through Runner; any exception is printed and main then returns
	 * normally.
	 */
	public static void main(String[] args) {
		try {
			Runner.runMigration("com.renrevik.cmee.migration.v103.MigrateUDDIRegistryCustomData");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
