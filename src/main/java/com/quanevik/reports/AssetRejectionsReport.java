/*
 * Lists project-asset records whose status is 'REJECTED', whatever its case, with their asset,
 * asset type, rejection reason and adding user, optionally limited to the rejection-date range
 * held by the DateRangeReport base. Each fetched record needs a user lookup on the same
 * connection. Records whose user is inactive are dropped, and the rest become ten-column rows
 * indexed by an AssetDateNameKey. The one connection and cursor are released in the finally block,
 * and any failed step sets error 1 on the report data.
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
 * Handles creation of the data for the Rejections report.  This report produces data 
 * for assets whose project status is rejected.
 */
public class AssetRejectionsReport extends DateRangeReport {
	// asset details
	public static final int ASSETID          = 0;
	public static final int ASSETNAME        = 1;
	public static final int VERSION          = 2;
	public static final int ASSETTYPEID      = 3;
	public static final int ASSETTYPENAME    = 4;
	public static final int REJECTIONDATE    = 5;
	public static final int COMMENTS         = 6;
	public static final int REJECTIONREASON  = 7;
	public static final int USERDISPLAYNAME  = 8;
	/**
	 * The key also holds the project-asset id, so two rejections of the same asset, date and user
	 * still carry different key values.
	 */
	public static final int REJECTIONKEY     = 9;   // the instance of an asset being rejected
	/**
	 * Matches the ten column indices 0 through 9 above.
	 */
	private static final int COLUMN_COUNT = 10;
	
    /**
     * Builds the rejection data, filtered by the date range.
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
			conn = new DBconnection("AssetRejectionsReport");
			cursor = conn.getNewCursor("1");
			// If no cursor is obtained, res stays false, no query runs and the error is set at the
			// end of the method.
			res = (cursor != null);
			
			// query rejection records from projectassets
			if (res)
			{
				// getFilterString must come last because it either adds nothing or starts with
				// "AND field >= {ts ...} AND field <= {ts ...} ". The joins are inner, so a
				// rejection whose reason or adding user has no matching row is not returned.
				String sql =  "SELECT " +
							 	"ASSETS.ID AS ASSETID, " +
							 	"ASSETS.NAME AS ASSETNAME, " +
							 	"ASSETS.VERSION, " +
							 	"ASSETTYPES.ID AS ASSETTYPEID, " +
							 	"ASSETTYPES.NAME AS ASSETTYPENAME, " +
							 	"PROJECTSASSETS.ID AS PROJECTASSETID, " +
							 	"PROJECTSASSETS.REJECTIONDATE, " +
							 	"PROJECTSASSETS.COMMENTS, " +
							 	"CATEGORIZATIONS.NAME AS REJECTIONREASON, " +
							 	"CMEEUSERS.ENTSECUSERID AS ENTSECUSERID " +
							 "FROM " +
							 	"ASSETS, " +
							 	"ASSETTYPES, " +
							 	"PROJECTSASSETS, " +
							 	"CATEGORIZATIONS, " +
							 	"CMEEUSERS " +
							 "WHERE " +
							  	"ASSETS.ASSETTYPEID = ASSETTYPES.ID " +
							  	"AND PROJECTSASSETS.ASSETID = ASSETS.ID " +
							  	"AND PROJECTSASSETS.ADDEDBYUSERID = CMEEUSERS.ENTSECUSERID " +
							  	"AND PROJECTSASSETS.REJECTIONREASON = CATEGORIZATIONS.ID " +
							  	"AND ASSETS.ACTIVESTATUS <= 20 " +
							  	"AND {fn UCASE(PROJECTSASSETS.STATUS)} = 'REJECTED' " +
							  	getFilterString("PROJECTSASSETS.REJECTIONDATE");
							  
				// A false result skips the whole population block and leads to setError.
				res = cursor.doSelect(sql);
			}
			
			// populate the result container
			if (res)
			{
				// insert data
				reportData.setColumnCount( COLUMN_COUNT );
				// The index column is declared before any row is added.
				reportData.addIndex( REJECTIONKEY );
				
				
				// step through the records
				while (cursor.fetch())
				{
					long entsecuserid = cursor.getLong("ENTSECUSERID");
					// The user is looked up from ENTSECUSERID rather than joined in SQL, because
					// the inactive check and the display name both come from the loaded user
					// object.
					CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, entsecuserid, false);
					
					if (user.isStatusInactive())
					{
						// records of inactive users are skipped
						continue;
					}
					
					Integer assetId = new Integer( cursor.getInt("ASSETID") );
					String assetName = cursor.getString("ASSETNAME");
					String assetVersion = cursor.getString("VERSION");
					Date rejectionDate = cursor.getDate("REJECTIONDATE");
					String userDisplayName = user.getDisplayName();
					// The project-asset id is used only in the key and has no column of its own.
					Integer projectAssetId = new Integer( cursor.getInt("PROJECTASSETID") );
					
					IDataRow row = reportData.getNewRow();
					
					// set columns
					row.set(ASSETID,         assetId);
					row.set(ASSETNAME,       assetName);
					row.set(VERSION,         assetVersion);
					row.set(ASSETTYPEID,     new Integer(cursor.getInt("ASSETTYPEID")));
					row.set(ASSETTYPENAME,   cursor.getString("ASSETTYPENAME"));
					row.set(REJECTIONDATE,   rejectionDate);
					row.set(COMMENTS,        cursor.getString("COMMENTS"));
					row.set(REJECTIONREASON, cursor.getString("REJECTIONREASON"));
					row.set(USERDISPLAYNAME, userDisplayName);
					row.set(REJECTIONKEY,    new AssetDateNameKey(assetId, 
																  assetName, 
																  assetVersion, 
																  rejectionDate, 
																  userDisplayName,
																  projectAssetId));

					// add row to report result
					reportData.addRow(row);
				}
			}
		}
		catch(Exception e)
		{
			// An exception from the query, a fetch or the user lookup ends the loop and marks the
			// whole report as failed.
			res = false;
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			// The cursor is cleaned up before the connection it came from.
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
			reportData.setError(1);
		}
    }
}
