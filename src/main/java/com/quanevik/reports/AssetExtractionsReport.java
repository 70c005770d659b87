/*
 * Loads asset extraction records for a date range into an IReportData table. run selects each
 * active project-asset link (INACTIVE = 0) with its asset, asset type, project and adding user,
 * filtered on the extraction date. It writes one row per result, including the link's status. The
 * ASSETKEY column holds an AssetDateNameKey and is registered as an index. The cursor and
 * connection are released in a finally block, and any failure sets error 1 on the report data.
 */
package com.quanevik.reports;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.util.Date;

public class AssetExtractionsReport extends DateRangeReport
{
    /**
     * Row column positions; STATUS shifts the later columns one place compared with the
     * deployments report, so COLUMN_COUNT is 10.
     */
    public static final int ASSETID = 0;
    public static final int ASSETNAME = 1;
    public static final int VERSION = 2;
    public static final int ASSETTYPEID = 3;
    public static final int ASSETTYPENAME = 4;
    public static final int EXTRACTIONDATE = 5;
    public static final int STATUS = 6;
    public static final int PROJECTNAME = 7;
    public static final int USERDISPLAYNAME = 8;
    public static final int ASSETKEY = 9;
    private static final int COLUMN_COUNT = 10;
    
    public AssetExtractionsReport()
    {
        
    }
    
    public void run( IReportData reportData )
    {
        boolean res = true;
        
        DBconnection conn = null;
        DBcursorEx cursor = null;
        
        try
        {
            conn = new DBconnection("AssetExtractionsReport");
            
            cursor = conn.getNewCursor("1");
            // A null cursor skips the query and ends with error 1.
            res = (cursor != null);

            if ( res )
            {
	            // Unlike the deployments query there is no status condition: rows are limited to
	            // active links, and STATUS is returned so each row shows it. getFilterString adds
	            // the EXTRACTIONDATE condition.
	            String sql =
	            	new StringBuilder()
	            	.append("SELECT ASSETS.ID AS ASSETID, ASSETS.NAME AS ASSETNAME, ASSETS.VERSION, ASSETTYPES.ID AS ASSETTYPEID, ASSETTYPES.NAME AS ASSETTYPENAME, PROJECTSASSETS.ID AS PROJECTASSETID, PROJECTSASSETS.EXTRACTIONDATE, PROJECTSASSETS.STATUS, PROJECTS.NAME AS PROJECTNAME, USERS.")
	            		.append(getUserDisplayNameFiled())
	            		.append(" AS USERDISPLAYNAME ")
	            		.append("FROM ASSETS, ASSETTYPES, PROJECTSASSETS, PROJECTS, USERS ")
	            		.append("WHERE ASSETS.ASSETTYPEID = ASSETTYPES.ID ")
	            		.append("AND PROJECTSASSETS.ASSETID = ASSETS.ID ")
	            		.append("AND PROJECTSASSETS.ADDEDBYUSERID = USERS.ID ")
	            		.append("AND PROJECTSASSETS.PROJECTID = PROJECTS.ID ")
	            		.append("AND PROJECTSASSETS.INACTIVE = 0 ")
	            		.append(getFilterString("PROJECTSASSETS.EXTRACTIONDATE"))
	            		.toString();
	            
	            res = cursor.doSelect(sql);
            }
            
            if ( res )
            {
                reportData.setColumnCount(COLUMN_COUNT);
                reportData.addIndex(ASSETKEY);
                
                // Each fetched record becomes one row; its key orders by asset, then extraction
                // day, then project name ignoring case, then project-asset id.
                while ( cursor.fetch() )
                {
                    Integer assetId = new Integer(cursor.getInt("ASSETID"));
                    String assetName = cursor.getString("ASSETNAME");
                    String assetVersion = cursor.getString("VERSION");
                    Date extractionDate = cursor.getDate("EXTRACTIONDATE");
                    String projectName = cursor.getString("PROJECTNAME");
                    Integer projectAssetId = new Integer(cursor.getInt("PROJECTASSETID"));

                    IDataRow row = reportData.getNewRow();
                    
                    row.set(ASSETID, assetId);
                    row.set(ASSETNAME, assetName);
                    row.set(VERSION, assetVersion);
                    row.set(ASSETTYPEID, new Integer(cursor.getInt("ASSETTYPEID")));
                    row.set(ASSETTYPENAME, cursor.getString("ASSETTYPENAME"));
                    row.set(EXTRACTIONDATE, extractionDate);
                    row.set(STATUS, cursor.getString("STATUS"));
                    row.set(PROJECTNAME, projectName);
                    row.set(USERDISPLAYNAME, cursor.getString("USERDISPLAYNAME"));

					row.set(ASSETKEY,
							new AssetDateNameKey(assetId, assetName, assetVersion,
								extractionDate, projectName, projectAssetId));
					
                    reportData.addRow(row);
                }
            }
        }
        catch ( Exception e )
        {
			// Any exception is logged and turned into error 1 after the finally block has released
			// the cursor and connection.
			res = false;
            DebugLog.getInstance().printStackTrace(e);
        }
        finally
        {
            if ( cursor != null ) cursor.cleanup();
            
            if ( conn != null ) conn.cleanup();
        }
        
        if ( !res ) reportData.setError(1);
    }
}
