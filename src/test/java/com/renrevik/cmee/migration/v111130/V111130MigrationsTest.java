/*
 * Tests the 11.1.1.3.0 Migrate entry point against the shared database through the Rows helpers.
 * Each test marks the upgrade step pending with Rows.upgradePending, calls Migrate.main, then
 * checks Rows.upgradeDone. The first test seeds entry 50000 with old markup and then restores
 * whatever row was there before. The second swaps the static Migrate.mMigrationClasses list for
 * one migration that fails verification, and puts the list back in a finally block so later tests
 * see the normal list.
 */
package com.renrevik.cmee.migration.v111130;

import static com.renrevik.cmee.migration.Rows.one;
import static com.renrevik.cmee.migration.Rows.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.migration.Rows;
import com.renrevik.db.DBconnection;

import org.junit.Test;

/**
 * Migrate of 11.1.1.3.0 runs its own package's migrations to the end: the harvester properties
 * viewer of metadata entry 50000 loses its old markup.
 */
public class V111130MigrationsTest {

    @Test
    public void migrateReplacesTheOldViewerAndRecordsTheStep() throws Exception {
        // Kept so the finally block can put back the entry's real content; null means there was no
        // row, and then none is recreated.
        Object lKept = one("select binarydata from metadataentrystorage where entryid=50000");
        sql("delete from metadataentrystorage where entryid=50000");
        sql("insert into metadataentrystorage (entryid, binarydata) values (50000, ?)",
            "<viewer><table><tr><td align=\"right\">x</td></tr></table></viewer>".getBytes("UTF-8"));
        Rows.upgradePending();
        try {
            Migrate.main(new String[0]);
            String lViewer = (String) one("select binarydata from metadataentrystorage where entryid=50000");
            // The "<td " prefix matters: valign="right" contains align="right" as a substring, so
            // only the full tag tells the rewritten cell from the old one.
            assertTrue(lViewer, lViewer.contains("<td valign=\"right\">") && !lViewer.contains("<td align=\"right\">"));
            assertTrue(Rows.upgradeDone());
        } finally {
            sql("delete from metadataentrystorage where entryid=50000");
            if (lKept != null)
                sql("insert into metadataentrystorage (entryid, binarydata) values (50000, ?)", ((String) lKept).getBytes("UTF-8"));
        }
    }

    /** A migration whose work never verifies, so Runner rolls it back. */
    public static class Unverified extends GenericMigration {
        public boolean verifyMigration(DBconnection pConn, boolean pReportProblems) {
            // Failing verification after perform has reported success is the path that makes the
            // run roll the step back.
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
        // A class name relative to this package, with $ for the nested class.
        Migrate.mMigrationClasses = new String[] {"V111130MigrationsTest$Unverified"};
        Rows.upgradePending();
        try {
            // The run is expected to end with exit status 1 rather than return normally.
            assertEquals(1, Rows.exitStatus(() -> {
                Migrate.main(new String[0]);
                return null;
            }));
        } finally {
            Migrate.mMigrationClasses = lClasses;
        }
        // Checked after the class list has been restored.
        assertFalse(Rows.upgradeDone());
    }
}
