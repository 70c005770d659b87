/*
 * Drives the extraction operations of RexAPI through RexClient and checks each effect both in the
 * SOAP results and directly in database rows read with value. Each test logs in as admin, makes a
 * fresh project with RexProjectTest.create and registered assets with registeredAsset, then
 * extracts those assets into the project. Names end in System.nanoTime(), so rows left by earlier
 * runs do not match. The report checks fetch report.jsp over plain HTTP and reduce the HTML to
 * text before matching.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionDownload;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectAsset;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.IExtractionBean;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.decision.ExtractionDeploymentDecision;
import com.renrevik.testsupport.WebApp;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Extractions of assets into projects over SOAP: create, read, accept, reject.
 */
public class RexExtractionTest {

	/** A registered asset. */
	public static long registeredAsset(AuthTokenBean pToken) throws Exception {
		// Only the ID of the returned Asset is kept; the arguments after the name are passed as
		// they stand.
		long lAsset = call(Asset.class, "assetCreate", pToken, "rex-extracted-" + System.nanoTime(), "1", 1L).getID();
		// The loop sends the three steps in this fixed order on the same asset, each with a null
		// result type, so call discards what comes back.
		for (String lStep : new String[] { "assetSubmit", "assetAccept", "assetRegister" })
			call(null, lStep, pToken, lAsset);
		return lAsset;
	}

	@Test
	public void assetIsExtractedAcceptedAndRejected() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Project lProject = RexProjectTest.create(lToken, "rex-extract-");
		long lAsset = registeredAsset(lToken);
		// With one asset in the array, the test expects exactly one ExtractionDownload back.
		assertEquals(1, call(ExtractionDownload[].class, "extractionCreate", lToken, lProject.getID(), new long[] { lAsset }).length);
		// The extraction is stored as a projectsassets row keyed by project and asset, and its
		// status is read straight from that row.
		assertEquals("IN PROCESS", value("select status from projectsassets where projectid = ? and assetid = ?", lProject.getID(), lAsset));

		// The later reads are checked against this extraction's ID; the project holds only this
		// one extraction, so element [0] of each array read must be it.
		Extraction lExtraction = call(Extraction.class, "extractionReadByProjectAndAsset", lToken, lProject.getID(), lAsset);
		assertEquals(lExtraction.getID(), call(Extraction[].class, "extractionReadProjectExtractions", lToken, lProject.getID(), true)[0].getID());
		assertEquals(lExtraction.getID(), call(Extraction.class, "extractionRead", lToken, lExtraction.getID()).getID());
		// Both sides come from the same bean class, so the server's state list must equal a
		// freshly constructed bean's.
		assertArrayEquals(new IExtractionBean().getStates(), call(IExtractionBean.class, "extractionReadExtractionStates", lToken).getStates());
		assertEquals(lExtraction.getID(), call(Extraction[].class, "projectReadExtractions", lToken, lProject)[0].getID());
		assertArrayEquals(new String[] { String.valueOf(lAsset) }, call(String[].class, "projectReadExtractionAssetIDs", lToken, lProject));
		// The ProjectAsset read back carries the asset's own ID, not the extraction's.
		assertEquals(lAsset, call(ProjectAsset[].class, "projectReadAssets", lToken, lProject)[0].getID());

		// The projectsassets row whose id is the extraction ID gets an accepteddate here, and
		// extractionStillEvaluating clears it again.
		call(Extraction.class, "extractionTentativelyAccept", lToken, lExtraction);
		assertNotNull(value("select accepteddate from projectsassets where id = ?", lExtraction.getID()));
		call(Extraction.class, "extractionStillEvaluating", lToken, lExtraction);
		assertNull(value("select accepteddate from projectsassets where id = ?", lExtraction.getID()));

		Categorization lReason = call(Categorization[].class, "extractionReadRejectionReasons", lToken)[0];
		// With an empty comment extractionReject must fail with code 3002; the same call with a
		// non-empty comment then goes through.
		assertEquals(3002, code("extractionReject", lToken, lExtraction, lReason, ""));
		call(Extraction.class, "extractionReject", lToken, lExtraction, lReason, "not for us");
		assertEquals("REJECTED", value("select status from projectsassets where id = ?", lExtraction.getID()));
		// The reason is stored by its ID, compared as a string because value reads every column
		// with getString.
		assertEquals(String.valueOf(lReason.getID()), value("select rejectionreason from projectsassets where id = ?", lExtraction.getID()));
	}

	/**
	 * Today's extractions appear in the usage reports, stamped by the database, with the user's name;
	 * once the project is closed with them deployed, in the deployment reports too.
	 */
	@Test
	public void extractionsAreReportedWithTheirUser() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Project lProject = RexProjectTest.create(lToken, "rex-report-");
		long[] lAssets = { registeredAsset(lToken), registeredAsset(lToken) };
		call(ExtractionDownload[].class, "extractionCreate", lToken, lProject.getID(), lAssets);
		// Each asset name must be followed by " (1) Component|"; the row must also hold project
		// name, admin and status as adjacent cells.
		String lText = reportListing("AssetExtractions", lAssets, " (1) Component|");
		assertTrue(lText, lText.contains("|" + lProject.getName() + "|admin|IN PROCESS|"));
		reportListing("ReuseByAsset", lAssets, " (1)|Component|0|1|");

		// The extraction IDs come from projectsassets by project and asset, because the
		// ExtractionDownload results of extractionCreate are not kept.
		ExtractionDeploymentDecision[] lDecisions = new ExtractionDeploymentDecision[lAssets.length];
		for (int i = 0; i < lAssets.length; i++) {
			lDecisions[i] = new ExtractionDeploymentDecision();
			lDecisions[i].setExtractionID(Long.parseLong(value("select id from projectsassets where projectid = ? and assetid = ?", lProject.getID(), lAssets[i])));
			lDecisions[i].setStatus(Extraction.STATUS_DEPLOYED);
		}
		ProjectEntities lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		lEntities.setDeploymentIDs(lDecisions);
		// Closing, settling hidden assets and the deployment decisions all go to the server in one
		// projectUpdate.
		lProject.setClosed(true);
		lProject.setSettleHiddenAssets(true);
		call(Project.class, "projectUpdate", lToken, lProject, lEntities);
		// No assets are passed, so only the presence of "admin|" somewhere in the page is checked.
		assertTrue(reportListing("ReuseByDeveloper", new long[0], "").contains("admin|"));
		reportListing("AssetDeployments", lAssets, " 1|");
	}

	/** A report page as text (cells end in "|", rows in new lines), checked to name each asset followed by pAfterName. */
	private static String reportListing(String pName, long[] pAssets, String pAfterName) throws Exception {
		InputStream lIn = new URL(WebApp.baseUrl() + "/reports/report.jsp?report=" + pName).openStream();
		// The "\\A" delimiter makes Scanner return the whole stream as one token; then
		// "<tr><td>a</td><td>b</td></tr>" becomes "a|b|" plus a new line once the remaining tags
		// are stripped. An empty page makes next() throw.
		String lText = new Scanner(lIn, "UTF-8").useDelimiter("\\A").next().replace("</td>", "|").replace("</tr>", "\n").replaceAll("<[^>]*>", "");
		lIn.close();
		for (long lAsset : pAssets)
			assertTrue(lText, lText.contains(value("select name from assets where id = ?", lAsset) + pAfterName));
		return lText;
	}

	@Test
	public void extractionNeedsAProjectMember() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Project lProject = RexProjectTest.create(lToken, "rex-closed-");
		String lName = "rexoutsider" + System.nanoTime();
		call(com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean.class, "userCreate", lToken, lName, "Rex", "Outsider",
			lName + "@localhost", "secret", false, true, true);
		// Arguments are evaluated left to right, so the outsider logs in first and the asset is
		// then registered with the admin token; only extractionCreate runs as the outsider.
		assertEquals(3008, code("extractionCreate", RexClient.login(lName, "secret"), lProject.getID(), new long[] { registeredAsset(lToken) }));
	}
}
