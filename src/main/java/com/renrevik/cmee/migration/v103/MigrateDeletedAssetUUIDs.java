package com.renrevik.cmee.migration.v103;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;

/**
 * Modifies the UUID field of all deleted assets that do not already have their UUID
 * field modified so that their UUIDs can be
 * reused/reassigned to new assets.  Each UUID is modified to have added onto it the 
 * String "DELETED-1"
 */
public class MigrateDeletedAssetUUIDs extends GenericMigration {

	/**
	 * Done when no deleted asset still has a uuid without "DELETE". pReportMisses is not used.
	 */
	@Override
	public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException {
		DBcursorEx lSelectCursor = null;
		DBcursorEx lCursor = null;
		String lSelectSQL = null;
		boolean lRC = false;

		try {
			lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
			lSelectSQL = "select uuid from assets " +
			"WHERE activestatus = 30 " +
			"AND uuid NOT LIKE '%DELETE%' ";
			// The LIKE filter also matches uuids already ending in "DELETED-1", so reruns never
			// append the suffix twice.
			lRC = lSelectCursor.selectOne(lSelectSQL);
			if(lRC) { //a deleted asset still has an unmodified UUID, so migration is not done.
				return false;
			}
			else { //no unmodified UUIDs left, migration is done
				return true;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(lSelectCursor != null) {
				lSelectCursor.cleanup();
			}
			if(lCursor != null) {
				lCursor.cleanup();
			}
		}
	}

	@Override
	public boolean performMigration(DBconnection pConn) throws SQLException {
		DBcursorEx lSelectCursor = null;
		DBcursorEx lUpdateCursor = null;
		String lSelectSQL = null;
		boolean lRC = false;
		try {
			lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
			lSelectSQL = 
			"select uuid, id from assets " +
			"WHERE activestatus = 30 " +
			"AND uuid NOT LIKE '%DELETE%' ";
			// Same filter as verifyMigration, so after a full run verify finds no rows. Example:
			// uuid "abc" becomes "abcDELETED-1".
			lRC = lSelectCursor.doSelect(lSelectSQL);

			// for every active status 30 (deleted) asset that does not already have "DELETE" in its UUID,
			while(lRC && lSelectCursor.fetch()) {
				System.out.print(".");

				// A fresh update cursor for each row, cleaned up in the inner finally.
				lUpdateCursor = pConn.getNewCursor("performMigration-updateCursor");
				long lID = lSelectCursor.getLong("id");
				//modify the UUID field by adding on the string "DELETED-1"
				String lUUID = lSelectCursor.getString("uuid") + "DELETED-1";
				try {
					String lUpdateSQL = "UPDATE assets SET uuid = " + lUpdateCursor.format(lUUID) + " WHERE id = " + lID;
					lUpdateCursor.doSQL(lUpdateSQL);
				}
				catch(Exception e) {
					System.out.println("Trouble updating for Asset ID " + lID);
					e.printStackTrace();
					// Runner then rolls back the transaction, which also covers rows already
					// updated in this run.
					return false;
				}
				finally {
					if(lUpdateCursor != null) {
						lUpdateCursor.cleanup();
					}
				}
			}
			return true;
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(lSelectCursor != null) {
				lSelectCursor.cleanup();
			}
		}
	}

	@Override
	public String getDisplayTitle() {
		return "Modifies UUID field on assets that have been deleted so these UUIDs can be used for new assets";
	}

	public static void main(String[] args) {
		try {
			Runner.runMigration("com.renrevik.cmee.migration.v103.MigrateDeletedAssetUUIDs");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
