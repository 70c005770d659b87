package com.renrevik.cmee.migration.v111130;

import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

/**
 * Runs the Java migrations of this release and records the step in the upgrade state tables.
 */
public class Migrate
{

    // Error lMessage header
    static String ERROR_MSG = "Migration failed:";
    // run order of this step in productupgradestate
    static int MY_RUNORDER = 35;
    static String MY_STEP = "java";

    // A static list of the migration classes to perform, in a runnable order
    static String mMigrationPackage = "com.renrevik.cmee.migration.v111130.";
    /**
     * Order matters: each name is appended to mMigrationPackage and loaded by Runner in this
     * sequence. VerifyIDListStorage appears twice, so it runs both before and after
     * MigrateMetadataEntryTypeValue.
     */
    static String[] mMigrationClasses = {
        "VerifyIDListStorage",
        "MigrateMetadataEntryTypeValue",
        "VerifyIDListStorage"
    };

    /**
     * Main method containing all migrations for this release.
     *
     * @param args Command line arguments
     */
    public static void main(String[] args)
    {
        // Local vars
        DBconnection lConn = null;
        DBcursorEx lSelectCursor = null;
        DBcursorEx lUpdateCursor = null;

        try
        {
            lConn = new DBconnection(Migrate.class.getName());
            String lSQL = null;
            boolean rc = false; //return code
            int rows = 0; //row count

            // Cursors used
            lSelectCursor = lConn.getNewCursor();
            lUpdateCursor = lConn.getNewCursor();

            // Select the product version from the database table
            lSQL = "select upgradeinprogress from productversions where id=0 and dbversion="
                    + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);
            // A false result is treated as a missing version record and stops the run with status
            // 1.
            rc = lSelectCursor.selectOne(lSQL);

            if (!rc)
            {
                // missing version record
                System.out.println(ERROR_MSG);
                System.out.println("Unable to perform migration - missing version record, were SQL scripts run?");
                // System.exit does not run the finally block below, so cursors and the connection
                // are not cleaned up by this method on any of these exits.
                System.exit(1);

            } else
            {
                lSelectCursor.getBoolean("upgradeinprogress");

                // Get uncompleted required upgrade steps only (up to the the current step)
                lSQL = "select step, stepdesc "
                        + "from productupgradestate "
                        + "where seq=0 and dbversion=" + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION)
                        + " and required=1"
                        + " and finisheddate is null"
                        + " and runorder < " + lSelectCursor.format(MY_RUNORDER);

                // Any required step for this database version with a run order below MY_RUNORDER
                // that has no finish date is an unfinished prerequisite.
                lSelectCursor.cleanup();
                lSelectCursor = lConn.getNewCursor("ProductVersion");
                rc = lSelectCursor.doSelect(lSQL);

                if (!rc)
                {
                    // missing upgrade state record
                    System.out.println("Unable to perform migration - missing upgrade state record, were SQL scripts run?");
                    System.exit(1);

                }

                boolean lHasIncomplete = false;
                // Every fetched row is an unfinished prerequisite. All of them are listed before
                // exiting so the user sees the whole set at once.
                while (rc && lSelectCursor.fetch())
                {
                    if (!lHasIncomplete)
                    {
                        lHasIncomplete = true;
                        System.out.println("Unable to perform migration - the following prerequisite processes were not successfully run:");
                    }
                    String lStepDesc = lSelectCursor.getString("stepdesc");
                    System.out.println("  " + lStepDesc);
                }
                if (lHasIncomplete)
                {
                    System.out.println("Please run them, then run this migration again.");
                    System.exit(1);
                }

                // Mark this step as started
                lSQL = "update productupgradestate set starteddate={fn now()} "
                        + "where seq=0 and runorder=" + lUpdateCursor.format(MY_RUNORDER);
                // The step is marked started before any migration runs. This needs exactly one row
                // with seq 0 and run order 35, otherwise the run stops. If a later migration
                // fails, starteddate stays set and finisheddate stays null.
                rows = lUpdateCursor.doSQL(lSQL);

                if (rows != 1)
                {
                    // missing upgrade state record
                    System.out.println("Unable to perform migration - missing upgrade state record for java migration, were SQL scripts run?");
                    System.exit(1);
                }
            }


            // INSTANTIATE CLASSES AND RUN MIGRATION
            String lMigrationClassname;
            for (int i = 0; i < mMigrationClasses.length; i++)
            {
                lMigrationClassname = mMigrationPackage + mMigrationClasses[i];

                // Create an instance and run the migration
                try
                {
                    // Each migration commits or rolls back its own transaction. A rollback and
                    // reflection errors stop the run with status 1, other exceptions reach the outer catch.
                    if (!Runner.runMigration(lMigrationClassname))
                    {
                        System.out.println(ERROR_MSG);
                        System.exit(1);
                    }
                } catch (ClassNotFoundException e)
                {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                } catch (IllegalAccessException e)
                {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                } catch (InstantiationException e)
                {
                    System.out.println(ERROR_MSG);
                    System.out.println("Error instantiating class: " + lMigrationClassname);
                    e.printStackTrace();
                    System.exit(1);
                }
            }

            // Update step finished
            lSQL = "update productupgradestate set finisheddate={fn now()} "
                    + "where seq=0 and runorder=" + lSelectCursor.format(MY_RUNORDER);
            // Reached only when every migration committed or was not needed. The affected
            // row count is not checked.
            rows = lSelectCursor.doSQL(lSQL);

            // finish the state machine for upgrades
            lSQL = "update productversions set upgradeinprogress=0 "
                    + "where id=0 and dbversion="
                    + lSelectCursor.format(ProductVersionConstants.CURRENT_DATABASE_VERSION);
            // Ends the upgrade state for the current database version row only.
            rows = lSelectCursor.doSQL(lSQL);

        } catch (Exception e)
        {
            // This path exits with status 1, and it leaves
            // finisheddate and upgradeinprogress untouched.
            System.out.println(ERROR_MSG);
            e.printStackTrace();
            System.exit(1);

        } finally
        {
            if (lSelectCursor != null)
            {
                lSelectCursor.cleanup();
            }
            if (lUpdateCursor != null)
            {
                lUpdateCursor.cleanup();
            }
            if (lConn != null)
            {
                lConn.cleanup();
            }
        }
    }
}
