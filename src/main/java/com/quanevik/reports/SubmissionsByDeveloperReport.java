/*
 * Builds one row per asset submitter, with asset counts broken down by state over the inherited
 * date range. run selects each distinct user who submitted an asset in the range and whose
 * ACTIVESTATUS is at most 20, loads that user and skips inactive ones. It passes a second cursor
 * on the same connection to getUserData, which runs six COUNT queries and fills the count columns.
 * A failure at any step stops the loop, and error 1 is set after both cursors and the connection
 * are cleaned up.
 */
package com.quanevik.reports;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.sql.SQLException;

public class SubmissionsByDeveloperReport extends DateRangeReport
{
	/**
	 * Column positions in each row; USERKEY holds a DisplayNameKey and is registered as the report
	 * index.
	 */
	public final static int USERDISPLAYNAME = 0;
	public final static int SUBMITTED = 1;
	public final static int PENDING_ACCEPTANCE = 2;
	public final static int IN_PROCESS = 3;
	public final static int REGISTERED = 4;
	public final static int REJECTED = 5;
	public final static int DELETED = 6;
	public final static int USERKEY = 7;
	
	private final static int COLUMN_COUNT= 8;
	
	public void run(IReportData reportData)
	{
		boolean res = true;
		DBconnection conn = null;
		DBcursorEx cursor = null;
		DBcursorEx cursor2 = null;
		try
		{
			conn = new DBconnection("SubmissionsByDeveloperReport");
			cursor = conn.getNewCursor("1");
			res = (cursor != null);
			if (res)
			{
				String sql = "SELECT DISTINCT CMEEUSERS.ENTSECUSERID AS USERID FROM CMEEUSERS, ASSETS " +
							 "WHERE CMEEUSERS.ENTSECUSERID = ASSETS.SUBMITTEDBYID " +
							 "AND CMEEUSERS.ACTIVESTATUS <= 20 " +
							 getFilterString("ASSETS.SUBMITTEDDATE");
				res = cursor.doSelect(sql);
			}
			if (res)
			{
				reportData.setColumnCount(COLUMN_COUNT);				
				reportData.addIndex(USERKEY);
				
				// getUserData runs its selects on this second cursor, so the first keeps its place
				// in the user list.
				cursor2 = conn.getNewCursor("2");
				
				while (res && cursor.fetch())
				{
					int id = cursor.getInt("USERID");
					
					// exclude users with inactive status
					//
					CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, id);
							
					if (user.isStatusInactive()) {
						continue;
					}
					
					// If getUserData fails, this row is never added and res ends the while loop.
					IDataRow row = reportData.getNewRow();
					String userDisplayName = user.getDisplayName();
					res = getUserData(id, cursor2, row);
					if (res)
					{
						Integer userId = new Integer(id);
						row.set(USERDISPLAYNAME, userDisplayName);
						row.set(USERKEY, new DisplayNameKey(userId, userDisplayName));
						reportData.addRow(row);
					}
				}
			}
		}
		catch (Exception e)
		{
			res = false;
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
			if (cursor2 != null)
			{
				cursor2.cleanup();
			}
			if (conn != null)
			{
				conn.cleanup();
			}
		}
		if (!res)
		{
			reportData.setError(1);
		}
	}

	/**
	 * Runs six COUNT selects in order on the given cursor, each with the same submitter id and
	 * date filter. Each select runs only while every earlier one has succeeded. A query that
	 * fetches no row leaves its count at 0. Returns false on a failed select or SQLException.
	 */
	private boolean getUserData(int userId, DBcursorEx cursor, IDataRow row)
	{
		boolean res = true;		
		int submitted = 0;
		int pendingAcceptance = 0;
		int inProcess = 0;
		int registered = 0;
		int rejected = 0;
		int deleted = 0;
		
		try
		{
			// This count ignores status and acceptance, so it covers every asset the user
			// submitted in the range.
			String sql = "SELECT COUNT(ASSETS.ID) AS SUBMITTED FROM ASSETS " +
						 "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
						 getFilterString("ASSETS.SUBMITTEDDATE");
			res = cursor.doSelect(sql);
			
			if (res && cursor.fetch())
			{
				submitted = cursor.getInt("SUBMITTED");
			}
			if (res)
			{
				// Pending means not yet accepted and status below 20.
				sql = "SELECT COUNT(ASSETS.ID) AS PENDINGACCEPTANCE FROM ASSETS " +
					  "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
					  "AND ASSETS.ACCEPTEDDATE IS NULL " +
					  "AND ASSETS.ACTIVESTATUS < 20 " +
					  getFilterString("ASSETS.SUBMITTEDDATE");
				res = cursor.doSelect(sql);
			}
			if (res && cursor.fetch())
			{
				pendingAcceptance = cursor.getInt("PENDINGACCEPTANCE");
			}
			if (res)
			{
				// In process means accepted but not registered, with status below 20.
				sql = "SELECT COUNT(ASSETS.ID) AS INPROCESS FROM ASSETS " +
				  	  "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
				  	  "AND ASSETS.ACCEPTEDDATE IS NOT NULL " +
				      "AND ASSETS.REGISTEREDDATE IS NULL " +
				      "AND ASSETS.ACTIVESTATUS < 20 " +
				      getFilterString("ASSETS.SUBMITTEDDATE");
				res = cursor.doSelect(sql);
			}
			if (res && cursor.fetch())
			{
				inProcess = cursor.getInt("INPROCESS");
			}
			if (res)
			{
				// Registered is checked without the accepted date. The buckets overlap: an
				// accepted, unregistered asset with status 10 counts in both SUBMITTED and
				// IN_PROCESS.
				sql = "SELECT COUNT(ASSETS.ID) AS REGISTERED FROM ASSETS " +
				  	  "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
				  	  "AND ASSETS.REGISTEREDDATE IS NOT NULL " +
				      "AND ASSETS.ACTIVESTATUS < 20 " +
				      getFilterString("ASSETS.SUBMITTEDDATE");
				res = cursor.doSelect(sql);
			}
			if (res && cursor.fetch())
			{
				registered = cursor.getInt("REGISTERED");
			}
			if (res)
			{
				// Rejected means never accepted and status at least 20.
				sql = "SELECT COUNT(ASSETS.ID) AS REJECTED FROM ASSETS " +
				  	  "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
				  	  "AND ASSETS.ACCEPTEDDATE IS NULL " +
				  	  "AND ASSETS.ACTIVESTATUS >= 20 " +
				  	  getFilterString("ASSETS.SUBMITTEDDATE");				  			 
				res = cursor.doSelect(sql);
			}
			if (res && cursor.fetch())
			{
				rejected = cursor.getInt("REJECTED");
			}
			if (res)
			{
				// Deleted means accepted and status at or above the id of ActiveStatus.DELETED.
				sql = "SELECT COUNT(ASSETS.ID) AS DELETED FROM ASSETS " +
					  "WHERE ASSETS.SUBMITTEDBYID = " + cursor.format(userId) + ' ' +
					  "AND ASSETS.ACCEPTEDDATE IS NOT NULL " +
					  "AND ASSETS.ACTIVESTATUS >= " + ActiveStatus.DELETED.getID() + "  " +
					  getFilterString("ASSETS.SUBMITTEDDATE");				 				 
				res = cursor.doSelect(sql);
			}
			if (res && cursor.fetch())
			{
				deleted = cursor.getInt("DELETED");
			}									 			
		}
		catch (SQLException e)
		{
			res = false;
			DebugLog.getInstance().printStackTrace(e);
		}
		// Counts are written only when all six queries succeeded; on failure the row's count
		// columns stay unset.
		if (res)
		{
			row.set(SUBMITTED, new Integer(submitted));
			row.set(PENDING_ACCEPTANCE, new Integer(pendingAcceptance));
			row.set(IN_PROCESS, new Integer(inProcess));
			row.set(REGISTERED, new Integer(registered));
			row.set(REJECTED, new Integer(rejected));
			row.set(DELETED, new Integer(deleted));
		}
		
		return res;
	}
}
