/*
 * Migration step that writes a new UUID into the uuid column of each assets row whose value is
 * null, empty or '#'. verifyMigration counts such rows and reports success only at zero.
 * performMigration selects their ids with the same condition and updates one row at a time through
 * a second cursor on the same connection. It keeps a list of the UUIDs handed out in this run, so
 * no two rows in the run get the same value. main passes the class name to Runner.runMigration.
 */
package com.renrevik.cmee.migration.v30;

import com.bea.aler.uuid.UUIDFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GenerateAssetUUIDs extends GenericMigration {
    /**
    * @return true if every asset already has a UUID.
    */
    @Override
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
    throws SQLException{
        DBcursorEx lCursor = null;
        String lSQL = null;
        boolean lRC = false;
        boolean lRet = true;

        try {
            lCursor = pConn.getNewCursor("performMigration");
            // A row counts as missing when uuid is null, '' or '#'; this condition must stay
            // identical to the select in performMigration.
            lSQL = "select count(*) c from assets where UUID is null or UUID='' or UUID='#'";
            lRC = lCursor.selectOne(lSQL);
            if (lRC) {
                long lCount = lCursor.getLong("c");
                if (lCount > 0) {
                    lRet = false;
                }
            }
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
        return lRet;
    }
    
    /**
    * performs the actual migration.
    * @return true, if all migration was performed ok.
    */
    @Override
    public boolean performMigration(DBconnection pConn) throws SQLException{
        DBcursorEx lSelectCursor = null;
        DBcursorEx lUpdateCursor = null;
        String lSelectSQL = null;
        String lUpdateSQL = null;
        boolean lRC = false;
        // Holds every UUID written in this run, and contains() scans it linearly, so the duplicate
        // check grows with the number of rows.
        List lAssignedUUIDs = new ArrayList();

        try {
            long lAssetID = -1;
    
            // lNewUUID carries over between rows: after row 1 receives UUID X, X is in the list,
            // which forces the inner loop to generate a new value for row 2.
            String lNewUUID = null;

            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
            lUpdateCursor = pConn.getNewCursor("performMigration-updateCursor");

            lSelectSQL = "select id from assets where UUID is null or UUID='' or UUID='#'";
            lRC = lSelectCursor.doSelect(lSelectSQL);
            while (lRC && lSelectCursor.fetch()) {
                System.out.print(".");
                try {
                    lAssetID = lSelectCursor.getLong("id");
                    
                    //make sure we don't assign a UUID twice
                    while (lNewUUID == null || lAssignedUUIDs.contains(lNewUUID)) {
                        // Generation repeats until the value is absent from the list; only UUIDs
                        // assigned in this run are compared, not values already in the table.
                        lNewUUID = UUIDFactory.getInstance().generateUUID();
                    }
                    
                    // format renders each value for the SQL text, and lUpdateSQL is kept outside
                    // the try so the catch block can print the statement that failed.
                    lUpdateSQL = "update assets set uuid="+lUpdateCursor.format(lNewUUID);
                    lUpdateSQL += " where id="+lUpdateCursor.format(lAssetID);
                    lUpdateCursor.doSQL(lUpdateSQL);
                    // The UUID is recorded only after doSQL returns, so a failed update leaves the
                    // list unchanged.
                    lAssignedUUIDs.add(lNewUUID);
                } catch (Exception e) {
                    System.out.println("Trouble saving UUID for Asset ID "+lAssetID);
                    System.out.println(lUpdateSQL);
                    e.printStackTrace();
                    // The first failing row ends the pass with false.
                    return false;
                }
            }
        
            return true;
        } finally {
            // Both cursors are released on every exit path.
            if (lSelectCursor != null) {
                lSelectCursor.cleanup();
            }
            if (lUpdateCursor != null) {
                lUpdateCursor.cleanup();
            }
        }
    }
    
    /**
    * required method, you should include a simple english version of the 
    * migration for documentation and summary purposes.
    * @return a simple description of what the migration does.
    */    
    @Override
    public String getDisplayTitle() {
        return "Asset UUID Generation (Generate UUID for assets)";
    }
    
    public static void main(String[] args) {
        try {
            Runner.runMigration("com.renrevik.cmee.migration.v30.GenerateAssetUUIDs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
