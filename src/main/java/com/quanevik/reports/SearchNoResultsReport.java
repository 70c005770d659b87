/*
 * Builds a report of logged searches that returned zero results. It covers only search parts whose
 * name, upper-cased, equals SIMPLE_SEARCH and falls within the inherited date filter. One
 * connection and cursor run a single join across the search log, users and search parts. Each
 * fetched row loads its user, skips inactive users, fills a six-column row and keeps it only if
 * its criteria text is new. A failed select or any exception sets error 1 on the report data,
 * after the cursor and then the connection are cleaned up in finally.
 */
package com.quanevik.reports;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.util.HashMap;
import java.util.Map;

public class SearchNoResultsReport extends DateRangeReport
{
	/**
	 * Column positions in each IDataRow, so they must stay below COLUMN_COUNT; SEARCHPARTKEY also
	 * serves as the report index.
	 */
	public final static int SEARCHID = 0;
	public final static int USERDISPLAYNAME = 1;
	public final static int CRITERIA = 2;
	public final static int NAME = 3;
	public final static int TYPE = 4;
	public final static int SEARCHPARTKEY = 5;
	
	public final static String SIMPLE_SEARCH = "GENERAL";
	
	private final static int COLUMN_COUNT= 6;

	public void run(IReportData reportData)
	{
		boolean res = true;
		DBconnection conn = null;
		DBcursorEx cursor = null;
		try
		{
			conn = new DBconnection("SearchNoResultsReport");
			cursor = conn.getNewCursor("1");
			res = (cursor != null);
			if (res)
			{
				// UCASE makes the name test case-insensitive, so parts named general or General
				// match as well.
				String sql = "SELECT CMEEUSERS.ENTSECUSERID AS USERID, SEARCHLOG.ID AS SEARCHID, " +
							 " SEARCHLOGPARTS.ID AS SEARCHLOGPARTID, " +
						 	 "SEARCHLOGPARTS.CRITERIA, SEARCHLOGPARTS.NAME, SEARCHLOGPARTS.TYPE " +
						 	 "FROM SEARCHLOG, CMEEUSERS, SEARCHLOGPARTS " + 
						 	 "WHERE SEARCHLOG.USERID = CMEEUSERS.ENTSECUSERID " +
						 	 "AND SEARCHLOGPARTS.SEARCHLOGID = SEARCHLOG.ID " + 
						 	 "AND SEARCHLOGPARTS.ID IS NOT NULL " +
						 	 "AND {fn UCASE(SEARCHLOGPARTS.NAME)} = '" +
						 	 SIMPLE_SEARCH + "' " +
						 	 "AND RESULTCOUNT = 0 " + 
						 	 getFilterString("SEARCHLOG.CREATEDDATE");
					 	
				res = cursor.doSelect(sql);
			}
			if (res)
			{
				reportData.setColumnCount(COLUMN_COUNT);
				// The index column holds SearchPartKey values, which order rows by user display
				// name, then search id, then part id.
				reportData.addIndex(SEARCHPARTKEY);
				// Keyed by criteria, with only membership checked: if two users both searched pump
				// with no results, only the row fetched first is added.
				Map uniqueRows = new HashMap();
				while (cursor.fetch())
				{
					Integer userId = new Integer(cursor.getInt("USERID"));
					// The user is loaded once per fetched row, so a user with several zero-result
					// searches is loaded several times.
					CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, userId.longValue(), false);
					if (user.isStatusInactive()) {
						continue;
					}
					
					// The row is built before the criteria check, so rows for repeated criteria
					// are filled but never added.
					IDataRow row = reportData.getNewRow();
					
					Integer searchId = new Integer( cursor.getInt("SEARCHID"));
					String userDisplayName = user.getDisplayName();
					Integer searchPartId = new Integer( cursor.getInt("SEARCHLOGPARTID") );
					String criteria = cursor.getString("CRITERIA");
					String name = cursor.getString("NAME");
					String type = cursor.getString("TYPE");
					row.set(SEARCHID, searchId);
					row.set(USERDISPLAYNAME, userDisplayName);
					row.set(CRITERIA, criteria);
					row.set(NAME, name);
					row.set(TYPE, type);
					row.set(SEARCHPARTKEY, new SearchPartKey(userId, userDisplayName, searchId, searchPartId));
					// only the first row for each distinct criteria is reported
					if (!uniqueRows.containsKey(criteria)) {
						reportData.addRow(row);
						uniqueRows.put(criteria, row);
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
			if (conn != null)
			{
				conn.cleanup();
			}
		}
		// The error is flagged only after the finally block has released the cursor and
		// connection.
		if (!res)
		{
			reportData.setError(1);
		}
	}
}
