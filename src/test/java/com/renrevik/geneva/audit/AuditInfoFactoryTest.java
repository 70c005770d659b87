/*
 * Drives AuditInfoFactory over one connection. Two modify records are saved for the same target,
 * and the first is changed and saved again. It is then read back by ID, listed with the others for
 * the target, and the latest record is fetched on its own. The target ID comes from
 * System.nanoTime, so records from other runs do not enter the counts.
 */
package com.renrevik.geneva.audit;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.BaseEntity;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Audit records in GENAUDITLOG: saved (insert, then update under the same id) and read back, the
 * latest first.
 */
public class AuditInfoFactoryTest
{
	@Test
	public void recordsAreSavedUpdatedAndReadLatestFirst() throws Exception
	{
		long lOnId = System.nanoTime();
		BaseEntity lBy = new BaseEntity(), lOn = new BaseEntity();
		lBy.setEntityType("user");
		lBy.setID(1);
		lOn.setEntityType("thing");
		lOn.setID(lOnId);
		AuditInfoFactory lFactory = AuditInfoFactory.getInstance();
		DBconnection lConn = new DBconnection("AuditInfoFactoryTest");
		try {
			EntityAuditInfo lFirst = lFactory.save(lConn, new EntityAuditInfo(lBy, lOn, EntityAuditInfo.ACTION_MODIFY, "first", new Date()));
			EntityAuditInfo lSecond = lFactory.save(lConn, new EntityAuditInfo(lBy, lOn, EntityAuditInfo.ACTION_MODIFY, "second", new Date()));
			lFirst.setActionData("first, amended");
			// Saving a record that already has an ID must update its row rather than insert a
			// third, which the list size of 2 below checks.
			lFactory.save(lConn, lFirst);

			EntityAuditInfo lRead = lFactory.get(lConn, lFirst.getId());
			assertEquals("first, amended", lRead.getActionData());
			assertEquals("user", lRead.getPerformedByEntity());
			// The target ID must come back as the long it was saved with.
			assertEquals(lOnId, lRead.getPerformedOnID());
			List lAll = lFactory.getAll(lConn, "thing", lOnId, EntityAuditInfo.ACTION_MODIFY);
			assertEquals(2, lAll.size());
			// The list is newest first, so the record saved second must head it.
			assertEquals(lSecond.getId(), ((EntityAuditInfo) lAll.get(0)).getId());
			// Looking up by target type, ID and action must return only the latest record, here
			// the one saved second.
			assertEquals("second", lFactory.get(lConn, "thing", lOnId, EntityAuditInfo.ACTION_MODIFY).getActionData());
		} finally {
			// The connection is released in finally even when an assertion fails.
			lConn.cleanup();
		}
	}
}
