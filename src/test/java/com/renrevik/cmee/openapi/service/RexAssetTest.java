/*
 * Runs the asset SOAP operations end to end with one admin token fetched once before the tests.
 * Each change is checked both through the service and directly in the tables with RexClient.value.
 * Asset names get System.nanoTime suffixes so name queries match only the asset a test made. The
 * lifecycle test walks submit, accept, tab approval, register and unregister in that order. The
 * file tests depend on the upload folder named by the cmee.server.paths.upload setting.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetSummary;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.TabBean;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.testsupport.WebApp;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assets over SOAP: create, read, update, custom data, XML, query, the lifecycle, tabs and files.
 */
public class RexAssetTest {
	/**
	 * Set by login before any test and shared by all of them.
	 */
	private static AuthTokenBean sToken;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
	}

	private static Asset create(String pName) throws Exception {
		// Version "1.0" under asset type 1; the nanoTime suffix keeps names unique across runs.
		return call(Asset.class, "assetCreate", sToken, pName + System.nanoTime(), "1.0", 1L);
	}

	@Test
	public void createReadUpdateAndQuery() throws Exception {
		Asset lAsset = create("rex-asset-");
		assertEquals(lAsset.getName(), value("select name from assets where id = ?", lAsset.getID()));

		lAsset.setDescription("described");
		assertEquals("described", call(Asset.class, "assetUpdate", sToken, lAsset).getDescription());
		assertEquals("described", value("select description from assets where id = ?", lAsset.getID()));

		// The custom data is written at the path notes/text. It is read back from the returned
		// asset, through the service, and as text in the stored asset XML.
		Asset lData = call(Asset.class, "assetUpdateCustomDataString", sToken, lAsset.getID(), "notes/text", "hello");
		assertEquals("hello", lData.getCustomDataXPath("notes/text"));
		assertEquals("hello", call(String.class, "assetReadCustomDataString", sToken, lAsset.getID(), "notes/text"));
		assertTrue(value("select xml from assetxml where assetid = ?", lAsset.getID()).contains("hello"));
		assertTrue(call(String.class, "assetReadXml", sToken, lAsset.getID()).contains("<name>" + lAsset.getName() + "</name>"));

		AssetCriteria lCriteria = new AssetCriteria();
		lCriteria.setNameCriteria(lAsset.getName());
		Asset[] lFound = call(Asset[].class, "assetQuery", sToken, lCriteria);
		// The name is unique, so exactly one asset must come back.
		assertEquals(1, lFound.length);
		assertEquals(lAsset.getID(), lFound[0].getID());
		AssetSummary[] lSummaries = call(AssetSummary[].class, "assetQuerySummary", sToken, lCriteria);
		// The cast makes the summary array a single argument of the call instead of being spread
		// into separate arguments.
		assertEquals(lAsset.getID(), call(Asset[].class, "assetReadArrayFromSummary", sToken, (Object) lSummaries)[0].getID());
		assertEquals(Integer.valueOf(1), call(Integer.class, "assetQueryCount", sToken, lCriteria));
	}

	@Test
	public void createFromXml() throws Exception {
		String lName = "rex-xml-" + System.nanoTime();
		Asset lAsset = call(Asset.class, "assetCreateFromXML", sToken, "<asset><asset-type id=\"1\"/><mandatory-data><name>" + lName
			+ "</name><version>2.0</version></mandatory-data></asset>");
		assertEquals("2.0", value("select version from assets where name = ?", lName));
		// value returns text, so the id is parsed before comparing.
		assertEquals(lAsset.getID(), Long.parseLong(value("select id from assets where name = ?", lName)));
	}

	@Test
	public void lifecycleFromSubmitToRegisterWithTabs() throws Exception {
		long lID = create("rex-life-").getID();
		call(null, "assetSubmit", sToken, lID);
		// "1" is the admin user's id, the same id the authentication test finds behind an admin
		// token.
		assertEquals("1", value("select submittedbyid from assets where id = ?", lID));
		call(null, "assetAccept", sToken, lID);
		assertEquals("1", value("select acceptedbyid from assets where id = ?", lID));

		TabBean[] lTabs = call(TabBean[].class, "assetTabsRead", sToken, lID);
		// The new asset of type 1 has two tabs.
		assertEquals(2, lTabs.length);
		call(null, "assetTabApprove", sToken, lID, 1L);
		// Approving tab 1 fills approvedbyid on the registrar queue row with queuetype 1.
		assertEquals("1", value("select approvedbyid from registrarqueues where assetid = ? and queuetype = 1", lID));
		assertNotNull(call(TabBean.class, "assetTabRead", sToken, lID, 1L).getApprovedByName());

		call(null, "assetRegister", sToken, lID);
		assertEquals("1", value("select registeredbyid from assets where id = ?", lID));
		call(null, "assetUnRegister", sToken, lID);
		// Unregistering sets registeredbyid back to null rather than to another user.
		assertNull(value("select registeredbyid from assets where id = ?", lID));
	}

	@Test
	public void filesAreUploadedAndAccepted() throws Exception {
		long lID = create("rex-files-").getID();
		// The file has to be made inside the configured upload folder; a file elsewhere is refused
		// with 7047, as the next test checks.
		File lFile = File.createTempFile("rex", ".txt", new File(SettingsBroker.getInstance().getStringSetting("cmee.server.paths.upload")));
		Files.write(lFile.toPath(), "content".getBytes("UTF-8"));
		call(null, "assetUploadFiles", sToken, lID, new String[] { lFile.getAbsolutePath() });
		boolean lWaiting = false;
		for (SubmissionFileInfo lInfo : call(SubmissionFileInfo[].class, "assetGetUnacceptedFiles", sToken, lID))
			lWaiting |= lInfo.getName().equals(lFile.getName());
		assertTrue(lWaiting);
		call(null, "assetAcceptFiles", sToken, lID, new String[] { lFile.getName() });
		assertEquals(lFile.getName(), value("select f.name from files f, assetfiles a where a.fileid = f.id and a.assetid = ?", lID));
		// The upload is deleted before the download below, so the "content" read back does not
		// come from this file.
		lFile.delete();
		// the upload store's address names port 8080 (mvn jetty:run); this instance has its own
		String lURL = call(String.class, "repositoryFileTranslator", sToken, call(Asset.class, "assetRead", sToken, lID).getFiles()[0]);
		assertEquals("http://localhost:8080/flashdav/pfs/" + lID + "/" + lFile.getName(), lURL);
		URLConnection lGet = new URL(WebApp.baseUrl() + lURL.substring(21)).openConnection();
		// The file is fetched with HTTP Basic credentials of the admin user.
		lGet.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes("UTF-8")));
		assertEquals("content", new Scanner(lGet.getInputStream(), "UTF-8").next());
	}

	@Test
	public void filesOutsideTheUploadFolderAreNotUploaded() throws Exception {
		long lID = create("rex-outside-").getID();
		File lFile = File.createTempFile("rex", ".txt");
		Files.write(lFile.toPath(), "content".getBytes("UTF-8"));
		assertEquals(7047, code("assetUploadFiles", sToken, lID, new String[] { lFile.getAbsolutePath() }));
		lFile.delete();
	}

	@Test
	public void faultsCarryTheAssetCodes() throws Exception {
		// 7046 for an asset id that does not exist, 107 for null criteria, 7014 for creating under
		// an asset type id that does not exist.
		assertEquals(7046, code("assetRead", sToken, 999999L));
		assertEquals(107, code("assetQuery", sToken, null));
		assertEquals(7014, code("assetCreate", sToken, "rex-bad", "1", 999999L));
	}
}
