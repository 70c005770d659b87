/*
 * Migration step that rebuilds the metadata index for every metadata entry. performMigration walks
 * the distinct metadataentry ids, loads each entry through MetadataFactory, and calls
 * indexMetadata on it. It records the outcome in mMigrationSucceeded. verifyMigration simply
 * returns that field, so it is true only after a successful performMigration on the same instance.
 * isMigrationAlreadyPerformed is overridden to return false, so the step is never treated as
 * already done.
 */
package com.renrevik.cmee.migration.v30;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;

import java.sql.SQLException;

public class ReIndexCMFMigration extends GenericMigration {
    int count=0;
    
    /**
     * Starts false, so calling verifyMigration before performMigration reports failure.
     */
    boolean mMigrationSucceeded = false;
    
    @Override
    public boolean isMigrationAlreadyPerformed(DBconnection pConn) throws SQLException {
        // this is always okay to run over and over
        return false;
    }
    
    @Override
    public String getDisplayTitle(){
        return "CMF Reindexing Migration";
    }


    /**
     * @return true if it is necessary to perform this update
     */
    @Override
    public boolean isMigrationNecessary(DBconnection pConn) throws SQLException{
        return true;
    }
    
    /**
     * performs the actual migration.
     * @return true, if all migration was performed ok.
     */
    @Override
    public boolean performMigration(DBconnection pConn) throws SQLException{
        DBcursorEx cursor = null;
        String sql = null;
        try {   
            sql = "select distinct id from metadataentry";
            // The SQL is bound when the cursor is prepared on the native connection, which is why
            // doSelect takes no argument.
            cursor = pConn.getNativeConnection().prepareCursor("performMetadataMigration-selectCursor1", sql);
            boolean rc = cursor.doSelect();
            int i=0;
            while(rc && cursor.fetch()) {
                long lId = cursor.getLong("id");
                IMetadataEntry lEntry = MetadataFactory.getInstance().getMetadataEntry(pConn, lId);
                // An id whose entry cannot be loaded is skipped with a message and does not fail
                // the run.
                if(lEntry != null) {
                    System.out.println("Reindexing " + lEntry.getDisplayName() + " ["+lEntry.getID() +"]");
                    MetadataFactory.getInstance().indexMetadata(pConn, lEntry);
                } else {
                    System.out.println("Unable to retrieve metadata entry id "+lId+", skipping");
                }
            }
            System.out.println("\n");
            this.mMigrationSucceeded = true;
        } catch ( Exception e ) {
            System.err.println("Unable to index metadata!");
            e.printStackTrace();
            this.mMigrationSucceeded = false;
        } finally {
            // The cursor is released on both the success and the failure path.
            if (cursor != null) { cursor.cleanup(); }
        }
        return this.mMigrationSucceeded;
    }

    
    @Override
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException{
        // Verification re-reads the stored outcome instead of querying the database.
        return this.mMigrationSucceeded;
    }

    public static void main(String[] args) {
        try {
            Runner.runMigration("com.renrevik.cmee.migration.v30.ReIndexCMFMigration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
