package com.renrevik.cmee.migration.v111130;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

/**
 * Interface used by the <code>Runner</code> for performing and verifying migrations.
 */
public abstract class GenericMigration
{
    /**
     * Determines if the migration should be performed.  The purpose of this method
     * is to return <code>true</code> if specific product features are installed that
     * mandate that the migration take place.
     * <p/>
     * By default, this migration always returns <code>true</code>
     *
     * @param pConn the connection used to access the database
     * @return <code>true</code> if the migration need take place, otherwise <code>false</code>
     * @throws SQLException upon fatal database error
     */
    public boolean isMigrationNecessary(DBconnection pConn)
        throws SQLException
    {
        // By default every migration is treated as required, so Runner goes on to ask whether it
        // is already performed. isMigrationAlreadyPerformed reuses verifyMigration with reporting
        // off, so a migration counts as done exactly when its verification passes. A subclass
        // whose verification cannot tell "done" from "not done" must override that method, as
        // VerifyIDListStorage does.
        return true;
    }

    /**
     * Returns a boolean indicating whether or not the migration is already
     * performed. This boolean is used by the <code>Runner</code>
     * to determine if the migration should be performed.
     *
     * @return <code>true</code> if the migration has already been performed,
     *         otherwise <code>false</code>
     * @throws SQLException upon fatal database error
     */
    public boolean isMigrationAlreadyPerformed(DBconnection pConn)
        throws SQLException, Exception
    {
        // simply call verifyMigration() with false for the reportMisses param
        return verifyMigration(pConn, false);
    }

    /**
     * Verifies the components of the migration performed thus far.
     *
     * @return <code>true</code> if everything checks out, otherwise <code>false</code>
     * @throws SQLException upon fatal database error
     */
    public boolean verifyMigration(DBconnection pConn)
        throws SQLException, Exception
    {
        // simply call verifyMigration() with true for the reportMisses param
        return verifyMigration(pConn, true);
    }

    /**
     * Verifies the components of the migration performed thus far.  If
     * <code>pReportProblems</code> is <code>true</code> then problems detected
     * with the migration will be printed out to the console.
     *
     * @param pConn           the connection used to access the database
     * @param pReportProblems <code>true</code> if problems with the migration are to be printed to the console
     * @return <code>true</code> if everything checks out, otherwise <code>false</code>
     * @throws SQLException upon fatal database error
     */
    public abstract boolean verifyMigration(DBconnection pConn, boolean pReportProblems)
        throws SQLException, Exception;

    /**
     * Performs the migration for the installed product(s).
     *
     * @param pConn the connection used to access the database
     * @return <code>true</code> if the migration completed, otherwise <code>false</code>
     * @throws SQLException upon fatal database error
     */
    public abstract boolean performMigration(DBconnection pConn)
        throws SQLException, Exception;

    /**
     * Returns the title of the migration. The title is used to write
     * messages to the console.
     *
     * @return the migration title
     */
    public abstract String getDisplayTitle();
}
