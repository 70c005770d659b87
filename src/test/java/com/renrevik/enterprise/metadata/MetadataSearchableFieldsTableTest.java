/*
 * Checks that MetadataSearchableFieldsTable does not insert a queued row already stored in
 * METADATASEARCHABLEFIELDS. One row is saved, then a second table instance queues a new path plus
 * the same row again, and a count on that path must find exactly one row.
 */
package com.renrevik.enterprise.metadata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

public class MetadataSearchableFieldsTableTest
{
	@Test
	public void aQueuedRowThatIsAlreadyStoredIsNotInsertedAgain() throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			// nanoTime serves as a path ID that is unlikely to exist already, so the count
			// reflects only this test's rows.
			long lPath = System.nanoTime();
			MetadataSearchableFieldsTable lTable = new MetadataSearchableFieldsTable(lConn);
			lTable.insertRow(1, 1, lPath, 1, "STRVAL", true, true, "");
			lTable.save();
			lTable = new MetadataSearchableFieldsTable(lConn);
			lTable.insertRow(1, 1, lPath + 1, 1, "STRVAL", true, true, "");
			// The duplicate is queued after a different row, so the check covers a stored row that
			// is not first in the batch.
			lTable.insertRow(1, 1, lPath, 1, "STRVAL", true, true, "");
			lTable.save();

			DBcursorEx lCursor = lConn.getNativeConnection().prepareCursor("select count(*) from METADATASEARCHABLEFIELDS where XPATHID = ?");
			try
			{
				lCursor.setLong(1, lPath);
				lCursor.doSelect();
				lCursor.fetch();
				assertEquals(1, lCursor.getInt(1));
			}
			finally
			{
				lCursor.cleanup();
			}
		}
		finally
		{
			lConn.cleanup();
		}
	}
}
