package com.quanevik.reports;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.util.Date;

/**
 * Generates data for the Reuse By Project report.
 */
public class ReuseByProjectReport extends DateRangeReport
{
    public static final int DEPARTMENTID = 0;
    public static final int DEPARTMENTNAME = 1;
    public static final int PROJECTNAME = 2;
    public static final int STARTDATE = 3;
    public static final int CLOSED = 4;
    public static final int ASSETSREUSED = 5;
    public static final int HOURSSAVED = 6;
    
    private static final int COLUMN_COUNT = 7;
       
    //	Project filters
    private boolean showOpen = false;
    /**
     * When both flags are equal, either both false or both true, no CLOSED condition is added and
     * all projects are shown.
     */
    private boolean showClosed = false;

    /**
     * Sets the filters for project state.
     * @param showOpen Should open projects be shown.
     * @param showClosed Should closed projects be shown.
     */
    public void setProjectFilter(boolean showOpen, boolean showClosed)
    {
        this.showOpen = showOpen;
        this.showClosed = showClosed;
    }
    
    /**
     * Runs the report.
     * @param reportData Report data.
     */
    public void run(IReportData reportData)
    {                
        DBconnection conn = null;
        DBcursorEx cursor = null;
        boolean res = true;
        
        try
        {
			//  First, get "reused statistics"
            conn = new DBconnection("ReuseByProjectReport");
            //	Create cursor
            cursor = conn.getNewCursor("1");
            res = (cursor != null);
            // The query counts non-rejected, active links per project and asset. The order is
            // department name, then department ID, then closed projects first, then project name,
            // then project ID. That keeps each project's rows consecutive and groups projects
            // under their department.
            if (res)
            {
				String sql =
					"SELECT DEPARTMENTS.ID AS DEPARTMENTID, DEPARTMENTS.NAME AS DEPARTMENTNAME, " +
						"PROJECTS.NAME AS PROJECTNAME, PROJECTS.CLOSED, PROJECTS.STARTDATE, " +
						"ASSETSREUSED.PROJECTID, ASSETSREUSED.ASSETID, ASSETSREUSED.TIMESREUSED, " +
						"{fn UCASE(DEPARTMENTS.NAME)}, {fn UCASE(PROJECTS.NAME)} " +
					"FROM DEPARTMENTS, PROJECTS, (" +
						"SELECT PROJECTSASSETS.PROJECTID, PROJECTSASSETS.ASSETID, COUNT(PROJECTSASSETS.ID) AS TIMESREUSED " +
						"FROM PROJECTSASSETS " +
						"WHERE PROJECTSASSETS.INACTIVE = 0 " +
						"AND NOT {fn UCASE(PROJECTSASSETS.STATUS)} = 'REJECTED' " +
						"GROUP BY PROJECTSASSETS.PROJECTID, PROJECTSASSETS.ASSETID" +
						") ASSETSREUSED " +
					"WHERE DEPARTMENTS.ID = PROJECTS.DEPARTMENTID " +
					"AND PROJECTS.ID = ASSETSREUSED.PROJECTID " +
					getFilterString("PROJECTS.STARTDATE") +
					"ORDER BY {fn UCASE(DEPARTMENTS.NAME)}, DEPARTMENTS.ID, " +
						"PROJECTS.CLOSED DESC, {fn UCASE(PROJECTS.NAME)}, ASSETSREUSED.PROJECTID";
					
				//	Run the sql
				res = cursor.doSelect(sql);
            }

            if (res)
            {
                //  Set the number of columns
                reportData.setColumnCount(COLUMN_COUNT);
                
                //  Keep track of department/project names, dates
                int departmentId = 0;
                String departmentName = null;
                String projectName = null;
                Date startDate = null;
                boolean closed = false;

                //  Prepare variables
                int totalAssetsReused = 0;
                double totalHoursSaved = 0;                    
                Integer curProjectId = null;

                while (res && cursor.fetch())
                {
                    Integer projectId = new Integer(cursor.getInt("PROJECTID"));
                                        
                    //  if the project has changed, write out the old project
					if (!projectId.equals(curProjectId))
					{
					    if (curProjectId != null)
						{
							// The previous project's details and totals are written before they
							// are replaced below.
							res = putProjectData(departmentId, departmentName, projectName,
								startDate, closed, totalAssetsReused, totalHoursSaved,
								reportData);
					    }

					    //  keep track of department, project data
	                    departmentId = cursor.getInt("DEPARTMENTID");
	                    departmentName = cursor.getString("DEPARTMENTNAME");
	                    projectName = cursor.getString("PROJECTNAME");
	                    startDate = cursor.getDate("STARTDATE");
	                    closed = cursor.getBoolean("CLOSED");
	                    
						//	Reset variables for next Project
						totalAssetsReused = 0;
						totalHoursSaved = 0;
						curProjectId = projectId;
					}
                    
                    //  count the hours needed to create the component, if we can
                    int timesReused = cursor.getInt("TIMESREUSED");
                    
                    int assetId = cursor.getInt("ASSETID");
                    Asset asset = AssetFactory.getInstance().get(conn, assetId);            
                    double hoursSaved = 0;
                    String developmentHoursData = asset.getCustomDataString("/custom-data/development-hours");
                    if (developmentHoursData != null)
                    {
	                    try
	                    {
	                        // For example, 3 reuses of an asset with "8" development hours add
	                        // 24.0 hours.
	                        hoursSaved = timesReused * Double.parseDouble(developmentHoursData);
	                    }
	                    catch (NumberFormatException nfe)
	                    {
	                        //  if we can't parse the hours string into a double,
	                        //  hoursSaved remains set to 0.
	                    }
                    }
                    
                    //  add to appropriate counters
                    totalAssetsReused += timesReused;
                    totalHoursSaved += hoursSaved;
                }
                
                //  Write out the data for the last project
                if (curProjectId != null)
                {
                    res = putProjectData(departmentId, departmentName, projectName,
                        startDate, closed, totalAssetsReused, totalHoursSaved,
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
     * Writes out the data for a single project.
     * @param departmentId Department id.
     * @param departmentName Department name.
     * @param projectName Project name.
     * @param startDate Project start date.
     * @param closed Closed flag.
     * @param assetsReused Total assets reused.
     * @param hoursSaved Total hours saved.
     * @param reportData Report data.
     * @return <code>false</code> if an error occurs.
     */
    private boolean putProjectData(int departmentId, String departmentName, String projectName,
        Date startDate, boolean closed, int assetsReused, double hoursSaved, 
        IReportData reportData)
	{
		boolean res = true;
 
 		IDataRow row = reportData.getNewRow();        
		row.set(DEPARTMENTID, new Integer(departmentId));
		// The department name is stored with a "Department: " prefix.
		row.set(DEPARTMENTNAME, "Department: " + departmentName);
		row.set(PROJECTNAME, projectName);
		row.set(STARTDATE, startDate);
		row.set(CLOSED, new Boolean(closed));
		row.set(ASSETSREUSED, new Integer(assetsReused));
		row.set(HOURSSAVED, new Double(hoursSaved));
		reportData.addRow(row);
		
		// Always true.
		return res;
	}    
	
	/**
	 * Override DateRangeReport's getFilterString() method to put
	 * out filters for project state.
	 * @param datePropertyName Name of the date column to filter on.
	 * @return Filter fragment.
	 */
	@Override
	protected String getFilterString(String datePropertyName)
	{
		// run() calls this override with PROJECTS.STARTDATE. The project-state condition therefore
		// lands in the same WHERE clause as the date filter.
		StringBuffer filter = new StringBuffer(super.getFilterString(datePropertyName));
		
		// A CLOSED condition is added only when exactly one of the two flags is set.
		if (showOpen != showClosed)
		{
		    if (showOpen)
		    {
		        // Appended conditions start with AND and end with a space, so they can sit between
		        // other conditions and ORDER BY.
		        filter.append("AND PROJECTS.CLOSED = 0 ");
		    }
		    else
		    {
		        filter.append("AND PROJECTS.CLOSED = 1 ");
		    }
		}
		return filter.toString();
	}
}
