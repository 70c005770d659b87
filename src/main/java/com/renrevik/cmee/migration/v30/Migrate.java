/*
 * Command-line driver for the java step of the database upgrade. It first requires the
 * productversions row for the current database version. It refuses to run while any required
 * productupgradestate step with a lower runorder is unfinished, then stamps its own step's start
 * date. Next it runs each class listed in mMigrationClasses through Runner.runMigration, in array
 * order. Finally it stamps the finish date and sets upgradeinprogress to 0. Every failure path it
 * detects exits the JVM with status 1.
 */
package com.renrevik.cmee.migration.v30;

import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

public class Migrate {
    static String ERROR_MSG = "Migration failed:";
    /**
     * This step's position in productupgradestate: prerequisites are rows with a smaller runorder,
     * and the start and finish updates target the row with exactly this runorder.
     */
    static int MY_RUNORDER = 35;
    static String MY_STEP = "java";
    
    /**
     * Ends with a dot, so appending a simple class name yields a fully qualified name, e.g.
     * "com.renrevik.cmee.migration.v30.GenerateAssetUUIDs".
     */
    static String mMigrationPackage = "com.renrevik.cmee.migration.v30.";
    /**
     * Simple class names, run in array order and joined to mMigrationPackage.
     */
    static String[] mMigrationClasses = new String[] {};

    public static void main(String[] args) {
        DBconnection lConn = null;
        DBcursorEx lSelectCursor = null;
        DBcursorEx lUpdateCursor = null;
        
        try {
            lConn = new DBconnection(Migrate.class.getName());
            
            String lSQL = null;
            boolean rc = false;
            int rows = 0;

            //check to make sure they are at the required state
            lSelectCursor = lConn.getNewCursor();
            lUpdateCursor = lConn.getNewCursor();
            // Only the id=0 row for CURRENT_DATABASE_VERSION counts; if it is missing, the program
            // stops with status 1.
            lSQL = "select upgradeinprogress from productversions where id=0 and dbversion=" +
                   lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);  
            rc = lSelectCursor.selectOne(lSQL);
            if (!rc) {
                System.out.println(ERROR_MSG);
                System.out.println("Unable to perform migration - missing version record, were SQL scripts run?");
                System.exit(1);
            } else {
                lSelectCursor.getBoolean("upgradeinprogress");
                
                // Lists required, unfinished seq=0 steps for this version that are ordered before
                // MY_RUNORDER.
                lSQL = "select step, stepdesc from productupgradestate where seq=0 and dbversion=" +
                       lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION) +
                       " and required=1 and finisheddate is null and runorder < "+lSelectCursor.format(MY_RUNORDER);
                // The first cursor is cleaned up and replaced before the second select runs.
                lSelectCursor.cleanup();
                lSelectCursor = null;
                lSelectCursor = lConn.getNewCursor("ProductVersion");
                rc = lSelectCursor.doSelect(lSQL);
                // A false doSelect is treated as a missing upgrade state record.
                if (!rc) {
                    System.out.println("Unable to perform migration - missing upgrade state record, were SQL scripts run?");
                    System.exit(1);
                }
                boolean lHasIncomplete = false;
                // Every unfinished prerequisite is printed by description before exiting, so the
                // user sees the full list at once.
                while (rc && lSelectCursor.fetch()) {
                    if (!lHasIncomplete) {
                        lHasIncomplete = true;
                        System.out.println("Unable to perform migration - the following prerequisite processes were not successfully run:");
                    }
                    String lStepDesc = lSelectCursor.getString("stepdesc");
                    System.out.println("  "+lStepDesc);
                }
                if (lHasIncomplete) {
                    System.out.println("Please run them, then run this migration again.");
                    System.exit(1);
                }

                // The start date is set before any migration class runs.
                lSQL = "update productupgradestate set starteddate={fn now()} where seq=0 and runorder="+
                        lUpdateCursor.format(MY_RUNORDER);
                rows = lUpdateCursor.doSQL(lSQL);
                // Exactly one row must match: zero means there is no state row for this step, and
                // more means several rows share this runorder.
                if (rows != 1) {
                    System.out.println("Unable to perform migration - missing upgrade state record for java migration, were SQL scripts run?");
                    System.exit(1);
                }
            }

            String lMigrationClassname = null;
            // A class that cannot be found, accessed or instantiated stops the remaining classes,
            // with status 1.
            for (int i=0; i<mMigrationClasses.length; i++) {
                lMigrationClassname = mMigrationPackage+mMigrationClasses[i];
                try {
                    Runner.runMigration(lMigrationClassname);
                } catch (ClassNotFoundException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: "+lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                } catch (IllegalAccessException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: "+lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                } catch (InstantiationException e) {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: "+lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                }
            }

            // Reached only if no earlier check or migration ended the JVM; the select cursor is
            // reused here to run updates.
            lSQL = "update productupgradestate set finisheddate={fn now()} where seq=0 and runorder="+
                    lSelectCursor.format(MY_RUNORDER);
            rows = lSelectCursor.doSQL(lSQL);

            // Clearing upgradeinprogress comes after the finish date, as the last database change.
            lSQL = "update productversions set upgradeinprogress=0 where id=0 and dbversion=" +
                   lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);  
            rows = lSelectCursor.doSQL(lSQL);
        } catch (Exception e) {
            System.out.println(ERROR_MSG);
            e.printStackTrace();
            System.exit(1);
        } finally {
            // Cursors are released before the connection they were taken from.
            if (lSelectCursor != null) {
                lSelectCursor.cleanup();
            }
            if (lUpdateCursor != null) {
                lUpdateCursor.cleanup();
            }
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }
}
