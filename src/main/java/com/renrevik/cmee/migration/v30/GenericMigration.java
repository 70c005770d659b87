package com.renrevik.cmee.migration.v30;

import com.renrevik.db.DBconnection;

import java.sql.SQLException;

/**
 * Base for one migration step. Subclasses supply verify, perform and a title. The necessity and
 * already-done checks have defaults that a subclass may override.
 */
public abstract class GenericMigration {

    /**
     * @return true if it is necessary to perform this update
     * default implementation returns true, always migrate.
     */
    public boolean isMigrationNecessary(DBconnection pConn) throws SQLException{
        return true;
    }

    /**
     * @return true if the migration has already been done, false otherwise.
     * defaults to verifyMigration
     */
    public boolean isMigrationAlreadyPerformed(DBconnection pConn) 
    throws SQLException, Exception{
        // By default a step counts as already done when verify passes with reporting turned off.
        return verifyMigration(pConn, false);
    }
    
    /**
     * Verifies the migration, reporting misses.
     */
    public boolean verifyMigration(DBconnection pConn)
    throws SQLException, Exception{
        // The one-argument form is the reporting variant and passes true for pReportMisses.
        return  verifyMigration(pConn, true);
    }
    
    public abstract boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
    throws SQLException, Exception;

    /**
     * performs the actual migration.
     * @return true, if all migration was performed ok.
     */
    public abstract boolean performMigration(DBconnection pConn) throws SQLException, Exception;

    /**
     * required method, you should include a simple english version of the 
     * migration for documentation and summary purposes.
     * @return a simple description of what the migration does.
     */    
    public abstract String getDisplayTitle();
}
