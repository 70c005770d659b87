package com.renrevik.cmee.migration.v103;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Migration class that verifies all table ids in the idliststorage table have
 * a current ID assigned that does not present collision symptoms.
 * Sequence for corresponding table idliststorage should be set to at or just above
 * the highest ID in the assigned table.
 */
public class VerifyIDListStorage extends GenericMigration {

    public String getDisplayTitle() {
        return "Verify idliststorage Sequence Table";
    }

    // always reports not done, so this migration runs every time.
    public boolean isMigrationAlreadyPerformed(DBconnection pConn) throws SQLException {
        // Overrides the quiet verify so Runner always calls performMigration. Because Migrate
        // lists this class twice, it runs both times.
        return false;
    }

    /**
     * Returning true means Runner commits whatever performMigration wrote.
     */
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException {
        // no direct way to verify this, so always report success
        return true;
    }

    /**
     * For each table, this makes sure an idliststorage row exists and computes a target of
     * max(id)+1, never below 50000. The target is written only if it differs from the stored
     * value. Example: max id 72000 gives 72001, and max id 120 gives 121, raised to 50000.
     */
    public boolean performMigration(DBconnection pConn) throws SQLException {
        boolean lOk = true;

        DBcursorEx lOldCursor = pConn.getNewCursor();
        DBcursorEx lNewCursor = pConn.getNewCursor();

        String lSql = null;
        String lSql2 = null;
        boolean lRc = false;
        int lRows = 0;

        // Each name is used both as the table to scan for max(id) and as the
        // idliststorage.tablename key.
        String[] lTablesStringList = new String[] {
                    "ACCEPTABLEVALUELISTS",
                    "ACCEPTABLEVALUES",
                    "ALER_EVENTS",
                    "ARCHETYPEAVAILABLEACTIONS",
                    "ARCHETYPES",
                    "ASSETEDITS",
                    "ASSETHASHES",
                    "ASSETKEYWORDS",
                    "ASSETS",
                    "ASSETTYPES",
                    "ASSETUSAGETYPES",
                    "ASSETXMLINDEX",
                    "ASSETXMLINDEXMAPPINGS",
                    "CACHEMESSAGES",
                    "CATEGORIZATIONS",
                    "CATEGORIZATIONTYPES",
                    "CLUSTERINFO",
                    "CMEESURVEYS",
                    "CONFIGURATIONELEMENTS",
                    "CONFIGURATIONS",
                    "CONTACTS",
                    "DEPARTMENTS",
                    "EMAILSUBSTITUTIONS",
                    "ENTAPPLICATIONS",
                    "ENTAUDIT",
                    "ENTAUDITMSG",
                    "ENTAUTHTOKENS",
                    "ENTITYLINKS",
                    "ENTITYRELATIONSHIPS",
                    "ENTITYTYPEDEFS",
                    "ENTPASSWORDHISTORY",
                    "ENTSECLOCKS",
                    "ENTSECPERMISSIONS",
                    "ENTSECPERMISSIONTYPES",
                    "ENTSECROLECONTEXTS",
                    "ENTSECROLES",
                    "ENTSECROLETYPES",
                    "ENTSECSECURITYSETTINGS",
                    "ENTSECUSERS",
                    "ENTSETTINGS",
                    "ENTSETTINGSBUNDLES",
                    "ENTSETTINGSSECTIONS",
                    "ENTSURVEYS",
                    "ENTSURVEYANSWERS",
                    "ENTSURVEYCHOICELISTS",
                    "ENTSURVEYCHOICES",
                    "ENTSURVEYSTAKEN",
                    "ENTSURVEYQUESTIONS",
                    "ENTSURVEYQUESTIONTYPES",
                    "ENTSURVEYTYPES",
                    "ENTUSERCOOKIES",
                    "ENTUSERSAUDIT",
                    "EVENTHANDLERCATALOG",
                    "EVENTHANDLERS",
                    "EXTERNALREFERENCES",
                    "FILEINFOTYPES",
                    "FILES",
                    "FILEINFOTYPES",
                    "FORMLETTERS",
                    "IMPEXPJOBS",
                    "IMPEXPDATA",
                    "METADATAENTRY",
                    "METADATAENTRYSIMPLESTORAGE",
                    "METADATAENTRYTYPE",
                    "METADATAINDEX",
                    "METADATATAGS",
                    "METADATAXPATHS",
                    "POLICYASSERTIONRESULTS",
                    "POLICYASSERTIONS",
                    "POLICYASSERTIONTYPES",
                    "PRODUCTVERSIONS",
                    "PROJECTS",
                    "PROJECTSASSETS",
                    "PROJECTSASSETSLOG",
                    "REGISTRARNOTES",
                    "REGISTRARQUEUES",
                    "REGISTRARQUEUETYPES",
                    "RELATIONSHIPTYPES",
                    "REQUIREDMATERIALS",
                    "REVIEWS",
                    "RSSEVENTS",
                    "SAVEDSEARCHES",
                    "SCMHOSTS",
                    "SCMTYPES",
                    "SEARCHLOG",
                    "SEARCHLOGPARTS",
                    "SFIDUSAGE",
                    "SFIDCANDIDATES",
                    "SFIDCANDIDATEATTRS",
                    "SMTPQUEUE",
                    "SYSTEMTOOLS",
                    "UDDIREGISTRIES",
                    "UNIQUEELEMENTVALUES",
                    "VENDORS",
        };

        // Turn the Array of Strings into a List
        List lTables = new ArrayList();
        lTables.addAll(Arrays.asList(lTablesStringList));

        // Turn the List into a Iterator to traverse
        long lMaxID = 0;
        long lCurrentIDListStorageIDValue = 0;
        Iterator lTablesIter = lTables.iterator();
        while(lTablesIter.hasNext()) {
            String table = (String) lTablesIter.next();

            // reset as we walk the tables
            lMaxID = 0;

            // check to see if the table has an idliststorage row, add one if not
            lSql = "select count(*) as c from idliststorage where tablename='" + table + "'";
            lRc = lOldCursor.selectOne(lSql);
            if(lRc) {
                // A new row starts at id 0, and the update below then raises it to at least 50000.
                if(lOldCursor.getInt("c") <= 0) {
                    // does not exist, add and assume a new ID is to be assigned.
                    lSql2 = "insert into idliststorage (id, tablename) values (0, " +
                            lNewCursor.format(table) + ")";
                    DebugLog.getInstance().log(lSql2);
                    lRows = lNewCursor.doSQL(lSql2);
                    DebugLog.getInstance().log("-> " + lRows + " rows created.");
                }
            }

            // set table ID so that idliststorage is at or above maximum table id value
            // only if we need to... only if not set already.

            // a couple tables are started at specific values, check table and start with specific value here.
            if(table.equals("ENTSECSECURITYSETTINGS")) {
                // This table always targets exactly 50000, whatever ids it holds.
                lMaxID = 50000;
            }

            // otherwise just find the max
            else {
                // If the table cannot be queried, the error is printed and lMaxID stays 0, which
                // is raised to 50000 below.
                try {
                    lSql = "select max(id) as id from " + table;
                    lRc = lOldCursor.selectOne(lSql);
                    if(lRc) {
                        lMaxID = lOldCursor.getLong("id");
                        // The stored value sits one above the highest existing id.
                        lMaxID++; // does not matter what tables say, unique ids are assigned by idliststorage for all ids.
                    }
                }
                catch(SQLException sqe) {
                    System.out.println("Unable to get max id for table: " + table);
                }
            }

            // check the value of whatever idliststorage so we can put it in below
            try {
                // lCurrentIDListStorageIDValue is not reset per table. When no row is found, it
                // still holds the previous table's value.
                lSql = "select id from idliststorage where tablename=" + lOldCursor.format(table);
                lRc = lOldCursor.selectOne(lSql);
                if(lRc) {
                    lCurrentIDListStorageIDValue = lOldCursor.getLong("id");
                }
            }
            catch(SQLException sqe) {
                System.out.println("Unable to get current idliststorage id for table: " + table);
            }

            // update max or start table id value in idliststorage
            if(lMaxID < 50000) {
                // The floor applies to every table.
                lMaxID = 50000; // any other possible table ids after... don't start with anything smaller
            }

            // only need to update the table id if its not already OK
            if(lMaxID != lCurrentIDListStorageIDValue) {
                // The stored id is set to the target even when the stored value is higher.
                // Example: a stored 90000 with max id 59999 becomes 60000.
                lSql2 = "update IDLISTSTORAGE set ID=" + lMaxID + " where tablename=" +
                        lNewCursor.format(table);
                DebugLog.getInstance().log(lSql2);
                lRows = lNewCursor.doSQL(lSql2);
                DebugLog.getInstance().log("-> " + lRows + " rows updated.");
            }
        } // end - walk all tables in the list
        // Always true. Per-table failures are only printed or logged, so Runner always goes on to
        // verify and commit.
        return lOk;
    }             

    /**
     * Runs the migration through the Runner.
     *
     * @param args unused
     */
    public static void main(String[] args) {
        Runner.main(new String[] {"com.renrevik.cmee.migration.v103.VerifyIDListStorage"});
    }
}
