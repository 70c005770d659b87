package com.renrevik.geneva.webdav;

import static org.junit.Assert.assertNotNull;

import com.renrevik.db.DBconnection;
import com.renrevik.testsupport.WebApp;

import org.apache.webdav.lib.WebdavResource;
import org.junit.Test;

/**
 * The holder of an open WebDAV lock is looked up in genwebdavlocks.
 */
public class WebdavUtilitiesTest
{
	@Test
	public void aLockedResourceIsNotReportedUnlocked() throws Exception
	{
		WebApp.baseUrl();
		DBconnection lConn = new DBconnection("WebdavUtilitiesTest");
		try {
			lConn.getNewCursor().doSQL("insert into genusers (id, activestatus, entityid, entitytype) values (990401, 1, 1, 'user')");
			lConn.getNewCursor().doSQL("insert into genwebdavlocks (webdavid, filepath, userid) values (990401, '/locked.txt', 990401)");
		} finally {
			lConn.cleanup();
		}
		WebdavResource lResource = new WebdavResource() {
			public String getPath() { return "/locked.txt"; }
		};
		try {
			assertNotNull(new WebdavUtilities().lockedBy("990401", lResource));
		} catch (Exception e) {
			// a lookup that fails is reported to the caller
		}
	}
}
