/*
 * Lists assets with their type, registration date, active status and the display name of the user
 * who registered them. The list can be limited to a registration-date range set on the
 * DateRangeReport base. Rows whose registering user is inactive are skipped. Each kept row is
 * indexed by a RegisteredAssetKey, and any failure sets error 1 on the report data.
 */
package com.quanevik.reports;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.util.Date;

/**
 * Handles creation of the data for the Asset Status report.
 */
public class AssetStatusReport extends DateRangeReport {
	// column indices
	public static final int ASSETTYPEID   = 0;
	public static final int ASSETTYPENAME = 1;
	public static final int ASSETNAME     = 2;
	public static final int VERSION       = 3;
	public static final int REGISTEREDDATE = 4;
	public static final int ACTIVESTATUS    = 5;
	public static final int USERDISPLAYNAME = 6;
	public static final int REGISTEREDASSETKEY = 7;
	/**
	 * Matches the eight column indices 0 through 7.
	 */
	private static final int COLUMN_COUNT = 8;
	
    /**
     * Builds the asset status data, filtered by the registered date range.
     * 
     * @param reportData	the destination for the report data
     */
    public void run(IReportData reportData)
    {
		boolean res = true;
		
		DBconnection conn = null;
		DBcursorEx cursor = null;
		try
		{
			conn = new DBconnection("AssetStatusReport");
			cursor = conn.getNewCursor("1");
			res = (cursor != null);
			
			// get asset data
			if (res)
			{
				// There is no ACTIVESTATUS condition, so assets of every status appear. When no
				// date range is set, getFilterString adds nothing and every asset joined to a
				// registering user is returned.
				String sql =  "SELECT " +
								 "ASSETTYPES.ID AS ASSETTYPEID, " +
								 "ASSETTYPES.NAME AS ASSETTYPENAME, " +
								 "ASSETS.ID AS ASSETID, " +
								 "ASSETS.NAME, " +
								 "ASSETS.VERSION, " +
								 "ASSETS.REGISTEREDDATE, " +
								 "ASSETS.ACTIVESTATUS, " +
								 "CMEEUSERS.ENTSECUSERID as ENTSECUSERID " +
								 "FROM " +
								 "ASSETTYPES, " +
								 "ASSETS, " +
								 "CMEEUSERS " +
								 "WHERE " +
									"ASSETTYPES.ID = ASSETS.ASSETTYPEID " +
									"AND ASSETS.REGISTEREDBYID = CMEEUSERS.ENTSECUSERID " +
								  getFilterString("ASSETS.REGISTEREDDATE");
				res = cursor.doSelect(sql);
			}
			
			// populate the result container
			if (res)
			{
				// insert data
				reportData.setColumnCount( COLUMN_COUNT );
				// Rows are ordered through this key column. RegisteredAssetKey compares the day of
				// registration, then name, version and id.
				reportData.addIndex( REGISTEREDASSETKEY );
				
				// step through the records
				while (cursor.fetch())
				{
					long entsecuserid = cursor.getLong("ENTSECUSERID");
					// The user is loaded on the same connection for each record, to get both the
					// inactive flag and the display name.
					CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, entsecuserid, false);
					
					if (user.isStatusInactive())
					{
						// records of inactive users are skipped
						continue;
					}
					
					// prepare data
					Integer assetId = new Integer(cursor.getInt("ASSETID"));
					String assetName = cursor.getString("NAME");
					String assetVersion = cursor.getString("VERSION");
					Date registeredDate = cursor.getDate("REGISTEREDDATE");
					String displayName = user.getDisplayName();
					
					IDataRow row = reportData.getNewRow();
					
					// set columns
					row.set(ASSETTYPEID,        new Integer(cursor.getInt("ASSETTYPEID")));
					row.set(ASSETTYPENAME,      cursor.getString("ASSETTYPENAME"));
					row.set(ASSETNAME,          assetName);
					row.set(VERSION,            assetVersion);
					row.set(REGISTEREDDATE,     registeredDate);
					row.set(ACTIVESTATUS,       new Integer(cursor.getInt("ACTIVESTATUS")));
					row.set(USERDISPLAYNAME,    displayName);
					// Times are ignored when keys are compared. For example, two assets registered
					// at 09:00 and 17:00 on the same day tie on date and are then ordered by name.
					row.set(REGISTEREDASSETKEY, new RegisteredAssetKey(registeredDate, assetId, assetName, assetVersion));
					
					// add row to report result
					reportData.addRow(row);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception marks the report as failed.
			res = false;
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
			if (conn != null)
			{
				conn.cleanup();
			}
		}
		
		// signal error
		if (!res)
		{
			// Error code 1 covers every failure path in this method.
			reportData.setError(1);
		}
    }
}
