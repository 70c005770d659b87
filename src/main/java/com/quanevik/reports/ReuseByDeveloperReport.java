package com.quanevik.reports;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

/**
 * Generates data for the Reuse By Developer report.
 */
public class ReuseByDeveloperReport extends DateRangeReport
{
    public static final int USERDISPLAYNAME = 0;
    public static final int ASSETSREUSED = 1;
    public static final int HOURSSAVED = 2;
    public static final int USERKEY = 3;
    
    private static final int COLUMN_COUNT = 4;
       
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
			//  First, get "reused statistics"
            conn = new DBconnection("ReuseByDeveloperReport");
            //	Create cursor
            cursor = conn.getNewCursor("1");
            res = (cursor != null);
			if (res)
			{
				//  Details of this query:
				//	1) ASSETSREUSED - calculates # of times an asset has been reused and keeps by user
				//	2) CMEEUSERS - keeps the 'active users'
				String sql = "SELECT ASSETSREUSED.USERID, ASSETSREUSED.ASSETID, ASSETSREUSED.TIMESREUSED " + 
					"FROM CMEEUSERS, (" +
						"SELECT PROJECTSASSETS.ADDEDBYUSERID AS USERID, PROJECTSASSETS.ASSETID, COUNT(PROJECTSASSETS.ID) AS TIMESREUSED " + 
						"FROM PROJECTSASSETS " + 
						"WHERE {fn UCASE(PROJECTSASSETS.STATUS)} = 'DEPLOYED' " +
						"AND PROJECTSASSETS.INACTIVE = 0 " +
						getFilterString("PROJECTSASSETS.DEPLOYMENTDATE") +
						"GROUP BY PROJECTSASSETS.ADDEDBYUSERID, PROJECTSASSETS.ASSETID" +
						") ASSETSREUSED " +
					"WHERE CMEEUSERS.ENTSECUSERID = ASSETSREUSED.USERID " +
					"AND CMEEUSERS.ACTIVESTATUS <= 20 ORDER BY ASSETSREUSED.USERID";
                // Logs the full SQL text, including the date filter.
                DebugLog.getInstance().log(sql);
                          
				//	Run the sql
				res = cursor.doSelect(sql);
			}
            
            if (res)
            {
                //  Set the number of columns and the user key column
                reportData.setColumnCount(COLUMN_COUNT);
                reportData.addIndex(USERKEY);
                
                //  Prepare variables
                String userDisplayName = null;
                int totalReused = 0;
                double totalHoursSaved = 0;                    
                Integer curUserId = null;
                
                // The totals are written out whenever the user ID differs from the previous row's.
                // The query orders the rows by user, so each user ends up in one report row.
                while (res && cursor.fetch())
                {
                    Integer userId = new Integer(cursor.getInt("USERID"));
                    
                    //  load the user for this row
                    CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, userId.longValue());                    
                    // Inactive users are skipped before the change check. Their rows neither write
                    // out the current user nor add to any total.
                    if (user.isStatusInactive())
					{
						//  if the user is 'inactive', go to the next one
						continue;
					}
                    
                    //  if the user has changed, wrap up the current user, if any
					if (!userId.equals(curUserId))
					{
                        if (curUserId != null)
						{
                            res = putUserData(curUserId, userDisplayName, totalReused, totalHoursSaved,
                                reportData);
                        }
                        // The display name comes from the first row of each user, because it is
                        // written out only when the next user starts.
                        userDisplayName = user.getDisplayName();
                        
                        //  start counting the new user
                        totalReused = 0;
                        totalHoursSaved = 0;                    
                        curUserId = userId;
                    }
                    
                    //  count the hours needed to create the component, if we can
                    int timesReused = cursor.getInt("TIMESREUSED");
                    
                    int assetId = cursor.getInt("ASSETID");
                    // If the asset lookup throws, the whole report ends with error 1.
                    Asset asset = AssetFactory.getInstance().get(conn, assetId);            
                    double hoursSaved = 0;
                    String developmentHoursData = asset.getCustomDataString("/custom-data/development-hours");
                    try
                    {
                        if (developmentHoursData != null)
                        {
                            // Hours saved equal reuses times development hours. For example, 4
                            // reuses of an asset with "12.5" hours give 50.0.
                            hoursSaved = timesReused * Double.parseDouble(developmentHoursData);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        //  if we can't parse the hours string into a double,
                        //  hoursSaved remains set to 0.
                    }
                    
                    //  add to appropriate counters
                    totalReused += timesReused;
                    totalHoursSaved += hoursSaved;

                }
                
                //  Write out the data for the last user
                if (curUserId != null)
                {
                    // With no fetched rows, or only rows from inactive users, nothing is written.
                    res = putUserData(curUserId, userDisplayName, totalReused, totalHoursSaved,
                        reportData);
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
    
    /**
     * Writes out the data for a single user.
     * @param userId The user's ID.
	 * @param userDisplayName The display name for the user.
     * @param assetsReused Times reused.
     * @param hoursSaved Total number of hours saved.
     * @param reportData Report data.
     * @return <code>false</code> if an error occurs.
     */
    private boolean putUserData(Integer userId, String userDisplayName, int assetsReused, double hoursSaved, 
        IReportData reportData)
	{
		// This always returns true, so the callers' res stays true.
		boolean res = true;
 
 		IDataRow row = reportData.getNewRow();
		row.set(USERDISPLAYNAME, userDisplayName);
		row.set(ASSETSREUSED, new Integer(assetsReused));
		row.set(HOURSSAVED, new Double(hoursSaved));
		row.set(USERKEY, new DisplayNameKey(userId, userDisplayName));
		reportData.addRow(row);

		return res;
	}
}
