/*
 * Migration step that gives each asset type row a UUID record in the entityuuid table.
 * verifyMigration counts assettypes rows that have no entityuuid row with entitytypeid 600 and a
 * null namespace, and reports success only when that count is zero. performMigration selects the
 * ids of the same rows and asks EntityUUIDFactory to generate a UUID for each one. main starts the
 * step by passing the fully qualified class name to Runner.runMigration.
 */
package com.renrevik.cmee.migration.v30;

import com.bea.aler.framework.uuid.EntityUUIDFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;

import java.sql.SQLException;

public class GenerateAssetTypeUUIDs extends GenericMigration {
    /**
    * @return true if every asset type already has a UUID.
    */
    @Override
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
    throws SQLException{
        DBcursorEx lCursor = null;
        String lSQL = null;
        boolean lRC = false;
        // lRet starts true, so if selectOne returns no row the method still reports the migration
        // as done.
        boolean lRet = true;

        try {
            lCursor = pConn.getNewCursor("performMigration");
            lSQL = "select count(*) c from assettypes assettypes";
            lSQL += " where not exists (select entityuuid.uuid from entityuuid entityuuid";
            lSQL += "                   where entityuuid.entityid=assettypes.id";
            lSQL += "                     and entityuuid.entitytypeid=600";
            lSQL += "                     and entityuuid.namespace is null)";
            lRC = lCursor.selectOne(lSQL);
            if (lRC) {
                long lCount = lCursor.getLong("c");
                // Any positive count turns the result false; for example, 3 asset types still
                // lacking a record give false.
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
        String lSelectSQL = null;
        boolean lRC = false;

        try {
            // -1 is only a marker, so the error message still has an id to print if the first
            // getLong fails.
            long lAssetTypeID = -1;

            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");

            lSelectSQL = "select assettypes.id as aid from assettypes assettypes";
            lSelectSQL += " where not exists (select entityuuid.uuid from entityuuid entityuuid";
            lSelectSQL += "                   where entityuuid.entityid=assettypes.id";
            lSelectSQL += "                     and entityuuid.entitytypeid=600";
            lSelectSQL += "                     and entityuuid.namespace is null)";
            // The filter repeats verifyMigration's subquery, so only rows counted as missing there
            // are processed.
            lRC = lSelectCursor.doSelect(lSelectSQL);
            // If doSelect returns false, the loop never runs and the method returns true.
            while (lRC && lSelectCursor.fetch()) {
                System.out.print(".");
                try {
                    lAssetTypeID = lSelectCursor.getLong("aid");

                    // The asset type's entity type id is looked up by name through
                    // EntityTypeDefFactory on every row.
                    EntityUUIDFactory.getInstance().generate(pConn,
                                                EntityUUID.ALER_NAMESPACE,
                                                EntityTypeDefFactory.getInstance().getEntityTypeDefID("assetType"),
                                                lAssetTypeID);
                } catch (Exception e) {
                    System.out.println("Trouble saving UUID for AssetType ID "+lAssetTypeID);
                    e.printStackTrace();
                    // The first failing row ends the whole pass with false, and later rows are not
                    // attempted.
                    return false;
                }
            }
            return true;
        } finally {
            // The cursor is released on both return paths and when doSelect throws an
            // SQLException.
            if (lSelectCursor != null) {
                lSelectCursor.cleanup();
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
        return "AssetType UUID Generation (Generate UUID for AssetTypes)";
    }
    
    public static void main(String[] args) {
        try {
            // Exceptions from the run are only printed, so main itself never exits with an error
            // status.
            Runner.runMigration("com.renrevik.cmee.migration.v30.GenerateAssetTypeUUIDs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
