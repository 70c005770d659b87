/*
 * Tests import and export jobs end to end against the running web application, mostly through SOAP
 * calls built by RexClient, plus one in-process decode, one asset type merge and the ImpExp
 * diagnostics page over plain HTTP. Jobs run asynchronously: exportExecute and importExecute
 * return a JobBean that finished polls with the matching status operation until it is done. The
 * round-trip test starts a peer process from this class's main, with its own database, to receive
 * the exported zip; stop destroys it after all tests. Imports are queued one at a time, so import
 * jobs made by hand must be left finished.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.AssetTypeMergeUtil;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.cmee.openapi.service.RexAPI;
import com.renrevik.cmee.openapi.service.RexClient;
import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.testsupport.WebApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.client.Call;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import/export jobs over SOAP (RexAPI in Axis) and the ImpExp diagnostics page, against the running
 * application. Tokens are made through the login context (the licence gate stays closed).
 */
public class ImpExpJobsTest {
    /**
     * The base URL of the running application, set once before the tests.
     */
    private static String sBase;
    private static AuthTokenBean sAdmin;
    /**
     * Stays null until a test calls startPeer; stop only destroys it when set.
     */
    private static Process sPeer;

    @BeforeClass
    public static void start() throws Exception {
        sBase = WebApp.baseUrl();
        sAdmin = RexClient.admin();
    }

    @AfterClass
    public static void stop() {
        if (sPeer != null)
            sPeer.destroy();
    }

    /** The peer: a second instance of the application in its own JVM, so on its own empty in-memory database. */
    public static void main(String[] pArgs) throws Exception {
        // startPeer scans the log for this line: "peer ", the base URL, a space and the admin
        // token.
        System.out.println("peer " + WebApp.baseUrl() + " " + RexClient.admin().getToken());
        // Reading standard input blocks, which keeps the peer serving until it is destroyed or its
        // input closes.
        System.in.read();
        System.exit(0);
    }

    @Test
    public void exportsAssetsAndImportsThemIntoAnotherDatabase() throws Exception {
        RexAPI lApi = new RexAPI();
        // A categorization, a relationship type and a second asset are linked to the exported
        // asset, so the export has to carry the entities it depends on.
        CategorizationType lCatType = lApi.categorizationTypeCreate(sAdmin, "ImpExpDomain", "Domain", "Domains", false, false);
        Categorization lCat = lApi.categorizationCreate(sAdmin, "ImpExpFinance", lCatType);
        RelationshipType lRelType = lApi.relationshipTypeCreate(sAdmin, "impexpUses");
        Asset lUsed = lApi.assetCreate(sAdmin, "ImpExpUsed", "1.0", 1);
        Asset lUser = lApi.assetCreate(sAdmin, "ImpExpUser", "1.0", 1);
        lUser.setDescription("exported");
        lUser.setCategorizations(new Categorization[] { lCat });
        // The relationship points from ImpExpUser to ImpExpUsed through the secondary IDs.
        lRelType.setSecondaryIDs(new Long[] { lUsed.getID() });
        lUser.setRelationshipTypes(new RelationshipType[] { lRelType });
        lApi.assetUpdate(sAdmin, lUser);

        JobBean lJob = export(sAdmin, "default", lUser.getID(), lUsed.getID());
        assertEquals("completed", lJob.getState());
        byte[] lZip = (byte[]) soap(sBase, "exportGetResultsB64", sAdmin, lJob);
        // The zip must hold the two properties files, both assets, asset type 1 and the
        // categorization and relationship types.
        assertTrue(entries(lZip).containsAll(Arrays.asList("META-INF/registry.properties", "META-INF/parameters.properties",
            "entities/asset/" + lUser.getID() + ".xml", "entities/asset/" + lUsed.getID() + ".xml", "entities/assetType/1.xml",
            "entities/categorizationType/" + lCatType.getID() + ".xml", "entities/relationshipType/" + lRelType.getID() + ".xml")));
        // The DIME and SwA operations must deliver the same bytes as the base64 one, as an
        // attachment.
        assertArrayEquals(lZip, attachment("exportGetResultsDIME", lJob));
        assertArrayEquals(lZip, attachment("exportGetResultsSwA", lJob));

        String[] lPeer = startPeer();
        AuthTokenBean lPeerAdmin = new AuthTokenBean(lPeer[1]);
        // The import runs on the peer with the peer's token and is polled there too.
        JobBean lImport = finished(lPeer[0], lPeerAdmin, "importStatus",
            soap(lPeer[0], "importExecute", lPeerAdmin, "default", new String[0], "from the first database", lZip));
        assertEquals("completed", lImport.getState());
        // The latest audit message of the import is expected to carry summary ID 1109.
        assertEquals(1109, ((AuditMsgBean) soap(lPeer[0], "importGetLatestAuditMsg", lPeerAdmin, lImport)).getSummaryID());
        assertTrue(((byte[]) soap(lPeer[0], "importGetAuditB64", lPeerAdmin, lImport, "plaintext")).length > 0);

        Asset lFound = query(lPeer[0], lPeerAdmin, "ImpExpUser");
        assertEquals("1.0", lFound.getVersion());
        assertEquals("exported", lFound.getDescription());
        assertEquals("ImpExpFinance", lFound.getCategorizations()[0].getName());
        assertEquals("impexpUses", lFound.getRelationshipTypes()[0].getName());
        // IDs are assigned anew on the peer, so the relationship's target is compared with the
        // peer's own ID of ImpExpUsed.
        assertEquals(Long.valueOf(query(lPeer[0], lPeerAdmin, "ImpExpUsed").getID()), lFound.getRelationshipTypes()[0].getSecondaryIDs()[0]);
    }

    @Test
    public void anAcceptableValueListKeepsItsIDWhenDecoded() throws Exception {
        ByteArrayOutputStream lZip = new ByteArrayOutputStream();
        ZipOutputStream lOut = new ZipOutputStream(lZip);
        lOut.putNextEntry(new ZipEntry("META-INF/registry.properties"));
        // The registry properties carry the current database version, as decode expects.
        lOut.write(("registry.database.version=" + ProductVersionConstants.CURRENT_DATABASE_VERSION).getBytes(StandardCharsets.ISO_8859_1));
        lOut.putNextEntry(new ZipEntry("entities/acceptableValueList/7.xml"));
        // The list has ID 7 and one value with ID 8; the test checks that ID 7 survives decoding.
        lOut.write(new AcceptableValueList(7, "Colours", new AcceptableValue[] { new AcceptableValue(8, 7, "red", true) })
            .toXML(null).getBytes(StandardCharsets.UTF_8));
        lOut.close();
        DBconnection lConn = new DBconnection("ImpExpJobsTest");
        // A real import job for user 1 is needed by decode; the finally block finishes it.
        JobBean lJob = JobFactory.getInstance().create(1, "decode", JobBean.TYPE_IMPORT);
        try {
            MapOfEntities lMap = new XMLTranslator().decode(lConn, new ByteArrayInputStream(lZip.toByteArray()), lJob, null, null);
            AcceptableValueList lList = (AcceptableValueList) lMap.getEntities(MapOfEntities.ENTITY_NAME_ACCEPTABLEVALUELIST).get(0);
            assertEquals(7, lList.getID());
            assertEquals("red", lList.getAcceptableValues()[0].getValue());
        } finally {
            // a pending import would hold the serialized import queue
            lJob.setState("completed");
            lJob.save();
            lConn.cleanup();
        }
    }

    @Test
    public void exportOfAnAssetThatCannotBeReadFails() throws Exception {
        // No asset has this ID, so the export job ends failed rather than throwing.
        assertEquals("failed", export(sAdmin, "default", 987654321L).getState());
    }

    @Test
    public void exportSkipsAQualifierWithoutAnEqualsSign() throws Exception {
        // The qualifier "verbose" has no equals sign and is skipped, and the export still
        // completes.
        Object lJob = soap(sBase, "exportExecute", sAdmin, "default", new String[] { "verbose" }, "bare qualifier", "default", query(1));
        assertEquals("completed", finished(sBase, sAdmin, "exportStatus", lJob).getState());
    }

    @Test
    public void importIgnoresADuplicateWhenTheSaverParametersSaySo() throws Exception {
        long lID = new RexAPI().assetCreate(sAdmin, "ImpExpIgnored", "1.0", 1).getID();
        byte[] lZip = (byte[]) soap(sBase, "exportGetResultsB64", sAdmin, export(sAdmin, "default", lID));
        // These saver parameters match duplicates by name and version and ignore them, so the
        // import of an asset that already exists adds nothing.
        String[] lSaver = { "saver.asset.class=" + AssetSaver.class.getName(), "saver.asset.props.duplicate.matching=NameVersion",
            "saver.asset.props.duplicate.handling=Ignore" };
        JobBean lImport = finished(sBase, sAdmin, "importStatus", soap(sBase, "importExecute", sAdmin, "default", lSaver, "ignore", lZip));
        assertEquals("completed", lImport.getState());
        // Exactly one asset with the name must remain, and it must be the original.
        assertEquals(lID, query(sBase, sAdmin, "ImpExpIgnored").getID());
    }

    /** A merge that fails part way (a plugin without an xml mapping in a new group) keeps the existing viewer. */
    @Test
    public void aMergeThatFailsKeepsTheExistingViewer() throws Exception {
        String lEditor = "<cmee><tabs><tab id=\"1\" name=\"Overview\"><single-value display-name=\"Name\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/></tab></tabs></cmee>";
        String lViewer = "<cmee><groups><group name=\"Overview\"><single-value display-name=\"Name\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/></group></groups></cmee>";
        AssetType lExisting = new AssetType();
        lExisting.setArcheTypeIDs(new long[] { 100 });
        lExisting.setEditorXML(lEditor);
        lExisting.setViewerXML(lViewer);
        AssetType lNew = new AssetType();
        lNew.setArcheTypeIDs(new long[] { 100 });
        lNew.setEditorXML(lEditor);
        // The new viewer adds a group holding a plugin with no xml-mapping, which is what makes
        // the merge fail part way.
        lNew.setViewerXML(lViewer.replace("</groups>", "<group name=\"Details\"><plugin classname=\"x.Notes\" display-name=\"Notes\"/>"
            + "<single-value display-name=\"Owner\" xml-mapping=\"/cmee/assets/asset/custom-data/owner\"/></group></groups>"));
        try {
            new AssetTypeMergeUtil().merge(lNew, lExisting);
            // fail throws an AssertionError, which the catch for Exception doesn't take, so a
            // merge that goes through still fails the test.
            fail("the merge went through: " + lExisting.getViewerXML());
        } catch (Exception e) {
            // The existing type's viewer must be exactly as before the merge.
            assertEquals(lViewer, lExisting.getViewerXML());
        }
    }

    @Test
    public void killedImportEndsCancelled() throws Exception {
        // a running import holds the serialized import queue, so the new one waits as pending
        JobBean lRunning = JobFactory.getInstance().create(1, "impexp queue holder", JobBean.TYPE_IMPORT);
        lRunning.setState("running");
        lRunning.save();
        try {
            // The one-byte payload is never read, since the job stays pending behind the holder.
            JobBean lJob = (JobBean) soap(sBase, "importExecute", sAdmin, "default", new String[0], "to kill", new byte[] { 1 });
            assertEquals("pending", ((JobBean) soap(sBase, "importStatus", sAdmin, lJob)).getState());
            // Killing a pending job is expected to leave it cancelled.
            soap(sBase, "importKill", sAdmin, lJob);
            assertEquals("cancelled", ((JobBean) soap(sBase, "importStatus", sAdmin, lJob)).getState());
        } finally {
            // Marking the holder finished frees the queue for other import tests.
            lRunning.setState("failed");
            lRunning.save();
        }
    }

    @Test
    public void listsCleansUpAndRefusesOtherUsersTheAdminFormats() throws Exception {
        JobBean lJob = export(sAdmin, "default", new RexAPI().assetCreate(sAdmin, "ImpExpListed", "1.0", 1).getID());
        // The export job shows up among export jobs only, not among import jobs.
        assertTrue(ids((Object[]) soap(sBase, "exportListJobs", sAdmin)).contains(lJob.getID()));
        assertFalse(ids((Object[]) soap(sBase, "importListJobs", sAdmin)).contains(lJob.getID()));
        soap(sBase, "exportCleanup", sAdmin, lJob);
        // After cleanup the job is gone, and its status is refused with 10107.
        assertEquals(10107, fault("exportStatus", sAdmin, lJob));
        // The admin passes the permission check without a fault.
        soap(sBase, "exportCheckPermission", sAdmin);

        AuthTokenBean lUser = plainUser();
        // A plain user is refused both import permission and a default export with 10000.
        assertEquals(10000, fault("importCheckPermission", lUser));
        assertEquals(10000, fault("exportExecute", lUser, "default", new String[0], "d", "default", query(1)));
        // The same user may run a lightweight export, which is recorded with the lightweight
        // export job type.
        assertEquals(JobBean.TYPE_LIGHTWEIGHT_EXPORT, export(lUser, "lightweight", 1).getType());
    }

    @Test
    public void lightweightImportNeedsTheBundleFieldsAndASubmittingUserAndRenamesClashes() throws Exception {
        long lID = new RexAPI().assetCreate(sAdmin, "ImpExpLight", "1.0", 1).getID();
        byte[] lZip = (byte[]) soap(sBase, "exportGetResultsB64", sAdmin, export(sAdmin, "lightweight", lID));
        String[] lFields = { "saver.asset.props.additions=" + lID, "saver.asset.props.cmf.import.information.source=test",
            "saver.asset.props.cmf.import.information.tooling-name=junit" };
        // With only the additions field among the qualifiers, the import ends failed.
        assertEquals("failed", lightweightImport(sAdmin, Arrays.copyOf(lFields, 1), lZip).getState());
        // With all fields but a plain user, the job's error message names code 7027.
        assertEquals("[7027] ERROR: The user cannot submit this asset.", lightweightImport(plainUser(), lFields, lZip).getErrorMsg().trim());
        JobBean lJob = lightweightImport(sAdmin, lFields, lZip);
        assertEquals("completed", lJob.getState());
        // The regex keeps the ALERID that follows submittedID for this asset. If the text doesn't
        // match, replaceAll returns it whole and the parse below throws.
        String lNewID = lJob.getResultStatus().replaceAll(".*submittedID=\"" + lID + "\" ALERID=\"(\\d+)\".*", "$1");
        // the name and version are taken, so the new asset is renamed
        assertEquals("ImpExpLight-2", new RexAPI().assetRead(sAdmin, Long.parseLong(lNewID)).getName());
    }

    @Test
    public void diagnosticsPageListsServesAndCleansJobs() throws Exception {
        JobBean lJob = export(sAdmin, "default", 1);
        // The admin token is passed in the query string of the page.
        String lPage = sBase + "/diag/ImpExp?framework.authtoken=" + sAdmin.getToken();
        assertTrue(new String(get(lPage, null), "UTF-8").contains("<td>" + lJob.getID() + "</td>"));
        // The payload action must serve the same zip as the SOAP export, with a zip content type.
        assertArrayEquals((byte[]) soap(sBase, "exportGetResultsB64", sAdmin, lJob), get(lPage + "&action=payload&id=" + lJob.getID(), "application/zip"));
        assertTrue(new String(get(lPage + "&action=audit&id=" + lJob.getID(), "text/plain"), "UTF-8").contains("\n"));
        // After the cleanup action the job's row is no longer listed.
        assertFalse(new String(get(lPage + "&action=cleanup&id=" + lJob.getID(), null), "UTF-8").contains("<td>" + lJob.getID() + "</td>"));
        // get still requires status 200, so the refusal must appear in the page body.
        assertTrue(new String(get(sBase + "/diag/ImpExp?framework.authtoken=" + plainUser().getToken(), null), "UTF-8").contains("Permission denied"));
    }

    // ---- helpers ----

    private static AuthTokenBean plainUser() throws Exception {
        try {
            // The user may exist from an earlier test, so a failed create is ignored and the login
            // below is what matters.
            new RexAPI().userCreate(sAdmin, "impexpplain", "Plain", "User", "plain@localhost", "plain", false, true, true);
        } catch (Exception e) {
            // made by an earlier test
        }
        return RexClient.login("impexpplain", "plain");
    }

    private static Object soap(String pBase, String pOperation, Object... pArgs) throws Exception {
        // The result comes back as a plain Object, and callers cast it.
        return RexClient.invoke(RexClient.newCall(pBase, pOperation), Object.class, pArgs);
    }

    /** The error code of the OpenAPIException the call fails with (the fault's detail). */
    private static int fault(String pOperation, Object... pArgs) throws Exception {
        // Unlike soap it takes no base URL; RexClient.code chooses the server.
        return RexClient.code(pOperation, pArgs);
    }

    private static byte[] attachment(String pOperation, JobBean pJob) throws Exception {
        Call lCall = RexClient.newCall(pOperation);
        RexClient.invoke(lCall, null, sAdmin, pJob);
        // The first attachment of the response message is read fully as the result.
        return read(((AttachmentPart) lCall.getResponseMessage().getAttachments().next()).getDataHandler().getInputStream());
    }

    /**
     * For example, query(1, 2) gives <entitytypes><entitytype type="asset"><entities><entity
     * id="1"/><entity id="2"/></entities></entitytype></entitytypes>.
     */
    private static String query(long... pIDs) {
        StringBuilder lQuery = new StringBuilder("<entitytypes><entitytype type=\"asset\"><entities>");
        for (long lID : pIDs)
            lQuery.append("<entity id=\"").append(lID).append("\"/>");
        return lQuery.append("</entities></entitytype></entitytypes>").toString();
    }

    private static JobBean export(AuthTokenBean pToken, String pFormat, long... pIDs) throws Exception {
        // Arguments after the format are no qualifiers, a description, "default" and the asset
        // selection built by query.
        return finished(sBase, pToken, "exportStatus", soap(sBase, "exportExecute", pToken, pFormat, new String[0], "impexp test", "default", query(pIDs)));
    }

    private static JobBean lightweightImport(AuthTokenBean pToken, String[] pQualifiers, byte[] pZip) throws Exception {
        return finished(sBase, pToken, "importStatus", soap(sBase, "importExecute", pToken, "lightweight", pQualifiers, "lightweight test", pZip));
    }

    private static JobBean finished(String pBase, AuthTokenBean pToken, String pStatus, Object pJob) throws Exception {
        JobBean lJob = (JobBean) pJob;
        // At most 120 polls 250 ms apart, about 30 seconds. The last bean is returned even if it
        // is unfinished, so callers' state assertions catch a timeout.
        for (int i = 0; i < 120 && lJob._isNotFinished(); i++) {
            Thread.sleep(250);
            lJob = (JobBean) soap(pBase, pStatus, pToken, lJob);
        }
        return lJob;
    }

    private static Asset query(String pBase, AuthTokenBean pToken, String pName) throws Exception {
        AssetCriteria lCriteria = new AssetCriteria();
        lCriteria.setNameCriteria(pName);
        Object[] lFound = (Object[]) soap(pBase, "assetQuery", pToken, lCriteria);
        // Exactly one asset must match the name, otherwise the test fails here.
        assertEquals(1, lFound.length);
        return (Asset) lFound[0];
    }

    private static Set<Long> ids(Object[] pJobs) {
        Set<Long> lIDs = new HashSet<>();
        for (Object lJob : pJobs)
            lIDs.add(((JobBean) lJob).getID());
        return lIDs;
    }

    private static Set<String> entries(byte[] pZip) throws Exception {
        Set<String> lNames = new HashSet<>();
        ZipInputStream lIn = new ZipInputStream(new ByteArrayInputStream(pZip));
        for (ZipEntry lEntry; (lEntry = lIn.getNextEntry()) != null; )
            lNames.add(lEntry.getName());
        return lNames;
    }

    private static byte[] get(String pURL, String pContentType) throws Exception {
        HttpURLConnection lConn = (HttpURLConnection) new URL(pURL).openConnection();
        // A non-200 reply fails before the body is read. The content type is checked by prefix
        // because it may carry a charset.
        assertEquals(200, lConn.getResponseCode());
        if (pContentType != null)
            assertTrue(lConn.getContentType().startsWith(pContentType));
        return read(lConn.getInputStream());
    }

    private static byte[] read(InputStream pIn) throws Exception {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        byte[] lBuf = new byte[8192];
        // Reads until end of stream, then closes it, so the caller doesn't need to.
        for (int n; (n = pIn.read(lBuf)) != -1; )
            lOut.write(lBuf, 0, n);
        pIn.close();
        return lOut.toByteArray();
    }

    /** Starts the peer (see main) and returns its base URL and admin token. */
    private static String[] startPeer() throws Exception {
        File lLog = File.createTempFile("impexp-peer", ".log");
        lLog.deleteOnExit();
        // The peer runs this class's main with the same Java and classpath; its output and errors
        // both go to the log.
        sPeer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            ImpExpJobsTest.class.getName()).redirectErrorStream(true).redirectOutput(lLog).start();
        // Up to 240 tries 250 ms apart, about 60 seconds, stopping early if the peer exits. The
        // whole log is read again on each try.
        for (int i = 0; i < 240 && sPeer.isAlive(); i++, Thread.sleep(250))
            for (String lLine : Files.readAllLines(lLog.toPath(), StandardCharsets.ISO_8859_1))
                if (lLine.startsWith("peer "))
                    return lLine.substring(5).split(" ");
        // The log's contents go into the exception, so a failed start shows why.
        throw new IllegalStateException("the peer did not start:\n" + new String(Files.readAllBytes(lLog.toPath()), StandardCharsets.ISO_8859_1));
    }
}
