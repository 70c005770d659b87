package com.renrevik.cmee.migration.v111130;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

/**
 * The Runner used to perform individual migrations contained in the migration package.
 */
public class Runner
{
    /**
     * Loads the class by name with Class.newInstance, so it needs an accessible no-argument
     * constructor. A class that is not a GenericMigration fails the cast with ClassCastException.
     * Returns false when the migration failed or failed verification and was rolled back.
     */
    protected static boolean runMigration(String pMigrationClassname)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, Exception
    {
        // Local vars
        DBconnection lConn = null;
        GenericMigration lMigration = null;
        boolean lRolledBack = false;

        // Create an instance and run the migration

        lMigration = (GenericMigration) Class.forName(pMigrationClassname).newInstance();
        try
        {
            boolean lPerformRet = false;
            boolean lVerifyRet = false;
            lConn = new DBconnection("Migration: " + pMigrationClassname);
            // All checks, the migration and its verification share this one transaction. It is
            // committed only when both performMigration and verifyMigration return true.
            lConn.getNativeConnection().beginTransaction();

            System.out.println("Migration: " + lMigration.getDisplayTitle());
            // Order of checks: necessity first, then "already performed" (verification with
            // reporting off), then the migration itself.
            if (!lMigration.isMigrationNecessary(lConn))
            {
                System.out.println("Migration does not need to take place.");
            } else if (lMigration.isMigrationAlreadyPerformed(lConn))
            {
                System.out.println("Migration has already taken place, exiting.");
            } else
            {
                lPerformRet = lMigration.performMigration(lConn);
                if (lPerformRet)
                {
                    System.out.println("Migration performed.");
                    // Verification runs with problem reporting on, inside the uncommitted
                    // transaction, so it sees the migration's own writes.
                    lVerifyRet = lMigration.verifyMigration(lConn);
                    if (lVerifyRet)
                    {
                        System.out.println("Migration verified.");
                        lConn.getNativeConnection().commit();
                        System.out.println("Migration committed.");
                    } else
                    {
                        System.out.println("Migration verification failed.");
                        lConn.getNativeConnection().rollback();
                        lRolledBack = true;
                        System.out.println("Migration rolled back.");
                    }
                } else
                {
                    System.out.println("Migration failed.");
                    lConn.getNativeConnection().rollback();
                    lRolledBack = true;
                    System.out.println("Migration rolled back.");
                }
            }
        } catch (SQLException pSqe)
        {
            // An SQLException is reported, rolled back and rethrown, so a caller such as Migrate
            // stops with status 1. Other exception types reach the caller after the finally block.
            System.out.println("Migration error occurred:");
            pSqe.printStackTrace();
            try
            {
                // lConn is still null if the DBconnection constructor threw.
                if (lConn != null)
                {
                    lConn.getNativeConnection().rollback();
                    System.out.println("Migration rolled back.");

                }
            } catch (SQLException pSqe2)
            {
                // rollback failure is ignored
            }
            throw pSqe;
        } finally
        {
            if (lConn != null)
            {
                lConn.cleanup();
            }
        }

        // some space
        System.out.println("");
        return !lRolledBack;
    }

    /*
    * Methodical main for debugging.
    */
    public static void main(String[] args)
    {

        // Local vars
        String lMigrationClassname;
        lMigrationClassname = args.length > 0 ? args[0] : "com.renrevik.cmee.migration.v111130.MigrateMetadataEntryTypeValue";

        // Create an instance and run the migration
        try
        {
            runMigration(lMigrationClassname);
        } catch (ClassNotFoundException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        } catch (IllegalAccessException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        } catch (InstantiationException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        } catch (Exception e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
