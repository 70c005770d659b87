/*
 * Checks that the server's test operations refuse calls until cmee.extframework.test.enabled holds
 * the value that enableTesting writes, and then exercises them. The setting is written in process
 * through UnitTestSubsystem's internal instance rather than over SOAP. The finally block writes an
 * empty string, so later tests find the methods closed again even when an assertion fails.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.UnitTestSubsystem;

import org.junit.Test;

/**
 * The test methods over SOAP, closed until cmee.extframework.test.enabled holds its magic value.
 */
public class RexTestMethodsTest {

	private static void enableTesting(String pValue) throws Exception {
		UnitTestSubsystem.getInternalInstance().testSetSetting("cmee.extframework.test.enabled", pValue);
	}

	@Test
	public void testMethodsOpenOnlyWithTheMagicValue() throws Exception {
		// Before the setting is written, every call must fail: 100 for the throwing method, and
		// 105 for reading a setting and for extractionResetDatabase.
		assertEquals(100, code("testThrowOpenAPIException"));
		assertEquals(105, code("testGetSettingValue", "cmee.server.paths.upload"));
		assertEquals(105, code("extractionResetDatabase"));
		enableTesting("enable testing methods");
		try {
			assertEquals("target", call(String.class, "testGetSettingValue", "cmee.server.paths.upload"));
			// The limit is set and read back through the test methods, then set to 0 again.
			call(null, "testSetSetting", "cmee.extframework.users.max", "7");
			assertEquals("7", call(String.class, "testGetSettingValue", "cmee.extframework.users.max"));
			call(null, "testSetSetting", "cmee.extframework.users.max", "0");

			String lName = "rex-sql-" + System.nanoTime();
			// testDoSQL returns the update count, one inserted row. The fixed vendor ID 49999 is
			// deleted again a few lines down.
			assertEquals(Integer.valueOf(1), call(Integer.class, "testDoSQL", "insert into vendors (id, name) values (49999, '" + lName + "')"));
			assertArrayEquals(new String[] { "49999" },
				call(String[].class, "testDoSimpleQuery", new String[] { lName }, "id", "select id from vendors where name = ?"));
			call(Integer.class, "testDoSQL", "delete from vendors where id = 49999");
			assertEquals("unknown", call(String.class, "testDetermineDBPlatform"));

			AuthTokenBean lToken = RexClient.admin();
			Asset lAsset = call(Asset.class, "assetCreate", lToken, "rex-doomed-" + System.nanoTime(), "1", 1L);
			// testDeleteAsset removes the asset row, so the direct query finds nothing.
			call(null, "testDeleteAsset", lToken, lAsset.getID());
			assertNull(value("select id from assets where id = ?", lAsset.getID()));
		} finally {
			enableTesting("");
		}
	}
}
