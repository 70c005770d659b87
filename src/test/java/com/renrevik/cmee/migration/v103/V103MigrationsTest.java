package com.renrevik.cmee.migration.v103;

import static com.renrevik.cmee.migration.Rows.one;
import static com.renrevik.cmee.migration.Rows.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.migration.Rows;
import com.renrevik.db.DBconnection;

import org.junit.Test;

/**
 * The 10.3 migrations: Migrate runs its list through Runner, and the UDDI custom data migration
 * through its main.
 */
public class V103MigrationsTest {

    @Test
    public void migrateMarksDeletedAssetUuidsAndRecordsTheStep() throws Exception {
        sql("insert into assets (id, assettypeid, name, version, activestatus, uuid) values (990201, 1, 'Deleted', '1', 30, 'u990201')");
        Rows.upgradePending();
        Migrate.main(new String[0]);
        assertEquals("u990201DELETED-1", one("select uuid from assets where id=990201"));
        assertTrue(Rows.upgradeDone());
    }

    /** A migration whose work never verifies, so Runner rolls it back. */
    public static class Unverified extends GenericMigration {
        public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) {
            return false;
        }

        public boolean performMigration(DBconnection pConn) {
            return true;
        }

        public String getDisplayTitle() {
            return "Unverified";
        }
    }

    @Test
    public void migrateExitsAndLeavesTheStepUnfinishedWhenAMigrationIsRolledBack() throws Exception {
        String[] lClasses = Migrate.mMigrationClasses;
        Migrate.mMigrationClasses = new String[] {"V103MigrationsTest$Unverified"};
        Rows.upgradePending();
        try {
            assertEquals(1, Rows.exitStatus(() -> {
                Migrate.main(new String[0]);
                return null;
            }));
        } finally {
            Migrate.mMigrationClasses = lClasses;
        }
        assertFalse(Rows.upgradeDone());
    }

    /** An asset with the custom data and one old registry-url index row per id given. */
    private static long uddiAsset(String pCustomData, long... pIndexIDs) throws Exception {
        long lID;
        DBconnection lConn = new DBconnection("V103MigrationsTest");
        try {
            lConn.getNativeConnection().beginTransaction();
            lID = AssetFactory.getInstance().assetCreate(lConn, 1, "UDDI service " + pIndexIDs[0], "1.0", 1).getID();
            lConn.getNativeConnection().commit();
        } finally {
            lConn.cleanup();
        }
        sql("delete from assetxml where assetid=?", lID);
        sql("insert into assetxml (assetid, xml) values (?, ?)", lID, pCustomData);
        AssetFactory.getInstance().removeFromCache(null, new Long(lID)); // the row changed behind the factory
        if (one("select id from assetxmlindexmappings where fieldname='/custom-data/uddi/registry-url'") == null)
            sql("insert into assetxmlindexmappings (id, fieldname) values (990202, '/custom-data/uddi/registry-url')");
        for (long lIndexID : pIndexIDs)
            sql("insert into assetxmlindex (id, assetid, assettypeid, fieldid, stringvalue) select ?, ?, 1, id, 'http://uddi.test/r'"
                + " from assetxmlindexmappings where fieldname='/custom-data/uddi/registry-url'", lIndexID, lID);
        return lID;
    }

    @Test
    public void uddiRegistryMovesToTheRegistryList() throws Exception {
        long lID = uddiAsset("<custom-data><uddi><registry-url>http://uddi.test/r</registry-url>"
            + "<service-key>k990202</service-key></uddi>\r\n</custom-data>", 990202);
        MigrateUDDIRegistryCustomData.main(new String[0]);
        DBconnection lConn = new DBconnection("V103MigrationsTest");
        try {
            Asset lAsset = AssetFactory.getInstance().get(lConn, lID);
            assertEquals("http://uddi.test/r", lAsset.getCustomDataString("/custom-data/uddi/uddiRegistry/registry-url"));
            assertEquals("k990202", lAsset.getCustomDataString("/custom-data/uddi/uddiRegistry/service-key"));
            assertNull(lAsset.getCustomDataString("/custom-data/uddi/registry-url"));
        } finally {
            lConn.cleanup();
        }
    }

    @Test
    public void uddiMigrationKeepsTheRestOfTheCustomDataAndTheKeyOfAnAssetIndexedTwice() throws Exception {
        long lID = uddiAsset("<custom-data><uddi><registry-url>http://uddi.test/r</registry-url>"
            + "<service-key>k990203</service-key></uddi><other>kept</other></custom-data>", 990203, 990204);
        MigrateUDDIRegistryCustomData.main(new String[0]);
        DBconnection lConn = new DBconnection("V103MigrationsTest");
        try {
            Asset lAsset = AssetFactory.getInstance().get(lConn, lID);
            assertEquals("kept", lAsset.getCustomDataString("/custom-data/other"));
            assertEquals("k990203", lAsset.getCustomDataString("/custom-data/uddi/uddiRegistry/service-key"));
        } finally {
            lConn.cleanup();
        }
    }
}
