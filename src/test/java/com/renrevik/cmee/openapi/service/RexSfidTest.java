/*
 * Drives SFID operations through SOAP and confirms each step either in the database or by reading
 * the values back. Assets come from assetCreate or from RexExtractionTest's registeredAsset
 * helper, and projects come from RexProjectTest. SFIDs and names carry System.nanoTime(), so
 * repeated runs against the same database don't collide. The candidate tests check that a
 * submitted candidate is stored, and that a resubmission raises its numseen count instead of
 * adding a row.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetSummary;
import com.renrevik.cmee.entity.sfid.SFIDCandidate;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;

import org.junit.Test;

/**
 * SFIDs of assets and SFID candidates over SOAP.
 */
public class RexSfidTest {

	@Test
	public void assetSfidsAreAddedReplacedAndRemoved() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		// Arguments are name, version and what is passed as 1L; only the new asset's ID is kept.
		long lID = call(Asset.class, "assetCreate", lToken, "rex-sfid-" + System.nanoTime(), "1", 1L).getID();
		String lSfid = "rexsfid" + System.nanoTime();
		// A null result type means the reply is ignored; the effect is checked in assethashes
		// instead.
		call(null, "sfidAddToAsset", lToken, new SFIDInfo(lSfid + "a"), lID);
		assertEquals(String.valueOf(lID), value("select assetid from assethashes where hashvalue = ?", lSfid + "a"));
		// The update gives only the "b" value, so the read below proves the earlier "a" value was
		// replaced rather than kept.
		call(null, "sfidUpdateAsset", lToken, new SFIDInfo[] { new SFIDInfo(lSfid + "b") }, lID);
		assertArrayEquals(new String[] { lSfid + "b" }, call(String[].class, "sfidReadValuesForAsset", lToken, lID));
		// After removal the read returns an empty array.
		call(null, "sfidRemoveAllFromAsset", lToken, lID);
		assertEquals(0, call(String[].class, "sfidReadValuesForAsset", lToken, lID).length);
	}

	@Test
	public void unmatchedCandidatesAreKept() throws Exception {
		SFIDCandidate lCandidate = new SFIDCandidate();
		lCandidate.setSFID("rexcandidate" + System.nanoTime());
		lCandidate.setFilepath("lib/rex.jar");
		lCandidate.setHostname("localhost");
		// One candidate is submitted, so exactly one saved candidate is expected back, and its
		// file path must be in the table.
		SFIDCandidate[] lSaved = call(SFIDCandidate[].class, "sfidCandidateSubmit", RexClient.admin(), new SFIDCandidate[] { lCandidate });
		assertEquals(1, lSaved.length);
		assertEquals("lib/rex.jar", value("select filepath from sfidcandidates where sfidvalue = ?", lCandidate.getSFID()));
	}

	@Test
	public void aCandidateSubmittedAgainIsCountedNotStoredTwice() throws Exception {
		SFIDCandidate lCandidate = new SFIDCandidate();
		lCandidate.setSFID("rexagain" + System.nanoTime());
		lCandidate.setFilepath("lib/again.jar");
		call(SFIDCandidate[].class, "sfidCandidateSubmit", RexClient.admin(), new SFIDCandidate[] { lCandidate });
		// The same SFID is submitted a second time: numseen goes to 2 while the row count stays at
		// 1.
		call(SFIDCandidate[].class, "sfidCandidateSubmit", RexClient.admin(), new SFIDCandidate[] { lCandidate });
		assertEquals("2", value("select numseen from sfidcandidates where sfidvalue = ?", lCandidate.getSFID()));
		assertEquals("1", value("select count(*) from sfidcandidates where sfidvalue = ?", lCandidate.getSFID()));
	}

	@Test
	public void extractionIsRegisteredBySfid() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		long lAsset = RexExtractionTest.registeredAsset(lToken);
		String lSfid = "rexused" + System.nanoTime();
		// The SFID is attached to the asset first, so the extraction lookup below has something to
		// match.
		call(null, "sfidAddToAsset", lToken, new SFIDInfo(lSfid), lAsset);
		long lProject = RexProjectTest.create(lToken, "rex-sfid-").getID();
		// Registering by SFID values returns the matched asset summaries and also links those
		// assets to the project, which the next two assertions check.
		AssetSummary[] lFound = call(AssetSummary[].class, "sfidRegisterExtractionBySFIDValuesResults", lToken, lProject, new String[] { lSfid });
		assertEquals(lAsset, lFound[0].getID());
		assertEquals(String.valueOf(lAsset), value("select assetid from projectsassets where projectid = ?", lProject));
		assertArrayEquals(new String[] { lSfid }, call(String[].class, "sfidReadValuesByProject", lToken, lProject));
	}
}
