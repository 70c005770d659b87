package com.quanevik.reports;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;

import java.util.Date;

/**
 * Handles creation of the data for the Pending Asset Status report.
 */
public class PendingAssetStatusReport extends DateRangeReport {
	// indices for queue type data
	public static final int ASSETTYPEID   = 0; 
	public static final int ASSETTYPENAME = 1;
	public static final int QUEUETYPEID   = 2;
	public static final int SORTORDER     = 3;
	public static final int QUEUETYPENAME = 4;
	public static final int QUEUETYPEKEY  = 5;
	private static final int QUEUE_COLUMN_COUNT = 6;
	
	// indices for assets in queues data
	public static final int ASSETID     = 1;
	public static final int ASSETNAME   = 2;
	public static final int VERSION     = 3;
	public static final int QUEUETYPE   = 4;
	public static final int ENTEREDDATE = 5;
	public static final int APPROVEDDATE = 6;
	public static final int ASSETKEY    = 7;   // the instance of an asset in a registrar queue
	/**
	 * reportData rows use ASSETTYPEID (0) from the queue indices plus ASSETID..ASSETKEY (1-7),
	 * hence 8 columns. The two index sets overlap, and each applies only to its own container.
	 */
	private static final int COLUMN_COUNT = 8;
	
	
    /**
     * Builds the queue type data and the data of unregistered assets in the queues.
     * 
     * @param queueData		the destination for the queue report data
     * @param reportData	the destination for the report data
     */
    public void run(IReportData queueData, IReportData reportData)
    {
		boolean res = true;
		
		DBconnection conn = null;
		DBcursorEx cursor = null;
		try
		{
			conn = new DBconnection("PendingAssetStatusReport");
			cursor = conn.getNewCursor("1");
			res = (cursor != null);
			
			// first build the list of queue types for each asset type, even if there are no assets in these queues
			if (res)
			{
				// REGISTRARQUEUES is not joined, so every queue type of every asset type is listed
				// even when no assets are in it. Rows arrive by asset type, then queue sort order.
				String sql =  "SELECT " +
								 "ASSETTYPES.ID AS ASSETTYPEID, " +
								 "ASSETTYPES.NAME AS ASSETTYPENAME, " +
								 "REGISTRARQUEUETYPES.ID AS QUEUETYPEID, " +
								 "REGISTRARQUEUETYPES.SORTORDER, " +
								 "REGISTRARQUEUETYPES.NAME AS QUEUETYPENAME " +
								 "FROM " +
								 "ASSETTYPES, " +
								 "REGISTRARQUEUETYPES " +
								 "WHERE " +
									 "ASSETTYPES.ID = REGISTRARQUEUETYPES.ASSETTYPEID " +
									 "ORDER BY ASSETTYPES.ID, " +
									 "REGISTRARQUEUETYPES.SORTORDER";
				res = cursor.doSelect(sql);
			}
			
			// populate the queue data container
			if (res)
			{
				// insert data
				queueData.setColumnCount( QUEUE_COLUMN_COUNT );
				queueData.addIndex( QUEUETYPEKEY );
				
				// step through the records
				while (cursor.fetch())
				{
					IDataRow row = queueData.getNewRow();
					
					// fields used in key
					Integer assetTypeId = new Integer(cursor.getInt("ASSETTYPEID"));
					Integer sortOrder = new Integer(cursor.getInt("SORTORDER"));
					Integer queueTypeId = new Integer(cursor.getInt("QUEUETYPEID"));
					
					// set columns
					row.set(ASSETTYPEID,   assetTypeId);
					row.set(ASSETTYPENAME, cursor.getString("ASSETTYPENAME"));
					row.set(SORTORDER,     sortOrder);
					row.set(QUEUETYPEID,   queueTypeId);
					row.set(QUEUETYPENAME, cursor.getString("QUEUETYPENAME"));
					row.set(QUEUETYPEKEY,  new RegistrarQueueTypeKey(assetTypeId, sortOrder, queueTypeId));
					
					// add row to report result
					queueData.addRow(row);
				}
			}
			else
			{
				// bad queue initialization
				queueData.setError(1);
			}
			
			
			// get the assets in the pending queues filtered by entered date range
			if (res)
			{
				// Runs only if the queue stage succeeded. It reuses cursor, whose queue rows were
				// fully fetched above.
				String sql =  "SELECT " +
								"ASSETTYPES.ID AS ASSETTYPEID, " +
								"ASSETTYPES.NAME AS ASSETTYPENAME, " +
								"ASSETS.ID AS ASSETID, " +
								"ASSETS.NAME, " +
								"ASSETS.VERSION, " +
								"REGISTRARQUEUES.ID AS REGISTRARQUEUEID, " +
								"REGISTRARQUEUES.QUEUETYPE, " +
								"REGISTRARQUEUES.ENTEREDDATE, " +
								"REGISTRARQUEUES.APPROVEDDATE " +
								"FROM " +
								"ASSETTYPES, " +
								"ASSETS, " +
								"REGISTRARQUEUES " +
								"WHERE " +
									"ASSETS.ASSETTYPEID = ASSETTYPES.ID " +
									"AND REGISTRARQUEUES.ASSETID = ASSETS.ID " +
									"AND ASSETS.REGISTEREDDATE IS NULL " +   // asset is not registered
									getFilterString("REGISTRARQUEUES.ENTEREDDATE");
				res = cursor.doSelect(sql);
			}
			
			// populate the result container
			if (res)
			{
				// insert data
				reportData.setColumnCount( COLUMN_COUNT );
				// Only assets with no registered date are included, filtered by the date they
				// entered a queue.
				reportData.addIndex( ASSETKEY );
				
				// step through the records
				while (cursor.fetch())
				{
					// prepare data shared by key and rows
					Integer assetTypeId  = new Integer(cursor.getInt("ASSETTYPEID"));
					String  assetTypeName  = cursor.getString("ASSETTYPENAME");
					Date    enteredDate = cursor.getDate("ENTEREDDATE");
					Integer assetId     = new Integer(cursor.getInt("ASSETID"));
					String  assetName   = cursor.getString("NAME");
					String  assetVersion = cursor.getString("VERSION");
					Integer queueId     = new Integer(cursor.getInt("REGISTRARQUEUEID"));
					
					IDataRow row = reportData.getNewRow();
					
					// set columns
					row.set(ASSETTYPEID,  assetTypeId);
					row.set(ASSETID,      assetId);
					row.set(ASSETNAME,    assetName);
					row.set(VERSION,      assetVersion);
					row.set(QUEUETYPE,    new Integer(cursor.getInt("QUEUETYPE")));
					row.set(ENTEREDDATE,  enteredDate);
					row.set(APPROVEDDATE, cursor.getDate("APPROVEDDATE"));
					// queueId is the REGISTRARQUEUES row id. It is the last tiebreaker in
					// QueuedAssedKey, so entries for the same asset on the same day keep separate
					// keys.
					row.set(ASSETKEY,     new QueuedAssedKey(assetTypeName, assetTypeId, assetId, assetName, assetVersion, enteredDate, queueId));

					// add row to report result
					reportData.addRow(row);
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
			// Both containers are flagged on any failure, even one in the second stage after
			// queueData was filled.
			queueData.setError(1);
			reportData.setError(1);
		}
    }
}
