/*
 * Drives each 3.0 migration class on rows inserted so that they need it, then reads the result
 * back with Rows.one. Most tests call a migration's own main; one passes a class name to
 * Runner.main instead, and one runs the whole Migrate sequence and checks that the upgrade step is
 * recorded. Test rows use ids from 990101 to 990104, while the reindex test draws its ids from the
 * id list.
 */
package com.renrevik.cmee.migration.v30;

import static com.renrevik.cmee.migration.Rows.one;
import static com.renrevik.cmee.migration.Rows.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.migration.Rows;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * The 3.0 migrations, each run through its main (Runner), on rows prepared to need them.
 */
public class V30MigrationsTest {

    @Test
    public void migrateRecordsTheJavaStepDone() throws Exception {
        Rows.upgradePending();
        Migrate.main(new String[0]);
        assertTrue(Rows.upgradeDone());
    }

    @Test
    public void runnerGivesAssetsWithoutUuidOne() throws Exception {
        // The uuid '#' is what the migration has to replace; the test only requires the result to
        // have a UUID's shape.
        sql("insert into assets (id, assettypeid, name, version, activestatus, uuid) values (990101, 1, 'No uuid', '1', 0, '#')");
        Runner.main(new String[] {GenerateAssetUUIDs.class.getName()});
        String lUuid = (String) one("select uuid from assets where id=990101");
        // 36 is the length of a UUID in its standard text form: 32 hex digits and 4 hyphens.
        assertEquals(36, lUuid.length());
    }

    @Test
    public void assetTypesAndMetadataEntriesGetUuids() throws Exception {
        sql("insert into assettypes (id, name, activestatus) values (990102, 'No uuid', 0)");
        sql("insert into metadataentry (id, name, entrytypeid) values (990102, 'No uuid', 1)");
        // Both migrations run in one test because the two rows share the id 990102; in entityuuid
        // they are told apart only by entitytypeid.
        GenerateAssetTypeUUIDs.main(new String[0]);
        GenerateMetadataEntryUUIDs.main(new String[0]);
        assertNotNull(one("select uuid from entityuuid where entitytypeid=600 and entityid=990102 and namespace is null"));
        assertNotNull(one("select uuid from entityuuid where entitytypeid=500 and entityid=990102 and namespace is null"));
    }

    @Test
    public void dateElementsGetTheirDateValue() throws Exception {
        // The editor XML maps a single-value date to a custom-data path; the index mapping's
        // fieldname below is the tail of that path after /cmee/assets/asset.
        sql("insert into assettypeeditorxmls (assettypeid, editorxml) values (990103, ?)", "<cmee><tabs><tab id=\"1\" name=\"T\">"
            + "<single-value-date display-name=\"Released\" xml-mapping=\"/cmee/assets/asset/custom-data/released990103\"/></tab></tabs></cmee>");
        sql("insert into assetxmlindexmappings (id, fieldname) values (990103, '/custom-data/released990103')");
        // Two rows of the same type and field, with different dates, so each row must get its own
        // value rather than one shared one.
        sql("insert into assetxmlindex (id, assetid, assettypeid, fieldid, stringvalue) values (990103, 1, 990103, 990103, '30 Jan 2007 12:00:00 PM GMT')");
        sql("insert into assetxmlindex (id, assetid, assettypeid, fieldid, stringvalue) values (990104, 2, 990103, 990103, '31 Jan 2007 12:00:00 PM GMT')");
        MigrateDateElements.main(new String[0]);
        // Compared as epoch milliseconds, so the Timestamp's time zone plays no part; the expected
        // value is the same string parsed by Formatter.parseInternalDate.
        assertEquals(Formatter.parseInternalDate("30 Jan 2007 12:00:00 PM GMT").getTime(),
            ((Timestamp) one("select datevalue from assetxmlindex where id=990103")).getTime());
        assertEquals(Formatter.parseInternalDate("31 Jan 2007 12:00:00 PM GMT").getTime(),
            ((Timestamp) one("select datevalue from assetxmlindex where id=990104")).getTime());
    }

    @Test
    public void reindexRestoresTheMetadataIndex() throws Exception {
        // ids from the id list, so later entries of other tests cannot collide with this one
        DBconnection lConn = new DBconnection("V30MigrationsTest");
        long lType = lConn.getNextID("METADATAENTRYTYPE"), lEntry = lConn.getNextID("METADATAENTRY");
        // The connection is only needed for the two ids and is released before the inserts.
        lConn.cleanup();
        // The type names the XMLIndexer with a configuration resource on the test classpath; the
        // strval expected below is the text of the document's title element.
        sql("insert into metadataentrytype (id, name, contenttype, escaping, indexed, isvalidated, indexingclass, indexingclassargs)"
            + " values (?, 'reindex.test', 'text/xml', 'none', 1, 0, 'com.renrevik.enterprise.metadata.indexing.XMLIndexer',"
            + " '/com/renrevik/cmee/migration/v30/reindex-test.xml')", lType);
        sql("insert into metadataentry (id, name, entrytypeid, entityid, entitytypedefid) values (?, 'Reindexed', ?, 1, 600)", lEntry, lType);
        sql("insert into metadataentrystorage (entryid, binarydata) values (?, ?)", lEntry, "<doc><title>Reindexed title</title></doc>".getBytes("UTF-8"));
        ReIndexCMFMigration.main(new String[0]);
        assertEquals("Reindexed title", one("select strval from metadataindex where entryid=?", lEntry));
    }

    @Test
    public void settingSectionsOfSettingsPropertiesAreRestored() throws Exception {
        sql("delete from entsettingssections where classname='com.renrevik.ext.wsaa.impexp.settings.WsaaSection'");
        SettingSectionMigration.main(new String[0]);
        assertNotNull(one("select id from entsettingssections where classname='com.renrevik.ext.wsaa.impexp.settings.WsaaSection'"));
    }

    @Test
    public void idListStorageIsRaisedToTheFloor() throws Exception {
        // 7 is far below the floor the migration must restore.
        sql("update idliststorage set id=7 where tablename='VENDORS'");
        VerifyIDListStorage.main(new String[0]);
        // Any id at or above 50000 passes, so a counter already past the floor is accepted.
        assertTrue(((Number) one("select id from idliststorage where tablename='VENDORS'")).longValue() >= 50000);
    }
}
