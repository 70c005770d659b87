package com.renrevik.cmee.migration.v103;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

/**
 * Abstract class for a migration that must be run after this version upgrade.
 * A migration class must implement each of the following methods:
 *
 * verifyMigration
 * performMigration
 * getDisplayTitle
 *
 * isMigrationNecessary and isMigrationAlreadyPerformed may be overridden.
 */
public abstract class GenericMigration {

    /**
     * Check to see if the configuration requires this migration to run.  For example,
     * if a migration is only for migrating Oracle from 32bit to 64bit datatypes,
     * it should always return false for any of the non-Oracle supported DBMSes.
     *
     * Default implementation returns true to force running.
     *
     * @param pConn database connection
     * @return true if this migration needs to be run
     * @throws java.sql.SQLException
     */
    public boolean isMigrationNecessary(DBconnection pConn) throws SQLException {
        // Returning true makes Runner always go on to the already-performed check. Override this
        // to skip a migration on configurations it does not apply to.
        return true;
    }

    /**
     * Check to see if the migration is already performed.
     * This calls the abstract verifyMigration method with the
     * pReportMisses flag set to false so the method doesn't do
     * any reporting of misses (only the verifyMigration should
     * so the user gets useful output.)
     *
     * @param pConn database connection
     * @return true if the migration already completed, false if not
     * @throws java.sql.SQLException
     * @throws Exception thrown when trouble occurs
     */
    public boolean isMigrationAlreadyPerformed(DBconnection pConn) throws SQLException, Exception {
        // Quiet check with misses unreported. Runner calls the reporting verify only after
        // performMigration, so the user sees one trail of reasons rather than two.
        return verifyMigration(pConn, false);
    }

    /**
     * Verify the migration was run.
     * This calls the abstract verifyMigration method with the
     * pReportMisses flag set to true so the method can report
     * why it thinks the migration is not done.
     *
     * @param pConn database connection
     * @return true if the migration is done or completed successfully, false otherwise.
     * @throws java.sql.SQLException
     * @throws Exception thrown when trouble occurs
     */
    public boolean verifyMigration(DBconnection pConn) throws SQLException, Exception {
        // Reporting form that Runner calls after performMigration. A false result makes Runner
        // roll back this migration's transaction.
        return verifyMigration(pConn, true);
    }

    /**
     * Verify the migration was run.
     * Migrations should exit in the first scan that determines
     * the migration needs to run.  paranoid migrations might run
     * through all of their checks and do some additional integrity
     * checking.
     *
     * @param pConn database connection
     * @param pReportMisses if true, output a trail of debugging messages telling why the migration was done or not done
     * @return true if the migration is done or completed successfully, false otherwise.
     * @throws java.sql.SQLException
     * @throws Exception thrown when trouble occurs
     */
    public abstract boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException, Exception;

    /**
     * Does the actual migration work used to upgrade the product to this release.
     * This is called only if commands from other methods here indicate the migration
     * is necessary and is not already performed.
     *
     * @param pConn database connection
     * @return true if the migration finished, false if migration blew up.
     * @throws java.sql.SQLException
     * @throws Exception thrown when trouble occurs
     */
    public abstract boolean performMigration(DBconnection pConn) throws SQLException, Exception;

    /**
     * Return a title describing the migration
     * @return a title describing the migration
     */
    public abstract String getDisplayTitle();

}
