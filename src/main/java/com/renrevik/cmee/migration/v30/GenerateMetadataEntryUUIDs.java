/*
 * Migration step that gives each metadataentry row a UUID record in the entityuuid table.
 * verifyMigration counts metadataentry rows that have no entityuuid row with entitytypeid 500 and
 * a null namespace, and passes only when that count is zero. performMigration selects the ids of
 * the same rows and calls EntityUUIDFactory.generate for each one, using
 * MetadataEntryImpl.ENTITY_TYPE_ID as the type. main passes the class name to Runner.runMigration.
 */
package com.renrevik.cmee.migration.v30;

import com.bea.aler.framework.uuid.EntityUUIDFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;

import java.sql.SQLException;

public class GenerateMetadataEntryUUIDs extends GenericMigration {
    /**
    * @return true if every metadata entry already has a UUID.
    */
    @Override
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
    throws SQLException{
        DBcursorEx lCursor = null;
        String lSQL = null;
        boolean lRC = false;
        // Starts true, so a missing count row is reported as already migrated.
        boolean lRet = true;

        try {
            lCursor = pConn.getNewCursor("performMigration");
            lSQL = "select count(*) c from metadataentry metadataentry";
            lSQL += " where not exists (select entityuuid.uuid from entityuuid entityuuid";
            lSQL += "                   where entityuuid.entityid=metadataentry.id";
            lSQL += "                     and entityuuid.entitytypeid=500";
            lSQL += "                     and entityuuid.namespace is null)";
            lRC = lCursor.selectOne(lSQL);
            if (lRC) {
                long lCount = lCursor.getLong("c");
                // One or more entries without a record, for example 12, make the result false.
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
            // -1 only marks that no id has been read yet, for the error message.
            long lMetadataEntryID = -1;

            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");

            lSelectSQL = "select metadataentry.id as mid from metadataentry metadataentry";
            lSelectSQL += " where not exists (select entityuuid.uuid from entityuuid entityuuid";
            lSelectSQL += "                   where entityuuid.entityid=metadataentry.id";
            lSelectSQL += "                     and entityuuid.entitytypeid=500";
            lSelectSQL += "                     and entityuuid.namespace is null)";
            // The filter must match verifyMigration's subquery so that both methods agree on which
            // entries are missing.
            lRC = lSelectCursor.doSelect(lSelectSQL);
            while (lRC && lSelectCursor.fetch()) {
                System.out.print(".");
                try {
                    lMetadataEntryID = lSelectCursor.getLong("mid");

                    // The namespace argument is passed as a literal string, not as the namespace
                    // constant.
                    EntityUUIDFactory.getInstance().generate(pConn,
                            "",
                            MetadataEntryImpl.ENTITY_TYPE_ID,
                            lMetadataEntryID);
                } catch (Exception e) {
                    System.out.println("Trouble saving UUID for MetadataEntry ID "+lMetadataEntryID);
                    e.printStackTrace();
                    // The first exception stops the loop and reports failure for the whole pass.
                    return false;
                }
            }
            return true;
        } finally {
            // The cursor is released whether the method returns true, returns false, or throws.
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
        return "Asset UUID Generation (Generate UUID for MetadataEntries)";
    }
    
    public static void main(String[] args) {
        try {
            Runner.runMigration("com.renrevik.cmee.migration.v30.GenerateMetadataEntryUUIDs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
