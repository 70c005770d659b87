package com.quanevik.reports;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

/**
 * Generates data for the Reuse By Asset report.
 */
public class ReuseByAssetReport extends DateRangeReport
{
    /**
     * Column indexes into each report row. COLUMN_COUNT must stay one more than the highest index.
     */
    public static final int ASSETNAME = 0;
    public static final int VERSION = 1;
	public static final int ASSETTYPE = 2;
    public static final int DEVELOPMENTHOURS = 3;
    public static final int TIMESEXTRACTED = 4; //"EXTRACTED" counts every status, including deployed and rejected.
    public static final int TIMESDEPLOYED = 5;
    public static final int TIMESREJECTED = 6;
    public static final int ASSETKEY = 7;

    private static final int COLUMN_COUNT = 8;
    
    private static final String DEPLOYED = "DEPLOYED";
    private static final String REJECTED = "REJECTED";
       
    /**
     * Runs the report.
     * @param reportData Report data.
     */
    public void run(IReportData reportData)
    {                
        boolean res = true;
        DBconnection conn = null;
        DBcursorEx cursor = null;

        try
        {
			//  First, get "assembly statistics"
            conn = new DBconnection("ReuseByAssetReport");
            //	Create cursor
            cursor = conn.getNewCursor("1");
            res = (cursor != null);
			// The query returns one row per asset and upper-cased status, ordered by asset ID, so
			// all rows for an asset arrive together. The loop below relies on that order to build
			// one report row per asset.
			if (res)
			{
				//  Collect counts per asset and status.
				String sql = "SELECT PROJECTSASSETS.ASSETID, {fn UCASE(PROJECTSASSETS.STATUS)} AS ASSETSTATUS, COUNT(PROJECTSASSETS.ID) AS STATUSCOUNT " + 
							 "FROM PROJECTSASSETS " + 
							 "WHERE PROJECTSASSETS.INACTIVE = 0 " + getFilterString("PROJECTSASSETS.EXTRACTIONDATE") + 
							 "GROUP BY PROJECTSASSETS.ASSETID, {fn UCASE(PROJECTSASSETS.STATUS)} " + 
							 "ORDER BY PROJECTSASSETS.ASSETID";

				//	Run the report
				res = cursor.doSelect(sql);
			}
            if (res)
            {
				//  Set the number of columns and the asset key column
				reportData.setColumnCount(COLUMN_COUNT);				
				reportData.addIndex(ASSETKEY);
                
                //  Prepare variables (one Usage Report line item)
                int timesExtracted = 0;
                int timesDeployed = 0;
				int timesRejected = 0;
				Integer curAssetId = null;
				                    
                //  Collect data for all assets.
                while (res && cursor.fetch())
                {
					Integer assetId = new Integer(cursor.getInt("ASSETID"));
					
					//  if the asset ID has changed, write out the data
					if (!assetId.equals(curAssetId))
					{
					    // The first fetched row has no previous asset to write.
					    if (curAssetId != null)
					    {
					        // A false result ends the loop through the while condition.
					        res = putAssetData(curAssetId, timesExtracted, timesDeployed, timesRejected, reportData, conn);
					    }

						//	Reset variables for next asset
						timesExtracted = 0;
						timesDeployed = 0;
						timesRejected = 0;
						curAssetId = assetId;
					}

					String assetStatus = cursor.getString("ASSETSTATUS");            
					int statusCount = cursor.getInt("STATUSCOUNT");
					// The status is upper-cased in SQL, so it matches these upper-case constants
					// regardless of how it was stored. For example, rows DEPLOYED 3, REJECTED 1
					// and PENDING 2 give extracted 6, deployed 3 and rejected 1.
					if (assetStatus.equals(DEPLOYED))
					{
						timesDeployed = statusCount;
					}
					else if (assetStatus.equals(REJECTED))
					{                		         
	            		timesRejected = statusCount;
					}
					//	Extracted refers to deployed + other.
					timesExtracted += statusCount;
				}
                
                //  Write out the data for the last asset
                if (curAssetId != null)
                {
                	// With no fetched rows, curAssetId stays null, so no rows are added and no
                	// error is set.
                	res = putAssetData(curAssetId, timesExtracted, timesDeployed, timesRejected, reportData, conn);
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
            // Any failure sets error 1. Rows that were already added stay in reportData.
            reportData.setError(1);
        }
    }
    
    /**
     * Writes out the data for a single asset.
     * @param assetId The asset ID.
     * @param timesExtracted Number of times the asset extracted.
     * @param timesDeployed Number of times the asset deployed.
     * @param timesRejected Number of times the asset rejected.
     * @param reportData Report data.
     * @param conn <code>DBconnection</code> object.
     * @return <code>false</code> if an error occurs.
     */
    private boolean putAssetData(Integer assetId, int timesExtracted, int timesDeployed, int timesRejected, IReportData reportData, DBconnection conn)
	{
		boolean res = true;
		Asset asset = null;
		try
		{
			asset = AssetFactory.getInstance().get(conn, assetId.intValue());
		}
		catch (Exception e)
		{
			// If the asset lookup fails, no row is added and the caller's res becomes false.
			res = false;
		}
		if (res)
		{
			Double developmentHours = null;
			// Missing hours leave the cell null. Unparsable hours become 0.0.
			String developmentHoursData = asset.getCustomDataString("/custom-data/development-hours");
			if (developmentHoursData != null)
			{
			    try
				{
					developmentHours = new Double(developmentHoursData);
				}
				catch (NumberFormatException e)
				{
					developmentHours = new Double(0.0);
				}
			}
			String assetName = asset.getName();
			String version = asset.getVersion();
						
            IDataRow row = reportData.getNewRow();
            row.set(ASSETNAME, assetName);
            row.set(VERSION, version);
            row.set(ASSETTYPE, asset.getTypeName(conn));
            row.set(DEVELOPMENTHOURS, developmentHours);
            row.set(TIMESEXTRACTED, new Integer(timesExtracted));
            row.set(TIMESDEPLOYED, new Integer(timesDeployed));
            row.set(TIMESREJECTED, new Integer(timesRejected));
            row.set(ASSETKEY, new AssetKey(assetId, assetName, version));
            reportData.addRow(row);
        }
		return res;
	}
}
