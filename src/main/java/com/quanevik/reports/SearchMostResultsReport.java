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

/**
 * Generates data for the Top N Searches By Result Count report.
 */
public class SearchMostResultsReport extends DateRangeReport
{
    public static final int SEARCHID = 0;
    public static final int RESULTCOUNT = 1;
    public static final int USERDISPLAYNAME = 2;
	public static final int CRITERIA = 3;
	public static final int NAME = 4;
	public static final int TYPE = 5;
	public static final int SEARCHPARTKEY = 6;
    
    //  Constants
    public static final String SIMPLE_SEARCH = "GENERAL";

    private static final int COLUMN_COUNT = 7;
    /**
     * Used when setSearchLimit is never called. A null limit returns every distinct criteria.
     */
    private static final int DEFAULT_SEARCH_LIMIT = 10;
    
    //  Limit of how many lines to return.
    private Integer searchLimit = new Integer(DEFAULT_SEARCH_LIMIT);
    
    /**
     * Set limit to number of lines returned.
     * @param searchLimit Number of lines to return (can be null).
     */
    public void setSearchLimit(Integer searchLimit)
    {
        this.searchLimit = searchLimit;
    }
    
    /**
     * Run the report.
     * @param reportData Report data.
     */
    public void run(IReportData reportData)
    {                
        boolean res = true;
        DBconnection conn = null;
        DBcursorEx cursor = null;
        try
        {
            conn = new DBconnection("SearchMostResultsReport");
            //	Create cursor
            cursor = conn.getNewCursor("1");
            res = (cursor != null);
            // The query returns one row per search part, not one per search. A search with several
            // GENERAL parts yields several rows with the same SEARCHID and RESULTCOUNT.
            if (res)
            {
                //  Details of this query:
                //  1) SEARCHLOG stores each entire search query.
                //  2) CMEEUSERS - the users who ran the searches.
                //  3) SEARCHLOGPARTS stores each individual search's part of a particular
                //      search transaction. SEARCHLOG stores the whole of each search transaction.
                //  4) NAME = {UCASE}'GENERAL' keeps 'normal' searches and discards all others.
                //  5) ORDER BY ... RESULTCOUNT DESC ensures the most-returned-result search 
                //      criteria are first, which makes discarding duplicates easy.
                String sql =
                    "SELECT SEARCHLOG.ID AS SEARCHID, SEARCHLOG.RESULTCOUNT, " +
                        "CMEEUSERS.ENTSECUSERID AS USERID, SEARCHLOGPARTS.ID AS SEARCHLOGPARTID, " +
                        "SEARCHLOGPARTS.CRITERIA, SEARCHLOGPARTS.NAME, SEARCHLOGPARTS.TYPE " +
                    "FROM CMEEUSERS, SEARCHLOG, SEARCHLOGPARTS " +
                    "WHERE SEARCHLOG.USERID = CMEEUSERS.ENTSECUSERID " +
                    "AND SEARCHLOGPARTS.SEARCHLOGID = SEARCHLOG.ID " +
                    "AND SEARCHLOGPARTS.ID IS NOT NULL " +
                    "AND {fn UCASE(SEARCHLOGPARTS.NAME)} = '" + SIMPLE_SEARCH + "' " +
                        getFilterString("SEARCHLOG.CREATEDDATE") +
                    "ORDER BY SEARCHLOG.RESULTCOUNT DESC";
            
                res = cursor.doSelect(sql);
            }
            if (res)
            {
                //  Set the number of columns
                reportData.setColumnCount(COLUMN_COUNT);

                //  Index on the search part key
                reportData.addIndex(SEARCHPARTKEY);

                //  Track which search we're on, and how many we have collected.
                Integer curSearchId = null;
                int searchCount = 0;
                
                //  Keep track of unique search criteria strings (don't allow two of the same)
                Map uniqueRows = new HashMap();

	            //  Write out data
			    while(cursor.fetch() 
			        && ((searchLimit == null) || 
					 	(searchCount < searchLimit.intValue())))
			    {
					// The row is created before the inactive check. Rows from skipped users are
					// never added.
					IDataRow row = reportData.getNewRow();
						
					//  Get the search log part id and the name, search criteria, and search type
	                Integer searchId = new Integer(cursor.getInt("SEARCHID"));
	                Integer resultCount = new Integer(cursor.getInt("RESULTCOUNT"));
	                Integer userId = new Integer(cursor.getInt("USERID"));
					CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, userId.longValue(), false);
					// Skipped rows do not count toward the limit.
					if (user.isStatusInactive())
					{
						//  If the user is 'Inactive', skip to the next one.
						continue;
					}
                    String userDisplayName = user.getDisplayName();
                    Integer searchPartId = new Integer(cursor.getInt("SEARCHLOGPARTID"));
			        String criteria = cursor.getString("CRITERIA");
			        String name = cursor.getString("NAME");
			        String type = cursor.getString("TYPE");
					row.set(SEARCHID, searchId);
					row.set(RESULTCOUNT, resultCount);
					row.set(USERDISPLAYNAME, userDisplayName);
					row.set(CRITERIA, criteria);
					row.set(NAME, name);
					row.set(TYPE, type);				
                    // The key combines the user, the result count, the search and the search part.
                    row.set(SEARCHPARTKEY, new SearchPartCountKey(userId, userDisplayName, resultCount, searchId, searchPartId));

					//  add the line if the criteria has not been seen yet
					if (!uniqueRows.containsKey(criteria))
					{
                        curSearchId = searchId;
                        searchCount++;
						reportData.addRow(row);
						uniqueRows.put(criteria, row);
					}

				} //  while(cursor.fetch())
			} // if (res) - first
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

        if (!res)
        {
            reportData.setError(1);
        }
    }
}
