package com.quanevik.reports;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.sql.SQLException;

/**
 * Handles creation of the data for the Asset Ratings report.  This report produces summary ratings data
 * for each asset, including 1-5 star breakdown of ratings.
 */
public class AssetRatingsReport extends GenericReport {
	// asset ratings data
	public static final int ASSETNAME      = 0;
	public static final int ASSETVERSION   = 1;
	public static final int ASSETTYPEID    = 2;
	public static final int ASSETTYPENAME  = 3;
	/**
	 * ONESTAR through FIVESTARS must stay consecutive, because getAssetRatings writes the count
	 * for rating i + 1 into column ONESTAR + i.
	 */
	public static final int ONESTAR        = 4;
	public static final int TWOSTARS       = 5;
	public static final int THREESTARS     = 6;
	public static final int FOURSTARS      = 7;
	public static final int FIVESTARS      = 8;
	public static final int ASSETKEY       = 9;
	private static final int COLUMN_COUNT = 10;
	
    /**
     * Builds the ratings data for every reviewed asset.
     * 
     * @param reportData	the destination for the report data
     */
    public void run(IReportData reportData)
    {
		boolean res = true;
		
		DBconnection conn = null;
		DBcursorEx cursor = null;
		DBcursorEx cursor2 = null;
		try
		{
			conn = new DBconnection("AssetRatingsReport");
			cursor = conn.getNewCursor("1");
			res = (cursor != null);
			
			// read all the assets that have reviews
			if (res)
			{
				// DISTINCT collapses the join, which has one row per review, to one row per asset.
				// Only assets with at least one review appear.
				String sql = "SELECT DISTINCT " +
							 	"ASSETS.ID AS ASSETID, " +
							 	"ASSETS.NAME, " +
							 	"ASSETS.VERSION, " +
							  	"ASSETTYPES.ID AS ASSETTYPEID, " +
							  	"ASSETTYPES.NAME AS ASSETTYPENAME " +
							 "FROM " +
							 	"ASSETS, " +
							 	"ASSETTYPES, " +
							 	"REVIEWS " +
							 "WHERE " +
							  	"ASSETS.ASSETTYPEID = ASSETTYPES.ID " +
							  	"AND ASSETS.ID = REVIEWS.ASSETID " +
							  	"AND ASSETS.ACTIVESTATUS <= 20";
				res = cursor.doSelect(sql);
			}
			
			// populate the result container
			if (res)
			{
				// insert data
				reportData.setColumnCount( COLUMN_COUNT );
				reportData.addIndex( ASSETKEY );
				
				// A second cursor runs each asset's ratings query while cursor is still being
				// fetched.
				cursor2 = conn.getNewCursor("2");
				
				// step through the records
				while (res && cursor.fetch())
				{
					// If the ratings query fails, this row is dropped, the loop ends through res,
					// and the report is marked in error.
					IDataRow row = reportData.getNewRow();
					
					int assetId  = cursor.getInt("ASSETID");
					String assetName = cursor.getString("NAME");
					String assetVersion = cursor.getString("VERSION");
					
					// get ratings data - the asset id is needed
					res = getAssetRatings(assetId, cursor2, row);
					
					// continue
					if (res)
					{
						// set columns
						row.set(ASSETNAME,     assetName);
						row.set(ASSETVERSION,  assetVersion);
						row.set(ASSETTYPEID,   new Integer(cursor.getInt("ASSETTYPEID")));
						row.set(ASSETTYPENAME, cursor.getString("ASSETTYPENAME"));
						row.set(ASSETKEY,      new AssetKey(new Integer(assetId), assetName, assetVersion));
	
						// add row to report result
						reportData.addRow(row);
					}
				}
			}
		}
		catch(Exception e)
		{
			res = false;
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			// Cursors are released before the connection that created them.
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
		
		// signal error
		if (!res)
		{
			reportData.setError(1);
		}
    }

    /**
     * Fills the ONESTAR..FIVESTARS columns of row with review counts per rating for one asset.
     * Ratings outside 1-5 are ignored and ratings with no reviews stay 0. For example, counts {3:
     * 4, 5: 1} give 0, 0, 4, 0, 1. Returns false if the query fails, leaving the star columns
     * unset.
     */
    private boolean getAssetRatings(int assetId, DBcursorEx cursor, IDataRow row)
    {
    	// prepare output arrays
    	int[] stars = {0,0,0,0,0};
    	
    	// read rating counts; only ratings in the range 1-5 are counted
    	boolean res = true;
    	String sql;
    	try
    	{
	    	sql =  "SELECT " +
	    		   		"REVIEWS.RATING, " +
	    		   		"COUNT(ID) AS RATINGCOUNT " +
	    		   "FROM " +
	    		   		"REVIEWS " +
	    		   "WHERE REVIEWS.ASSETID = " + cursor.format(assetId) + " " +
	    		   "GROUP BY REVIEWS.RATING";
	    	res = cursor.doSelect(sql);
	    	
	    	// one record per rating value with its count
	    	if (res)
	    	{
	    		while (res && cursor.fetch())
	    		{
	    			int rating      = cursor.getInt("RATING");
	    			if (rating > 0 && rating <= stars.length)
	    			{
	    				stars[rating - 1] = cursor.getInt("RATINGCOUNT");
	    			}
	    		}
	    	}
    	} 
    	catch(SQLException sqle)
    	{
			res = false;
			DebugLog.getInstance().printStackTrace(sqle);
    	}
    	
    	
    	// populate results
    	if (res)
    	{
    		for (int i = 0; i < stars.length; i++)
    		{
    			row.set(ONESTAR + i, new Integer(stars[i]));
    		}
    	}
    	
    	return res;
    }
}
