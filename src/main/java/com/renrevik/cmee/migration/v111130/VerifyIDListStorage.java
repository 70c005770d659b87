/*
 * Brings the idliststorage table, which holds one id value per table name, in line with a fixed
 * list of tables. For each listed name, performMigration inserts a row with id 0 if none exists.
 * It then works out the next id as the table's max(id) plus one, with a floor of 50000, and writes
 * that value when it differs from the stored one. Migrate runs this class both before and after
 * MigrateMetadataEntryTypeValue.
 */
package com.renrevik.cmee.migration.v111130;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Adds to the idliststorage table records for all tables that do not yet have a record in this table
 */
public class VerifyIDListStorage extends GenericMigration
{
    /**
     * See <code>GenericMigration.getDisplayTitle()</code> for details.
     */
    public String getDisplayTitle()
    {
        return "Verify idliststorage Sequence Table";
    }

    /**
     * See <code>GenericMigration.isMigrationAlreadyPerformed()</code> for details.
     *
     * @throws SQLException upon fatal database error
     */
    public boolean isMigrationAlreadyPerformed(DBconnection pConn)
        throws SQLException
    {
        // always perform this step
        return false;
    }

    /**
     * See <code>GenericMigration.verifyMigration()</code> for details.
     *
     * @throws SQLException upon fatal database error
     */
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
        throws SQLException
    {
        // always true
        // Verification always passes and isMigrationAlreadyPerformed always returns false, so
        // Runner performs this step on every run and commits it when performMigration returns
        // true.
        return true;
    }

    /**
     * See <code>GenericMigration.performMigration()</code> for details.
     *
     * @throws SQLException upon fatal database error
     */
    public boolean performMigration(DBconnection pConn)
        throws SQLException
    {

        // lOk is never changed; failures surface only as an SQLException thrown by the count,
        // insert or update statements, which Runner rolls back.
        boolean lOk = true;
        // lOldCursor runs every select and lNewCursor every insert and update.
        DBcursorEx lOldCursor = pConn.getNewCursor();
        DBcursorEx lNewCursor = pConn.getNewCursor();
        String lSql = null;
        String lSql2 = null;
        boolean lRc = false;
        int lRows = 0;

        // tables that get a record in idliststorage
        String[] lTablesStringList = {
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

        // The array is copied into a list only to iterate it; FILEINFOTYPES appears twice in the
        // array, so it is processed twice.
        List lTables = new ArrayList();
        lTables.addAll(Arrays.asList(lTablesStringList));

        long lMaxID = 0;
        // Declared outside the loop and not reset per table: it changes only when the current-id
        // select returns a row.
        long lCurrentIDListStorageIDValue = 0;

        for (Iterator lTablesIter = lTables.iterator(); lTablesIter.hasNext();)
        {
            String table = (String) lTablesIter.next();
            // Reset so that a failed or empty max(id) query leaves 0, which the floor below raises
            // to 50000.
            lMaxID = 0;

            // See if a record exists for this table in idliststorage table.
            lSql = "select count(*) as c from idliststorage where tablename='" + table + "'";
            // This count query and the insert and update are outside any try block, so an
            // SQLException from them aborts the whole method.
            lRc = lOldCursor.selectOne(lSql);
            // A missing row gets id 0 first, so the later update, which matches on tablename, has
            // a row to change.
            if (lRc && lOldCursor.getInt("c") <= 0)
            {
                // insert one
                lSql2 = "insert into idliststorage (id, tablename) values (0, " + lNewCursor.format(table) + ")";
                DebugLog.getInstance().log(lSql2);
                lRows = lNewCursor.doSQL(lSql2);
                DebugLog.getInstance().log("-> " + lRows + " rows created.");
            }
            // The fixed 50000 passes the floor unchanged, so this table's stored id is set to
            // 50000 even when it was higher.
            if (table.equals("ENTSECSECURITYSETTINGS"))
            {
                // this table is not queried for its max id
                lMaxID = 50000;
            } else
            {
                // most tables
                try
                {
                    // get the Max ID in the table, +1
                    lSql = "select max(id) as id from " + table;
                    lRc = lOldCursor.selectOne(lSql);
                    if (lRc)
                    {
                        lMaxID = lOldCursor.getLong("id");
                        // Example: max(id) 73000 gives 73001; max(id) 120 gives 121, which the
                        // floor later raises to 50000.
                        lMaxID++;
                    }
                } catch (SQLException sqe)
                {
                    // A failing query only prints a message; lMaxID stays 0 and the table still
                    // gets the floor value of 50000.
                    System.out.println("Unable to get max id for table: " + table);
                }
            }

            try
            {
                // get current id in idliststorage table
                lSql = "select id from idliststorage where tablename=" + lOldCursor.format(table);
                lRc = lOldCursor.selectOne(lSql);
                if (lRc)
                {
                    lCurrentIDListStorageIDValue = lOldCursor.getLong("id");
                }
            } catch (SQLException sqe)
            {
                // On failure the previous table's value is kept for the comparison below.
                System.out.println("Unable to get current idliststorage id for table: " + table);
            }

            // Every value this loop writes is at least 50000.
            if (lMaxID < 50000)
                lMaxID = 50000;

            // Example: stored 50000 and computed 50000 skips the update; stored 0 from a fresh
            // insert and computed 73001 writes 73001. A stored value above the computed one is
            // lowered to it.
            if (lMaxID != lCurrentIDListStorageIDValue)
            {
                // Update the id list storage table
                lSql2 = "update IDLISTSTORAGE set ID=" + lMaxID + " where tablename=" + lNewCursor.format(table);
                DebugLog.getInstance().log(lSql2);
                lRows = lNewCursor.doSQL(lSql2);
                // lRows is only logged; zero updated rows is not treated as an error.
                DebugLog.getInstance().log("-> " + lRows + " rows updated.");
            }

        }   //Foreach table

        return lOk;
    }

    /**
     * Runs a migration through <code>Runner.main</code>.
     */
    public static void main(String[] args)
    {
        // Delegates to Runner.main, which exits with status 1 on any exception.
        Runner.main(new String[]{"com.renrevik.cmee.migration.v111130.VerifyIDListStorage"});

    }
}
