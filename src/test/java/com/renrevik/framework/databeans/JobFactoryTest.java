/*
 * Checks that JobBean.save does not overwrite a state written to IMPEXPJOBS after the bean was
 * read. The bean's update time is set one second before a direct SQL update that marks the job
 * cancelling. A second save must then leave the cancelling state in the row.
 */
package com.renrevik.framework.databeans;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.Timestamp;

import org.junit.Test;

public class JobFactoryTest
{
	@Test
	public void aStateStoredAfterTheBeanWasReadIsKept() throws Exception
	{
		JobBean lJob = JobFactory.getInstance().create(1, "cancelled while running", JobBean.TYPE_EXPORT);
		lJob.setState(JobBean.STATE_RUNNING);
		lJob.save(true);
		// Set after the first save, so the bean holds a time older than the one the direct update
		// writes below.
		lJob.setUpdateTime(Timestamp.valueOf("2026-01-01 12:00:00.123"));

		// the job is cancelled a second after the bean was read, 5 ms past the second
		DBconnection lConn = new DBconnection();
		DBcursorEx lCursor = lConn.getNewCursor();
		try
		{
			lCursor.setSqlstmt("UPDATE IMPEXPJOBS SET STATE = ?, UPDATEDDATE = ? WHERE ID = ?");
			lCursor.setString(1, JobBean.STATE_CANCELLING);
			lCursor.setDate(2, Timestamp.valueOf("2026-01-01 12:00:01.005"));
			lCursor.setLong(3, lJob.getID());
			// Exactly one row must change, which shows the statement matched the job's ID.
			assertEquals(1, lCursor.doSQL());
		}
		finally
		{
			lCursor.cleanup();
			lConn.cleanup();
		}

		// This save runs with the bean still holding the running state it was given.
		lJob.save(true);
		assertEquals(JobBean.STATE_CANCELLING, JobFactory.getInstance().load(lJob.getID()).getState());
	}
}
