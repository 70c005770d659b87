/*
 * Checks that the ValidateQueues and VerifyAssetTypes tools report damaged asset-type XML without
 * changing it when run without an argument, and repair it when given commit. Each test creates a
 * fresh asset type through newType, damages its stored editor or viewer XML with direct SQL, runs
 * the tool's main and reads the rows back with Rows.one. The VerifyAssetTypes tests delete only
 * the .log files that appeared while they ran.
 */
package com.renrevik.cmee.diag.assettype;

import static com.renrevik.cmee.migration.Rows.one;
import static com.renrevik.cmee.migration.Rows.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * ValidateQueues and VerifyAssetTypes repair asset types in the database with "commit" and only
 * report without it.
 */
public class AssetTypeRepairTest {

    /**
     * The type is created and committed on its own connection, so the tools and SQL run afterwards
     * can see it; the nanoTime suffix keeps names unique across tests and runs.
     */
    static long newType(String pName) throws Exception {
        DBconnection lConn = new DBconnection("AssetTypeRepairTest");
        try {
            lConn.getNativeConnection().beginTransaction();
            long lID = AssetTypeFactory.getInstance().create(lConn, pName + " " + System.nanoTime()).getID();
            lConn.getNativeConnection().commit();
            return lID;
        } finally {
            lConn.cleanup();
        }
    }

    @Test
    public void validateQueuesMendsTabIdsAndMissingQueues() throws Exception {
        long lID = newType("Queues");
        // This is the ID the Overview tab should carry, and the test checks that it comes back
        // after the repair.
        Object lOverview = one("select id from registrarqueuetypes where assettypeid=? and name='Overview'", lID);
        String lEditor = (String) one("select editorxml from assettypeeditorxmls where assettypeid=?", lID);
        // Points the Overview tab at 990401 instead of its queue type, which gives ValidateQueues
        // a tab ID to mend.
        sql("update assettypeeditorxmls set editorxml=? where assettypeid=?", lEditor.replace("id=\"" + lOverview + "\"", "id=\"990401\""), lID);
        // An accepted asset of this type with no queue rows, so ValidateQueues has queues to add.
        sql("insert into assets (id, assettypeid, name, version, activestatus, accepteddate) values (990401, ?, 'Accepted', '1', 0, {fn now()})", lID);
        // Clears the cache so the tool sees the rows changed by direct SQL.
        AssetTypeFactory.getInstance().clearCache();

        // Without an argument the tool only reports, so the broken ID stays and no queues appear.
        ValidateQueues.main(new String[0]);
        assertTrue(((String) one("select editorxml from assettypeeditorxmls where assettypeid=?", lID)).contains("id=\"990401\""));
        assertEquals(0L, ((Number) one("select count(*) from registrarqueues where assetid=990401")).longValue());

        ValidateQueues.main(new String[] {"commit"});
        String lMended = (String) one("select editorxml from assettypeeditorxmls where assettypeid=?", lID);
        assertTrue(lMended, lMended.contains("id=\"" + lOverview + "\" name=\"Overview\""));
        // With commit the tab is mended and two queue rows are added for the asset.
        assertEquals(2L, ((Number) one("select count(*) from registrarqueues where assetid=990401")).longValue());
    }

    @Test
    public void verifyAssetTypesRestoresViewerFields() throws Exception {
        long lID = newType("Viewer");
        // A new type's viewer is expected to contain this field, and the assertion that follows
        // checks it before the field is removed.
        String lField = "<single-value display-name=\"Notification Email\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>";
        String lViewer = (String) one("select viewerxml from assettypeviewerxmls where assettypeid=?", lID);
        assertTrue(lViewer.contains(lField));
        sql("update assettypeviewerxmls set viewerxml=? where assettypeid=?", lViewer.replace(lField, ""), lID);
        // Records the file names present beforehand, so the cleanup removes only logs the tool
        // wrote.
        List lLogs = Arrays.asList(new File(".").list());
        try {
            VerifyAssetTypes.main(new String[0]);
            assertFalse(((String) one("select viewerxml from assettypeviewerxmls where assettypeid=?", lID)).contains("notification-email"));
            // Here the argument is upper case, and the field must come back inside not-displayed.
            VerifyAssetTypes.main(new String[] {"COMMIT"});
            lViewer = (String) one("select viewerxml from assettypeviewerxmls where assettypeid=?", lID);
            assertTrue(lViewer, lViewer.matches("(?s).*<not-displayed>.*notification-email.*</not-displayed>.*"));
        } finally {
            for (File lFile : new File(".").listFiles())
                if (lFile.getName().endsWith(".log") && !lLogs.contains(lFile.getName()))
                    lFile.delete();
        }
    }

    @Test
    public void verifyAssetTypesRestoresAMissingAssetHeader() throws Exception {
        long lID = newType("Header");
        String lViewer = (String) one("select viewerxml from assettypeviewerxmls where assettypeid=?", lID);
        // Extracts the plugin element that maps /cmee/assets/asset; (?s) lets .* run across lines.
        String lHeader = lViewer.replaceAll("(?s).*(<plugin [^>]*xml-mapping=\"/cmee/assets/asset\"/>).*", "$1");
        sql("update assettypeviewerxmls set viewerxml=? where assettypeid=?", lViewer.replace(lHeader, ""), lID);
        List lLogs = Arrays.asList(new File(".").list());
        try {
            VerifyAssetTypes.main(new String[] {"COMMIT"});
            lViewer = (String) one("select viewerxml from assettypeviewerxmls where assettypeid=?", lID);
            assertTrue(lViewer, lViewer.matches("(?s).*<not-displayed>.*xml-mapping=\"/cmee/assets/asset\".*</not-displayed>.*"));
            // Splitting on the mapping gives two pieces only when it occurs once and not at the
            // very end, so the restore added exactly one copy.
            assertEquals(lViewer, 2, lViewer.split("xml-mapping=\"/cmee/assets/asset\"").length);
        } finally {
            for (File lFile : new File(".").listFiles())
                if (lFile.getName().endsWith(".log") && !lLogs.contains(lFile.getName()))
                    lFile.delete();
        }
    }
}
