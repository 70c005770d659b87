/*
 * Exercises metadata entry types and entries through RexAPI, sending payloads as attachments with
 * withPayload and reading returned attachments with payloads. One admin token is fetched in
 * @BeforeClass and shared by every test. Each read that returns attachments is made on a Call held
 * in a variable, because payloads reads the response message of that same Call after invoke.
 * Results are checked against the metadataentry, metadataentrytype and entityuuid tables.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.invoke;
import static com.renrevik.cmee.openapi.service.RexClient.newCall;
import static com.renrevik.cmee.openapi.service.RexClient.payloads;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static com.renrevik.cmee.openapi.service.RexClient.withPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.MetadataEntryTypeCriteria;
import com.renrevik.enterprise.metadata.MetadataEntrySummary;
import com.renrevik.enterprise.metadata.MetadataEntryTypeSummary;
import com.renrevik.geneva.entity.EntityUUID;

import java.util.Arrays;

import org.apache.axis.client.Call;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata entry types and entries over SOAP, their payloads as DIME and SwA attachments.
 */
public class RexMetadataTest {
	/**
	 * Set once by login before any test runs and then only read.
	 */
	private static AuthTokenBean sToken;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
	}

	/**
	 * The entry is bound to an asset by entity type "asset" and the asset's ID; the name is unique
	 * per call.
	 */
	private static MetadataEntrySummary summary(String pType, long pAssetID) {
		MetadataEntrySummary lSummary = new MetadataEntrySummary();
		lSummary.setName("rex-entry-" + System.nanoTime());
		lSummary.setEntryType(pType);
		lSummary.setEntityTypeDef("asset");
		lSummary.setEntityID(pAssetID);
		return lSummary;
	}

	@Test
	public void entryTypesAreManaged() throws Exception {
		String lName = "rex.type." + System.nanoTime();
		MetadataEntryTypeSummary lType = call(MetadataEntryTypeSummary.class, "metadataEntryTypeCreate", sToken, lName);
		// The created type's name must be stored under the returned ID.
		assertEquals(lName, value("select name from metadataentrytype where id = ?", lType.getID()));
		lType.setContentType("text/plain");
		call(MetadataEntryTypeSummary.class, "metadataEntryTypeUpdate", sToken, lType);
		assertEquals("text/plain", call(MetadataEntryTypeSummary.class, "metadataEntryTypeRead", sToken, lType.getID()).getContentType());
		MetadataEntryTypeCriteria lCriteria = new MetadataEntryTypeCriteria();
		// RexClient serializes criteria in the shape of SearchTermGroup, so only what this bean
		// carries as search terms reaches the server.
		lCriteria.setNameCriteria(lName);
		assertEquals(lType.getID(), call(MetadataEntryTypeSummary[].class, "metadataEntryTypeQuery", sToken, lCriteria)[0].getID());
		call(null, "metadataEntryTypeDelete", sToken, lType.getID());
		// After the delete no row is left, so value finds nothing and returns null.
		assertNull(value("select name from metadataentrytype where id = ?", lType.getID()));
	}

	@Test
	public void entriesCarryTheirPayloadBothWays() throws Exception {
		String lType = call(MetadataEntryTypeSummary.class, "metadataEntryTypeCreate", sToken, "rex.entries." + System.nanoTime()).getName();
		long lAsset = call(Asset.class, "assetCreate", sToken, "rex-meta-" + System.nanoTime(), "1", 1L).getID();

		// The entry is created with its payload sent as a DIME attachment, and the returned
		// summary supplies the ID used by the reads.
		MetadataEntrySummary lEntry = invoke(withPayload("metadataEntryCreateDIME", true, "<a>one</a>"), MetadataEntrySummary.class,
			sToken, summary(lType, lAsset));
		assertEquals(lEntry.getName(), value("select name from metadataentry where id = ?", lEntry.getID()));
		Call lRead = newCall("metadataEntryReadSwA");
		assertEquals(lEntry.getID(), invoke(lRead, MetadataEntrySummary.class, sToken, lEntry.getID()).getID());
		// A payload written over DIME comes back over SwA, so the format of a read does not depend
		// on the format of the write.
		assertEquals(Arrays.asList("<a>one</a>"), payloads(lRead));

		// The update sends a new payload over SwA, and the DIME read that follows must return only
		// the new text.
		invoke(withPayload("metadataEntryUpdateSwA", false, "<a>two</a>"), MetadataEntrySummary.class, sToken, lEntry);
		lRead = newCall("metadataEntryReadDIME");
		invoke(lRead, MetadataEntrySummary.class, sToken, lEntry.getID());
		assertEquals(Arrays.asList("<a>two</a>"), payloads(lRead));

		// A second entry goes onto the same asset with a null result type, so the asset read below
		// must return two entries and two attachments.
		invoke(withPayload("assetMetadataCreateSwA", false, "<b>asset</b>"), null, sToken, summary(lType, lAsset));
		Call lAssetRead = newCall("assetMetadataReadDIME");
		assertEquals(2, invoke(lAssetRead, MetadataEntrySummary[].class, sToken, lAsset).length);
		assertEquals(2, payloads(lAssetRead).size());

		call(null, "assetMetadataEntryDelete", sToken, lEntry.getID());
		assertNull(value("select name from metadataentry where id = ?", lEntry.getID()));
	}

	@Test
	public void entriesAreReadAndDeletedByUUID() throws Exception {
		String lType = call(MetadataEntryTypeSummary.class, "metadataEntryTypeCreate", sToken, "rex.uuid." + System.nanoTime()).getName();
		long lAsset = call(Asset.class, "assetCreate", sToken, "rex-uuid-" + System.nanoTime(), "1", 1L).getID();
		MetadataEntrySummary lEntry = invoke(withPayload("metadataEntryCreateSwA", false, "<u/>"), MetadataEntrySummary.class,
			sToken, summary(lType, lAsset));
		// The UUID is taken from the entry summary in the ALER namespace; its entityuuid row is
		// expected to have a null namespace column and the entry ID as entityid.
		EntityUUID lUUID = new EntityUUID(EntityUUID.ALER_NAMESPACE, lEntry.getUUID(EntityUUID.ALER_NAMESPACE));
		assertEquals(String.valueOf(lEntry.getID()), value("select entityid from entityuuid where namespace is null and uuid = ?", lUUID.getUUID()));

		Call lRead = newCall("metadataEntryReadDIMEByUUID");
		assertEquals(lEntry.getID(), invoke(lRead, MetadataEntrySummary.class, sToken, lUUID).getID());
		assertEquals(Arrays.asList("<u/>"), payloads(lRead));
		assertEquals(lEntry.getID(), call(MetadataEntrySummary.class, "metadataEntryReadSwAByUUID", sToken, lUUID).getID());
		// Deleting by UUID must remove both the entry row and its entityuuid row.
		call(null, "metadataEntryDelete", sToken, lUUID);
		assertNull(value("select name from metadataentry where id = ?", lEntry.getID()));
		assertNull(value("select uuid from entityuuid where uuid = ?", lUUID.getUUID()));
	}
}
