package com.quanevik.reports;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

/**
 * Generate data for the Most Searched Criteria Report
 */
public class SearchCriteriaReport extends DateRangeReport
{
    /**
     * Column indexes. COLUMN_COUNT must be one more than the highest index.
     */
    public static final int CRITERIA = 0;
    public static final int SEARCHES = 1;
    
    //  Constants
    public static final String SIMPLE_SEARCH = "GENERAL";

    private static final int COLUMN_COUNT = 2;
    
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
            conn = new DBconnection("SearchCriteriaReport");
            //	Create cursor
            cursor = conn.getNewCursor("1");
            res = (cursor != null);
      
        	// The query counts search parts named GENERAL, matched without regard to case, per
        	// criteria string within the date filter. Grouping uses the raw criteria, so strings
        	// that differ only in case become separate rows.
        	if (res)
        	{
			    //  Details of this query (Note that criteria searches only):
			    //	1) SEARCHLOGPARTS stores each individual search's part of a particular
			    //  	search transaction. SEARCHLOG stores the whole of each search transaction.
			    //	2) SEARCHLOG - see above.
			    //  3) ID not null - selects only the search criteria parts.
			    //  4) {fn UCASE(...)} NAME = 'GENERAL' - limits criteria to a simple search.
			    //  5) ORDER BY SEARCHES DESC - orders returned values so that the most searched
			    //		items are first.
	            String sql =
	                "SELECT SEARCHLOGPARTS.CRITERIA, COUNT(SEARCHLOGPARTS.SEARCHLOGID) AS SEARCHES, " + 
	                    "{fn UCASE(SEARCHLOGPARTS.CRITERIA)}" +
	                    "FROM SEARCHLOG, SEARCHLOGPARTS " +
	                    "WHERE SEARCHLOGPARTS.SEARCHLOGID = SEARCHLOG.ID " +
						"AND SEARCHLOGPARTS.ID IS NOT NULL " + 
						"AND {fn UCASE(SEARCHLOGPARTS.NAME)} = '" + SIMPLE_SEARCH + "' " +
							getFilterString("SEARCHLOG.CREATEDDATE") +
	                    "GROUP BY SEARCHLOGPARTS.CRITERIA " +
	                    "ORDER BY SEARCHES DESC, {fn UCASE(SEARCHLOGPARTS.CRITERIA)}";
	            
	        	//	Run the report
	        	res = cursor.doSelect(sql);
            }
            // With no matching searches, the report has columns but no rows, and no error is set.
            if (res)
            {
                //  Set the number of columns
                reportData.setColumnCount(COLUMN_COUNT);
                
                //  Write out data
	            while(cursor.fetch())
	            {
	                IDataRow row = reportData.getNewRow();
	                row.set(CRITERIA, cursor.getString("CRITERIA"));
	                row.set(SEARCHES, new Integer(cursor.getInt("SEARCHES")));
				    
				    reportData.addRow(row);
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

    	if (!res)
		{
			reportData.setError(1);
		}
    }
}
