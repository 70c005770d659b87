package com.renrevik.cmee.migration.v103;

import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

/**
 * Main class to migrate Java based migrations between versions.
 * Make the appropriate changes in here between releases.
 */
public class Migrate {

    /**
     * Prefix printed before every failure report in main and its outer catch.
     */
    static String ERROR_MSG = "Migration failed:";

    /**
     * Position of this step among the upgrade steps in productupgradestate. Only required steps
     * with a smaller runorder must be finished first, and this step's start and finish dates go to
     * the row with this runorder.
     */
    static int MY_RUNORDER = 35;
    static String MY_STEP = "java";

    /**
     * The trailing dot is needed because each entry of mMigrationClasses is appended directly.
     */
    static String mMigrationPackage = "com.renrevik.cmee.migration.v103.";
    /**
     * Run in this order. Each name must be a GenericMigration subclass with a no-argument
     * constructor. VerifyIDListStorage is listed twice so the idliststorage check runs again after
     * the migrations between them.
     */
    static String[] mMigrationClasses = new String[] {
            "VerifyIDListStorage", 
            "MigrateUDDIRegistryCustomData",
            "MigrateDeletedAssetUUIDs",
            "VerifyIDListStorage"
    };

    /**
     * Run the array of migrations specified
     * Same migration class can be run twice in case need to recheck close out stuff?
     *
     * @param args - ignored, run all migrations always
     */
    public static void main(String[] args) {

        DBconnection lConn = null;
        DBcursorEx lSelectCursor = null;
        DBcursorEx lUpdateCursor = null;

        try {
            lConn = new DBconnection(Migrate.class.getName());
            String lSQL = null;
            boolean rc = false;
            int rows = 0;
            lSelectCursor = lConn.getNewCursor();
            lUpdateCursor = lConn.getNewCursor();

            // check the product version record, then the upgrade steps that must be
            // finished before this one can run
            lSQL = "select upgradeinprogress from productversions " +
                   "where id=0 and dbversion=" + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);
            // False when no productversions row matches id 0 and the current database version,
            // meaning the SQL upgrade scripts have not created it.
            rc = lSelectCursor.selectOne(lSQL);
            if(!rc) {
                System.out.println(ERROR_MSG);
                System.out.println("Unable to perform migration - missing version record, were SQL scripts run?");
                // Exits before starteddate is written, so nothing in the database has changed.
                System.exit(1);
            }
            else {
                lSelectCursor.getBoolean("upgradeinprogress");
                // select any state records that require us to finish requiring running first
                lSQL = "select step, stepdesc from productupgradestate " +
                       "where seq=0 and dbversion=" + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION) +
                                " and required=1 and finisheddate is null and runorder < " + lSelectCursor.format(MY_RUNORDER);
                lSelectCursor.cleanup();
                lSelectCursor = lConn.getNewCursor("ProductVersion");
                rc = lSelectCursor.doSelect(lSQL);
                if(!rc) {
                    System.out.println("Unable to perform migration - missing upgrade state record, were SQL scripts run?");
                    System.exit(1);
                }
                else {
                    // The fetch loop, not rc, decides whether a prerequisite is unfinished. Every
                    // unfinished step is listed before exiting.
                    boolean lHasIncomplete = false;
                    // notify of all incomplete prereq steps
                    while(rc && lSelectCursor.fetch()) {
                        if(!lHasIncomplete) {
                            lHasIncomplete = true;
                            System.out.println("Unable to perform migration - the following prerequisite processes were not successfully run:");
                        }
                        String lStepDesc = lSelectCursor.getString("stepdesc");
                        System.out.println("  " + lStepDesc);
                    }
                    // if we have an incomplete step, exit
                    if(lHasIncomplete) {
                        System.out.println("Please run them, then run this migration again."); 
                        System.exit(1);
                    }
                    // record the start of this upgrade step
                    lSQL = "update productupgradestate set starteddate={fn now()}" +
                           " where seq=0 and runorder=" + lUpdateCursor.format(MY_RUNORDER);
                    // Exactly one row must match this runorder. Zero means the scripts did not add
                    // this step's state row.
                    rows = lUpdateCursor.doSQL(lSQL);
                    if(rows != 1) {
                        // did not update, not good
                        System.out.println("Unable to perform migration - missing upgrade state record for java migration, were SQL scripts run?");
                        System.exit(1);
                    }
                }
            }

            // Runner rolls back and returns false when a migration fails or fails verification,
            // which ends the run here like an exception, SQLException included, in the outer catch.
            for(int i=0; i < mMigrationClasses.length; i++) {
                String lMigrationClassname = mMigrationPackage + mMigrationClasses[i];	
                try {				
                    if(!Runner.runMigration(lMigrationClassname)) {
                        System.out.println(ERROR_MSG);
                        System.exit(1);
                    }
                }
                catch (ClassNotFoundException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                }
                catch (IllegalAccessException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                }
                catch (InstantiationException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                }
            }

            // clear inprogress state for the migration
            lSQL = "update productupgradestate set finisheddate={fn now()}" +
                   " where seq=0 and runorder=" + lSelectCursor.format(MY_RUNORDER);
            // Written once every migration has committed or was not needed.
            rows = lSelectCursor.doSQL(lSQL);
            lSQL = "update productversions set upgradeinprogress=0" +
                   " where id=0 and dbversion=" + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);
            rows = lSelectCursor.doSQL(lSQL);
        }
        catch(Exception e) {
            // Like the earlier failures this calls System.exit(1).
            // finisheddate and upgradeinprogress are left as they were.
            System.out.println(ERROR_MSG);
            e.printStackTrace();
            System.exit(1);
        }
        finally {
            // Cursors are cleaned up before the connection they came from.
            if(lSelectCursor != null) lSelectCursor.cleanup();
            if(lUpdateCursor != null) lUpdateCursor.cleanup();
            if(lConn != null) lConn.cleanup();
        }
    }
}
