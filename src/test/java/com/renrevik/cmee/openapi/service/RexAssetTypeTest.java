/*
 * Checks asset type operations over SOAP. One type is created, renamed, read and found by its new
 * name. A clone of asset type 1 is compared with its source by tab count and with the
 * registrarqueuetypes rows made for it. Names carry System.nanoTime so the name query finds only
 * this run's type.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.TabTypeBean;
import com.renrevik.cmee.openapi.query.AssetTypeCriteria;

import org.junit.Test;

/**
 * Asset types over SOAP: create, clone, read, update, query, schema and tabs.
 */
public class RexAssetTypeTest {

	@Test
	public void assetTypeIsCreatedClonedUpdatedAndFound() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lName = "rex-type-" + System.nanoTime();
		AssetType lType = call(AssetType.class, "assetTypeCreate", lToken, lName);
		assertEquals(lName, value("select name from assettypes where id = ?", lType.getID()));

		AssetType lClone = call(AssetType.class, "assetTypeCreateClone", lToken, 1L, lName + "-clone");
		assertEquals(lName + "-clone", value("select name from assettypes where id = ?", lClone.getID()));
		TabTypeBean[] lTabs = call(TabTypeBean[].class, "assetTypeTabsRead", lToken, lClone.getID());
		// Each tab of the clone is backed by a registrarqueuetypes row, so the row count must
		// equal the number of tabs read.
		assertEquals(value("select count(*) from registrarqueuetypes where assettypeid = ?", lClone.getID()), String.valueOf(lTabs.length));
		// The clone has as many tabs as type 1, the type it was cloned from.
		assertEquals(call(TabTypeBean[].class, "assetTypeTabsRead", lToken, 1L).length, lTabs.length);

		lType.setName(lName + "-renamed");
		assertEquals(lName + "-renamed", call(AssetType.class, "assetTypeUpdate", lToken, lType).getName());
		assertEquals(lName + "-renamed", value("select name from assettypes where id = ?", lType.getID()));
		assertEquals(lType.getID(), call(AssetType.class, "assetTypeRead", lToken, lType.getID()).getID());

		AssetTypeCriteria lCriteria = new AssetTypeCriteria();
		lCriteria.setNameCriteria(lName + "-renamed");
		AssetType[] lFound = call(AssetType[].class, "assetTypeQuery", lToken, lCriteria);
		assertEquals(1, lFound.length);
		assertEquals(lType.getID(), lFound[0].getID());

		// This only checks that the schema text of type 1 mentions "schema".
		assertTrue(call(String.class, "assetTypeSchemaRead", lToken, 1L).contains("schema"));
	}

	@Test
	public void faultsCarryTheAssetTypeCodes() throws Exception {
		// The cast passes one null name rather than a null argument array, which gives 8002; an
		// unknown token gives 1001, the code the authentication test sees for a deleted token.
		assertEquals(8002, code("assetTypeCreate", RexClient.admin(), (Object) null));
		assertEquals(1001, code("assetTypeRead", new AuthTokenBean("no-such-token"), 1L));
	}
}
