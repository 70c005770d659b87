/*
 * Tests how SettingsBroker loads and updates settings. The first test writes rows straight into
 * entsettings and hiddensystemsettings, deletes the section row for ContainerAuthSection,
 * reinitializes the broker, and checks plain values, references, decryption, hidden names and the
 * section lookup. Its finally block deletes those rows and reinitializes again. The second test
 * changes a referencing setting in memory through TestSettings.
 */
package com.renrevik.enterprise.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.crypto.StringCryptography;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

public class SettingsBrokerTest
{
	/**
	 * Runs one SQL statement on a fresh "test" connection, binding each value in order as a string
	 * parameter.
	 */
	private static void sql(String pSql, String... pValues) throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			DBcursorEx lCursor = lConn.getNativeConnection().prepareCursor(pSql);
			for (int i = 0; i < pValues.length; i++)
				lCursor.setString(i + 1, pValues[i]);
			lCursor.doSQL();
		}
		finally
		{
			lConn.cleanup();
		}
	}

	private static void setting(String pSection, String pName, String pValue) throws Exception
	{
		// The new ID is one more than the largest of the existing IDs and 60000, so test rows get
		// IDs above 60000 even when the table is empty.
		sql("insert into entsettings (id, section, name, value) values ((select max(id) + 1 from (select id from entsettings union select 60000)), ?, ?, ?)",
			pSection, pName, pValue);
	}

	@Test
	public void valuesComeFromTheTableAndTheFilesWithReferencesEncryptionAndHiding() throws Exception
	{
		SettingsBroker lBroker = SettingsBroker.getInstance();
		try
		{
			// Even with this row deleted, the section must still be found by name and by class
			// once init has run.
			sql("delete from entsettingssections where classname = ?", "com.renrevik.enterprise.def.ContainerAuthSection");
			setting("Authentication", "test.settings.plain", "plain");
			setting("Authentication", "test.settings.reference", "{% ldap.host %}");
			setting("Authentication", "rexapi.ssl.trustStorePassword", new StringCryptography().encrypt("s3cret"));
			setting("LDAP", "ldap.host", "tablehost");
			// The hidden name is stored only as its EncryptedPassword digest, yet isHiddenSetting
			// must recognize the plain name.
			sql("insert into hiddensystemsettings (id, name) values (60000, ?)", new EncryptedPassword().digest("test.settings.hidden"));
			lBroker.init();
			assertNotNull(lBroker.getSectionByName("ContainerAuth"));
			assertTrue(lBroker.sectionExistsByClass("com.renrevik.enterprise.def.ContainerAuthSection"));
			assertEquals("plain", lBroker.getStringSetting("test.settings.plain"));
			// ldap.host was inserted as "tablehost" but reads "localhost", so another source used
			// by the broker overrides this table row. The reference below resolves to that same
			// value.
			assertEquals("localhost", lBroker.getStringSetting("ldap.host"));
			assertEquals("localhost", lBroker.getStringSetting("test.settings.reference"));
			// The value was stored encrypted with StringCryptography and must come back decrypted.
			assertEquals("s3cret", lBroker.getStringSetting("rexapi.ssl.trustStorePassword"));
			assertTrue(lBroker.isHiddenSetting("test.settings.hidden"));
			assertFalse(lBroker.isHiddenSetting("ldap.host"));
		}
		finally
		{
			sql("delete from entsettings where name in (?, ?, ?, ?)", "test.settings.plain", "test.settings.reference",
				"rexapi.ssl.trustStorePassword", "ldap.host");
			sql("delete from hiddensystemsettings where id = 60000");
			lBroker.init();
		}
	}

	@Test
	public void settingAReferencingSettingLeavesTheReferencedOneAlone()
	{
		TestSettings lSettings = new TestSettings().set("test.settings.target", "target").set("test.settings.ref", "{% test.settings.target %}");
		try
		{
			// Setting the referencing name replaces only its own value, and the referenced setting
			// keeps "target".
			SettingsBroker.getInstance().setSettingValue("test.settings.ref", "own");
			assertEquals("target", SettingsBroker.getInstance().getStringSetting("test.settings.target"));
			assertEquals("own", SettingsBroker.getInstance().getStringSetting("test.settings.ref"));
		}
		finally
		{
			lSettings.restore();
		}
	}
}
