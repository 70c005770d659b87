/*
 * Checks system settings, the web resource path and the reuse figures by comparing what SOAP calls
 * return with the local SettingsBroker and with direct database queries. Each test talks to the
 * server through RexClient's call, code and value helpers. The investment test adds rows to the
 * shared database and removes them in a finally block, so later reads see the original figures
 * again.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.portlets.ReuseDTO;
import com.renrevik.cmee.migration.Rows;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.SystemSettingsCriteria;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;

import org.junit.Test;

/**
 * System settings, the web resource path and the reuse figures over SOAP.
 */
public class RexSettingsTest {

	@Test
	public void settingsAreQueriedByNameAndSection() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		SystemSettingsCriteria lCriteria = new SystemSettingsCriteria();
		// Only a name criterion is set. The result is compared with the broker's own value rather
		// than a fixed string, so the check holds whatever the upload path is configured to.
		lCriteria.setNameCriteria("cmee.server.paths.upload");
		SettingValue[] lValues = call(SettingValue[].class, "systemSettingsQuery", lToken, lCriteria);
		assertEquals(SettingsBroker.getInstance().getStringSetting("cmee.server.paths.upload"), lValues[0].getValue());

		lCriteria = new SystemSettingsCriteria();
		// Section and name together should narrow the result to one setting, whose value is
		// expected to be 100.
		lCriteria.setSectionCriteria("OpenAPI");
		lCriteria.setNameCriteria("cmee.extframework.assets.max");
		assertEquals("100", call(SettingValue[].class, "systemSettingsQuery", lToken, lCriteria)[0].getValue());
		// An empty criteria object applies no filter, so more than ten settings are expected back.
		assertTrue(call(SettingValue[].class, "systemSettingsQuery", lToken, new SystemSettingsCriteria()).length > 10);

		// code returns the server error code of the failed call rather than a result; adding this
		// bundle is expected to fail with 100.
		assertEquals(100, code("systemSettingsAddBundle", lToken, "<bundle/>"));
	}

	@Test
	public void resourcePathAndReuseFigures() throws Exception {
		// This operation is called without a token.
		assertEquals(SettingsBroker.getInstance().getStringSetting("cmee.server.paths.resource"), call(String.class, "configGetWebResourcePath"));
		ReuseDTO lReuse = call(ReuseDTO.class, "reuseDTORead");
		// value returns the count as a string, so the DTO's number is turned into a string before
		// comparing.
		assertEquals(value("select count(*) from assets where activestatus < 30 and registeredbyid is not null"),
			String.valueOf(lReuse.getAssetsRegisteredCount()));
	}

	@Test
	public void investmentValueKeepsFractionalHours() throws Exception {
		// Reading the figure first makes the check relative, so assets already in the database
		// don't matter. Two assets at 2.5 hours each must raise it by exactly 5, which only holds
		// if the fractional hours are kept.
		long lBefore = call(ReuseDTO.class, "reuseDTORead").getAssetPortfolioInvestmentValue();
		try {
			// High fixed IDs keep these rows apart from other data; the finally block deletes them
			// by the same IDs.
			Rows.sql("INSERT INTO ASSETS (ID, NAME, ACTIVESTATUS) VALUES (935001, 'ReuseA', 0), (935002, 'ReuseB', 0)");
			// The mapping row ties field ID 935001 to the development hours path that the index
			// rows below refer to.
			Rows.sql("INSERT INTO ASSETXMLINDEXMAPPINGS (ID, FIELDNAME) VALUES (935001, '/custom-data/total-development-hours')");
			Rows.sql("INSERT INTO ASSETXMLINDEX (ID, ASSETID, FIELDID, STRINGVALUE) VALUES (935001, 935001, 935001, '2.5'), (935002, 935002, 935001, '2.5')");
			assertEquals(lBefore + 5, call(ReuseDTO.class, "reuseDTORead").getAssetPortfolioInvestmentValue());
		} finally {
			// The index rows refer to the mapping and to the assets, so they are deleted first.
			Rows.sql("DELETE FROM ASSETXMLINDEX WHERE ID IN (935001, 935002)");
			Rows.sql("DELETE FROM ASSETXMLINDEXMAPPINGS WHERE ID = 935001");
			Rows.sql("DELETE FROM ASSETS WHERE ID IN (935001, 935002)");
		}
	}
}
