/*
 * Loads a migration class named on the command line, runs it in one database transaction, and
 * commits only when performMigration and then verifyMigration both return true, rolling back when
 * either returns false. An SQLException inside the transaction is rolled back and rethrown, and an
 * opened connection is cleaned up on every exit path. main turns any failure into a printed stack
 * trace and exit status 1.
 */
package com.renrevik.cmee.migration.v30;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

public class Runner
{
    
    /**
     * An SQLException gets an explicit rollback below, while any other exception goes straight to
     * the finally block and on to the caller.
     */
    protected static void runMigration(String pMigrationClassname) throws ClassNotFoundException, IllegalAccessException, InstantiationException, Exception
    {
        DBconnection lConn = null;
        GenericMigration lMigration = null;
        
        // Instantiated before the try block, so a bad class name, a missing public no-arg
        // constructor or a class that is not a GenericMigration fails before any connection exists
        // and needs no cleanup.
        lMigration = (GenericMigration)Class.forName(pMigrationClassname).newInstance();
        
        try
        
        {
            boolean lPerformRet = false;
            boolean lVerifyRet = false;
            
            lConn = new DBconnection("Migration: " + pMigrationClassname, "db");
            // Perform and verify share this one transaction, so a rollback undoes everything
            // performMigration wrote.
            lConn.getNativeConnection().beginTransaction();
            
            System.out.println("Migration: " + lMigration.getDisplayTitle());
            
            // In both skip branches the transaction is neither committed nor rolled back
            // explicitly, and is left to cleanup.
            if (!lMigration.isMigrationNecessary(lConn))
            {
                System.out.println("Migration does not need to take place.");
            }
            else if (lMigration.isMigrationAlreadyPerformed(lConn))
            {
                System.out.println("Migration has already taken place, exiting.");
            }
            else
            {
                lPerformRet = lMigration.performMigration(lConn);
                
                if (lPerformRet)
                {
                    System.out.println("Migration performed.");
                    // Verification runs only after a successful perform, against the same
                    // uncommitted changes.
                    lVerifyRet = lMigration.verifyMigration(lConn);
                    
                    if (lVerifyRet)
                    {
                        System.out.println("Migration verified.");
                        lConn.getNativeConnection().commit();
                        System.out.println("Migration committed.");
                    }
                    else
                    {
                        System.out.println("Migration verification failed.");
                        lConn.getNativeConnection().rollback();
                        System.out.println("Migration rolled back.");
                    }
                }
                else
                {
                    System.out.println("Migration failed.");
                    lConn.getNativeConnection().rollback();
                    System.out.println("Migration rolled back.");
                }
            }
        }
        catch (SQLException pSqe)
        {
            System.out.println("Migration error occurred:");
            pSqe.printStackTrace();
            // A failing rollback is swallowed so the original SQLException, not the rollback
            // error, is the one rethrown.
            try
            {
                // lConn is still null if the DBconnection constructor itself threw.
                if (lConn != null)
                {
                    lConn.getNativeConnection().rollback();
                    System.out.println("Migration rolled back.");
                }
            }
            catch (SQLException lSQE2)
            {
            }
            throw pSqe;
        }
        finally
        {
            if (lConn != null)
            {
                // Runs on commit, rollback, skip and exception alike.
                lConn.cleanup();
            }
        }
        
        System.out.println("");
    }
    
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("Usage: Runner [MigrationClass]");
            // Exiting here keeps args[0] below from being read on an empty argument list.
            System.exit(1);
        }
        
        String lMigrationClassname = args[0];
        
        try
        {
            runMigration(lMigrationClassname);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (IllegalAccessException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (InstantiationException e)
        {
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
        catch (Exception e)
        {
            // All four handlers print the same message and exit with 1, so an SQLException from
            // the migration itself is also reported as an instantiation error.
            System.out.println("Error instantiating class: " + lMigrationClassname);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
