package com.renrevik.cmee.migration.v103;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

/**
 * Class used to run a migration.
 * The migration class should be one that extends GenericMigration and is
 * able to run properly.
 */
public class Runner {

    /**
     * Runs the migration, or reports why it should not run
     *
     * @param pMigrationClassname the classname of the migration we want to run
     * @return false when the migration failed or failed verification and was rolled back
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.InstantiationException
     * @throws Exception
     */
    protected static boolean runMigration(String pMigrationClassname)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, Exception {
        DBconnection lConn = null;
        GenericMigration lMigration = null;
        boolean lRolledBack = false;

        // Loaded and instantiated before any connection opens, so a bad class name throws straight
        // to the caller with nothing to clean up. A class that is not a GenericMigration throws
        // ClassCastException.
        lMigration = (GenericMigration) Class.forName(pMigrationClassname).newInstance();

        // begin a transaction for all the work we do
        try {
            boolean lPerformRet = false;
            boolean lVerifyRet = false;

            lConn = new DBconnection("Migration: " + pMigrationClassname);
            // One transaction per migration. The checks, performMigration and verifyMigration all
            // use this connection, and only a verified result is committed.
            lConn.getNativeConnection().beginTransaction();

            System.out.println("Migration: " + lMigration.getDisplayTitle());

            // check to see if this migration is not needed, quick way to just exit it..
            if(!lMigration.isMigrationNecessary(lConn)) {
                System.out.println("Migration does not need to take place.");                
            }
            // check to see if this migration is completed, slight verify takes place...
            else if (lMigration.isMigrationAlreadyPerformed(lConn)) {
                System.out.println("Migration has already taken place, exiting.");
            }
            // make sure we need to run this migration
            else {
                // hey now, it looks like we can actually run this one...
                lPerformRet = lMigration.performMigration(lConn);

                // if we successfully performed the migration, lets verify
                if(lPerformRet) {
                    System.out.println("Migration performed.");
                    // Verification sees the uncommitted changes because it runs on the same
                    // connection.
                    lVerifyRet = lMigration.verifyMigration(lConn);
                    if(lVerifyRet) {
                        // migration performed and verified OK, now commit.
                        System.out.println("Migration verified.");
                        lConn.getNativeConnection().commit();
                        System.out.println("Migration committed.");
                    }
                    else {
                        // migration mismatch, kill it...
                        System.out.println("Migration verification failed.");
                        lConn.getNativeConnection().rollback();
                        lRolledBack = true;
                        System.out.println("Migration rolled back.");
                    }
                }
                // failed the migration, leave untouched
                else {
                    System.out.println("Migration failed.");
                    lConn.getNativeConnection().rollback();
                    lRolledBack = true;
                    System.out.println("Migration rolled back.");
                }
            }
        }
        catch(SQLException pSqe) {
            // Only SQLException is caught here. Any other exception from a migration passes to the
            // caller without an explicit rollback, after cleanup in finally.
            System.out.println("Migration error occurred:");
            pSqe.printStackTrace();
            // A failed rollback is ignored so the original error stays the one reported.
            try {
                if(lConn!=null) {
                    lConn.getNativeConnection().rollback();
                    System.out.println("Migration rolled back.");
                }
            }
            catch(SQLException pSqe2) {
            }
            throw pSqe;
        }
        finally {
            if(lConn != null) {
                lConn.cleanup();
            }
        }
        System.out.println("");
        return !lRolledBack;
    }

    /**
     * Runs the migration class named by the first argument, MigrateDeletedAssetUUIDs without one.
     *
     * @param args the migration class name
     */
    public static void main(String[] args) {
        String lMigrationClassname = args.length > 0 ? args[0] : "com.renrevik.cmee.migration.v103.MigrateDeletedAssetUUIDs";
        try {
            runMigration(lMigrationClassname);
        }
        catch (ClassNotFoundException e) {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (IllegalAccessException e) {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (InstantiationException e) {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (Exception e) {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
