/*
 * Writes rows into the METADATAINDEX table as one JDBC batch. A caller takes a row ID from
 * getNextID, calls setRow once per row to bind twelve parameters and queue the row, then calls
 * save to run the batch. The prepared cursor is created from the native connection on the first
 * setRow and is shared by every later row until save. The DBconnection comes from the caller and
 * is never closed here.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.metadata.IMetadataIndexTable;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class MetadataIndexTable implements IMetadataIndexTable
{
	public DBconnection mConn;
	
	/**
	 * The parameter positions 1 to 12 follow the order of setRow's arguments.
	 */
	String mSql = "insert into METADATAINDEX (ID, ENTRYID, ENTITYTYPEDEFID, ENTITYTYPEID, ENTITYID, XPATHID,FULLXPATHID,FULLPARENTXPATHID, PARENTID, DATEVAL, NUMVAL, STRVAL) values (?,?,?,?,?,?,?,?,?,?,?,?)";
	private DBcursorEx mCursor = null;
	
	public MetadataIndexTable(DBconnection pConn)
	{
		mConn = pConn;
	}
	
	public long getNextID() throws SQLException
	{
		// ID generation is left to the connection, keyed by the table name.
		return mConn.getNextID("METADATAINDEX");
	}
	
	public void setRow(long pID, long pEntryId, long pEntityTypedefId, long pEntityTypeId, long pEntityId, long xPathId,long pFullXpathID, long pFullParentXpathID, long pParentId, Date pDateVal, Number pNumVal, String pStrVal) throws SQLException
	{
		DBcursorEx lCursor = getCursor();
		
		lCursor.setLong(1, pID);
		lCursor.setLong(2, pEntryId);

		// An entity type definition ID of 0 means none: columns 3 and 4 both become SQL NULL and
		// pEntityTypeId is ignored, so (0, 7) stores NULL, NULL. A nonzero definition with type ID
		// 0 stores 0.
		if (pEntityTypedefId == 0)
		{
			lCursor.setNull(3, Types.INTEGER);
			lCursor.setNull(4, Types.INTEGER);
		}
		else
		{
			lCursor.setLong(3, pEntityTypedefId);
			lCursor.setLong(4, pEntityTypeId);
		}
		
		lCursor.setLong(5, pEntityId);
		lCursor.setLong(6, xPathId);
		lCursor.setLong(7, pFullXpathID);
		lCursor.setLong(8, pFullParentXpathID);
		lCursor.setLong(9, pParentId);
		if (pDateVal == null)
		{
			lCursor.setDate(10, null);
		}
		else
		{
			// Converted through the millisecond timestamp, because the cursor takes a
			// java.sql.Date.
			java.sql.Date lDate = new java.sql.Date(pDateVal.getTime());
			lCursor.setDate(10, lDate);
		}
		if (pNumVal == null)
		{
			lCursor.setNull(11, Types.DOUBLE);
		}
		else
		{
			// Any Number is widened to double, so a Long above 2^53 may be rounded.
			lCursor.setDouble(11, pNumVal.doubleValue());
		}
		if (pStrVal == null)
		{
			 lCursor.setNull(12, Types.VARCHAR);
		}
		else
		{
			lCursor.setString(12, pStrVal);
		}
		
		// Only queues the row; nothing reaches the database until save.
		lCursor.addBatch();
	}
	
	/**
	 * @see IMetadataIndexTable#save()
	 */
	public void save() throws SQLException
	{
		try
		{
			// If setRow was never called the cursor is null and save does nothing; otherwise the
			// finally block cleans up the cursor even when executeBatch throws.
			if (mCursor != null)
			{
				mCursor.executeBatch();
			}
		}
		finally
		{
			if (mCursor != null)
			{
				mCursor.cleanup();
			}
		}

	}
	
	
	/**
	 * @see IMetadataIndexTable#getConnection()
	 */
	public DBconnection getConnection()
	{
		return mConn;
	}
	
	
	private DBcursorEx getCursor() throws SQLException
	{
		if (mCursor == null)
		{
			mCursor = mConn.getNativeConnection().prepareCursor(mSql);
		}
		
		return mCursor;
		
		
	}
}
