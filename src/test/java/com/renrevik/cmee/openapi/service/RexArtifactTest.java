/*
 * Exercises the artifact SOAP operations through RexClient. The helper call invokes an operation
 * and returns its typed result, code returns the fault code an operation ends with, and value
 * reads one column from the database to check what the service wrote. Host names carry
 * System.nanoTime so each run makes fresh stores. The collection test builds the whole chain it
 * fetches: a store over a temporary folder, an artifact asset whose file points into that store,
 * and an abstract asset linked to it. It then reads the zip back from a DIME attachment.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.openapi.databeans.ArtifactStoreBean;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.ArtifactStoreCriteria;
import com.renrevik.cmee.openapi.query.RelationshipTypeCriteria;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.axis.client.Call;
import org.junit.Test;

/**
 * Artifact stores and artifact collections over SOAP.
 */
public class RexArtifactTest {

	/**
	 * Builds query criteria for artifactStoreQuery; the download base path is set only when given,
	 * so null leaves the criteria's own default.
	 */
	private static ArtifactStoreCriteria store(String pHost, String pBasePath, String pDownloadBasePath) {
		ArtifactStoreCriteria lCriteria = new ArtifactStoreCriteria();
		lCriteria.setHostCriteria(pHost);
		lCriteria.setBasepathCriteria(pBasePath);
		if (pDownloadBasePath != null)
			lCriteria.setDownloadBasepathCriteria(pDownloadBasePath);
		return lCriteria;
	}

	@Test
	public void artifactStoreIsFoundOrMade() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lHost = "rexhost" + System.nanoTime();
		// The last argument, true, lets the query create the store when none matches.
		ArtifactStoreBean[] lMade = call(ArtifactStoreBean[].class, "artifactStoreQuery", lToken, store(lHost, "/repo", null), true);
		// The scmhosts row is found by the returned store name upper-cased.
		assertEquals(lHost, value("select hostname from scmhosts where name = ?", lMade[0].getName().toUpperCase()));
		// value returns text, so the bean's numeric id is compared as a string.
		assertEquals(value("select id from scmhosts where name = ?", lMade[0].getName().toUpperCase()), String.valueOf(lMade[0].getId()));
		// With false nothing may be made, so finding the same id shows the first call stored the
		// host.
		ArtifactStoreBean[] lFound = call(ArtifactStoreBean[].class, "artifactStoreQuery", lToken, store(lHost, "/repo", null), false);
		assertEquals(value("select id from scmhosts where name = ?", lMade[0].getName().toUpperCase()), String.valueOf(lFound[0].getId()));
		// Same host, other base path: no match and no creation, so the store is matched on the
		// base path as well as the host.
		assertEquals(0, call(ArtifactStoreBean[].class, "artifactStoreQuery", lToken, store(lHost, "/other", null), false).length);
		// A new host with an empty base path is not created even with creation allowed; the fault
		// code is 13000.
		assertEquals(13000, code("artifactStoreQuery", lToken, store(lHost + "x", "", null), true));
	}

	@Test
	public void noArtifactStoreIsMadeOfATypeThatDoesNotExist() throws Exception {
		String lHost = "rexnotype" + System.nanoTime();
		ArtifactStoreCriteria lCriteria = store(lHost, "/repo", null);
		lCriteria.setTypeCriteria("No such type");
		// The unknown type gives fault 13001, and no scmhosts row is left behind for the host.
		assertEquals(13001, code("artifactStoreQuery", RexClient.admin(), lCriteria, true));
		assertNull(value("select id from scmhosts where hostname = ?", lHost));
	}

	/** The relationship type of that name, made when missing. */
	private static RelationshipType relationship(AuthTokenBean pToken, String pName) throws Exception {
		// Only an exact name match from the query is taken; otherwise the type is created under
		// that name.
		RelationshipTypeCriteria lCriteria = new RelationshipTypeCriteria();
		lCriteria.setNameCriteria(pName);
		for (RelationshipType lType : call(RelationshipType[].class, "relationshipTypeQuery", pToken, lCriteria))
			if (lType.getName().equals(pName))
				return lType;
		return call(RelationshipType.class, "relationshipTypeCreate", pToken, pName);
	}

	@Test
	public void artifactCollectionIsFetchedFromItsStore() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		File lDir = Files.createTempDirectory("rexstore").toFile();
		Files.write(new File(lDir, "a.txt").toPath(), "artifact content".getBytes("UTF-8"));
		// The download base path is the temporary folder's file URI, and base path "/" puts a.txt
		// at the store's root.
		ArtifactStoreBean lStore = call(ArtifactStoreBean[].class, "artifactStoreQuery", lToken,
			store("rexfiles" + System.nanoTime(), "/", lDir.toURI().toString()), true)[0];

		// A type name beginning with "Artifact:", unique per run.
		AssetType lType = call(AssetType.class, "assetTypeCreate", lToken, "Artifact:Rex" + System.nanoTime());
		Asset lArtifact = call(Asset.class, "assetCreate", lToken, "rex-artifact-" + System.nanoTime(), "1", lType.getID());
		FileInfo lFile = new FileInfo();
		lFile.setName("a.txt");
		lFile.setURI("rep://" + lStore.getName() + "/a.txt");
		lArtifact.setFiles(new FileInfo[] { lFile });
		call(Asset.class, "assetUpdate", lToken, lArtifact);

		// The abstract asset uses asset type 1.
		Asset lAbstract = call(Asset.class, "assetCreate", lToken, "rex-abstract-" + System.nanoTime(), "1", 1L);
		RelationshipType lDefines = relationship(lToken, "Sync-Defines");
		// Made to exist if missing; this test uses only Sync-Defines directly.
		relationship(lToken, "Artifact-References");
		// There are no primaries and the artifact is the only secondary, so saving the abstract
		// asset records it as defining the artifact.
		lDefines.setPrimaryIDs(new Long[0]);
		lDefines.setSecondaryIDs(new Long[] { lArtifact.getID() });
		lAbstract.setRelationshipTypes(new RelationshipType[] { lDefines });
		call(Asset.class, "assetUpdate", lToken, lAbstract);

		// The link makes the artifact the abstract asset's root artifact.
		assertEquals(lArtifact.getID(), call(Asset[].class, "retrieveRootArtifacts", lToken, lAbstract.getID())[0].getID());
		Call lCall = RexClient.newCall("retrieveArtifactCollectionAsDIME");
		RexClient.invoke(lCall, null, lToken, lAbstract.getID(), lArtifact.getID());
		// The collection arrives as the first attachment of the response, as a zip stream.
		InputStream lZip = ((org.apache.axis.attachments.AttachmentPart) lCall.getResponseMessage().getAttachments().next())
			.getDataHandler().getInputStream();
		ZipInputStream lEntries = new ZipInputStream(lZip);
		ZipEntry lEntry = lEntries.getNextEntry();
		assertEquals("a.txt", lEntry.getName());
		// 100 bytes leaves room for the 16-byte "artifact content"; the read's byte count bounds
		// the string.
		byte[] lContent = new byte[100];
		assertEquals("artifact content", new String(lContent, 0, lEntries.read(lContent), "UTF-8"));
	}
}
