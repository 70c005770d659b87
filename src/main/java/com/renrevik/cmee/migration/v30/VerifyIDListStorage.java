/*
 * Brings idliststorage, which keeps one id value per table name, into line with the data in a
 * fixed list of tables. For each listed table, performMigration seeds a row with id 0 if none
 * exists and computes a target of the table's largest id plus one, never below 50000. It then
 * updates the stored row when the target differs from it. Reads go through one cursor and writes
 * through another, both from the caller's connection, so the changes commit or roll back with the
 * runner's transaction. isMigrationAlreadyPerformed always returns false, so that check never
 * skips a run.
 */
package com.renrevik.cmee.migration.v30;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VerifyIDListStorage extends GenericMigration
{
    /**
     * Returns a descriptive title for this migration.
     * 
     * @return The title for this migration.
     */
    public String getDisplayTitle()
    {
        return "Verify idliststorage Sequence Table";
    }
    
    public boolean isMigrationAlreadyPerformed(DBconnection pConn) throws SQLException
    {
        return false;
    }

    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException
    {
        return true;
    }

    /**
     * Always returns true; a failed max(id) or current-value query is printed to stdout, and the
     * loop carries on with the remaining steps and tables.
     */
    public boolean performMigration(DBconnection pConn) throws SQLException
    {
        boolean lOk = true;
        // lOldCursor runs every select and lNewCursor every insert and update.
        DBcursorEx lOldCursor = pConn.getNewCursor();
        DBcursorEx lNewCursor = pConn.getNewCursor();
        String lSql = null;
        String lSql2 = null;
        boolean lRc = false;
        int lRows = 0;
        
        String[] lTablesStringList =
            {"ACCEPTABLEVALUELISTS"
            ,"ACCEPTABLEVALUES"
            ,"ALER_EVENTS"
            ,"ARCHETYPEAVAILABLEACTIONS"
            ,"ARCHETYPES"
            ,"ASSETEDITS"
            ,"ASSETHASHES"
            ,"ASSETKEYWORDS"
            ,"ASSETS"
            ,"ASSETTYPES"
            ,"ASSETUSAGETYPES"
            ,"ASSETXMLINDEX"
            ,"ASSETXMLINDEXMAPPINGS"
            ,"CACHEMESSAGES"
            ,"CATEGORIZATIONS"
            ,"CATEGORIZATIONTYPES"
            ,"CLUSTERINFO"
            ,"CMEESURVEYS"
            ,"CONFIGURATIONELEMENTS"
            ,"CONFIGURATIONS"
            ,"CONTACTS"
            ,"DEPARTMENTS"
            ,"EMAILSUBSTITUTIONS"
            ,"ENTAPPLICATIONS"
            ,"ENTAUDIT"
            ,"ENTAUDITMSG"
            ,"ENTAUTHTOKENS"
            ,"ENTITYLINKS"
            ,"ENTITYRELATIONSHIPS"
            ,"ENTITYTYPEDEFS"
            ,"ENTPASSWORDHISTORY"
            ,"ENTSECLOCKS"
            ,"ENTSECPERMISSIONS"
            ,"ENTSECPERMISSIONTYPES"
            ,"ENTSECROLECONTEXTS"
            ,"ENTSECROLES"
            ,"ENTSECROLETYPES"
            ,"ENTSECSECURITYSETTINGS"
            ,"ENTSECUSERS"
            ,"ENTSETTINGS"
            ,"ENTSETTINGSBUNDLES"
            ,"ENTSETTINGSSECTIONS"
            ,"ENTSURVEYS"
            ,"ENTSURVEYANSWERS"
            ,"ENTSURVEYCHOICELISTS"
            ,"ENTSURVEYCHOICES"
            ,"ENTSURVEYSTAKEN"
            ,"ENTSURVEYQUESTIONS"
            ,"ENTSURVEYQUESTIONTYPES"
            ,"ENTSURVEYTYPES"
            ,"ENTUSERCOOKIES"
            ,"ENTUSERSAUDIT"
            ,"EVENTHANDLERCATALOG"
            ,"EVENTHANDLERS"
            ,"EXTERNALREFERENCES"
            ,"FILEINFOTYPES"
            ,"FILES"
            ,"FILEINFOTYPES"
            ,"FORMLETTERS"
            ,"IMPEXPJOBS"
            ,"IMPEXPDATA"
            ,"METADATAENTRY"
            ,"METADATAENTRYSIMPLESTORAGE"
            ,"METADATAENTRYTYPE"
            ,"METADATAINDEX"
            ,"METADATATAGS"
            ,"METADATAXPATHS"
            ,"POLICYASSERTIONRESULTS"
            ,"POLICYASSERTIONS"
            ,"POLICYASSERTIONTYPES"
            ,"PRODUCTVERSIONS"
            ,"PROJECTS"
            ,"PROJECTSASSETS"
            ,"PROJECTSASSETSLOG"
            ,"REGISTRARNOTES"
            ,"REGISTRARQUEUES"
            ,"REGISTRARQUEUETYPES"
            ,"RELATIONSHIPTYPES"
            ,"REQUIREDMATERIALS"
            ,"REVIEWS"
            ,"RSSEVENTS"
            ,"SAVEDSEARCHES"
            ,"SCMHOSTS"
            ,"SCMTYPES"
            ,"SEARCHLOG"
            ,"SEARCHLOGPARTS"
            ,"SFIDUSAGE"
            ,"SFIDCANDIDATES"
            ,"SFIDCANDIDATEATTRS"
            ,"SMTPQUEUE"
            ,"SYSTEMTOOLS"
            ,"UDDIREGISTRIES"
            ,"UNIQUEELEMENTVALUES"
            ,"VENDORS"
            };
        
        List lTables = new ArrayList();
        lTables.addAll(Arrays.asList(lTablesStringList));
        
        long lMaxID = 0;
        long lCurrentIDListStorageIDValue = 0;
        
        for (Iterator lTablesIter = lTables.iterator(); lTablesIter.hasNext(); )
        {
            String table = (String)lTablesIter.next();
            
            // Reset for each table so a failed max(id) query leaves 0, which the floor below
            // raises to 50000.
            lMaxID = 0;
            
            lSql = "select count(*) as c from idliststorage" +
                    " where tablename='" + table + "'";
            lRc = lOldCursor.selectOne(lSql);
            
            // A missing row is seeded with id 0 so the update further down has a row to change;
            // because the target is always at least 50000, the seed is replaced in the same pass.
            if (lRc && lOldCursor.getInt("c") <= 0)
            {
                lSql2 = "insert into idliststorage (id, tablename) values (0, " + lNewCursor.format(table) + ")";
                DebugLog.getInstance().log(lSql2);
                lRows = lNewCursor.doSQL(lSql2);
                DebugLog.getInstance().log("-> " + lRows + " rows created.");
            }
            
            // This table skips the max(id) query and is pinned at 50000.
            if (table.equals("ENTSECSECURITYSETTINGS"))
            {
                lMaxID = 50000;
            }
            else
            {
                // Any SQLException here, such as a table absent from the schema, is caught so the
                // remaining tables are still processed.
                try
                {
                    lSql = "select max(id) as id from " + table;
                    lRc = lOldCursor.selectOne(lSql);
                    
                    if (lRc)
                    {
                        lMaxID = lOldCursor.getLong("id");
                        // Example: a largest id of 73000 gives 73001, while a largest id of 1200
                        // gives 1201, which the floor below then raises to 50000.
                        lMaxID += 1;
                    }
                }
                catch (SQLException sqe)
                {
                    System.out.println("Unable to get max id for table: " + table);
                }
            }
            
            try
            {
                lSql = "select id from idliststorage where tablename=" + lOldCursor.format(table);
                lRc = lOldCursor.selectOne(lSql);
                
                if (lRc)
                {
                    lCurrentIDListStorageIDValue = lOldCursor.getLong("id");
                }
            }
            catch (SQLException sqe)
            {
                System.out.println("Unable to get current idliststorage id for table: " + table);
            }
                    
            // Because of this floor, this method never writes a stored value below 50000.
            if (lMaxID < 50000)
            {
                lMaxID = 50000;
            }

            // When the stored value already matches the target, no update is issued.
            if (lMaxID != lCurrentIDListStorageIDValue)
            {
                // The update can also lower a stored value that sits above the target. For
                // example, a stored 90000 on a table whose largest id is 60000 becomes 60001.
                lSql2 = "update IDLISTSTORAGE set ID=" + lMaxID + " where tablename=" + lNewCursor.format(table);
                DebugLog.getInstance().log(lSql2);
                lRows = lNewCursor.doSQL(lSql2);
                DebugLog.getInstance().log("-> " + lRows + " rows updated.");
            }
        }
        
        return lOk;
    }
    
    

    public static void main(String[] args)
    {
        // Delegates to Runner.main, so any failure prints a stack trace and exits with status 1.
        Runner.main(new String[] { "com.renrevik.cmee.migration.v30.VerifyIDListStorage" });
    }
}
