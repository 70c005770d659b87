/*
 * Checks that an Audit stores each log call as a message loadable through AuditFactory and renders
 * the messages to a plaintext file. It also checks that audits can be listed by entity type and
 * deleted together with their messages.
 */
package com.renrevik.enterprise.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.util.HashMapList;

public class AuditTest
{
	@Test
	public void messagesAreStoredWithTheAuditAndWrittenReadably() throws Exception
	{
		Audit lAudit = new Audit("Audit Log", "testentity", 42, 1);
		lAudit.log(1, 0, 1600, new String[] { "Overview" }, "", 1);
		lAudit.log(1, 0, 1305, null, "", 1);
		// Null filters and 0 load every message of this audit, in logging order.
		List lMessages = AuditFactory.getInstance().load(lAudit.getBean(), null, null, 0);
		assertEquals(2, lMessages.size());
		assertEquals("Tab Overview approved.", ((AuditMsgBean) lMessages.get(0)).getSummary());

		File lFile = File.createTempFile("audit", ".txt");
		try
		{
			lAudit.format(lFile, "plaintext");
			// Lines are split on CRLF: a header line, then one line per message ending in " - "
			// and its summary.
			String[] lLines = new String(Files.readAllBytes(lFile.toPath()), "UTF-8").split("\r\n");
			assertEquals(3, lLines.length);
			assertTrue(lLines[0].startsWith("Audit: Audit Log, created "));
			assertTrue(lLines[1].endsWith(" - Tab Overview approved."));
			assertTrue(lLines[2].endsWith(" - Accepted."));
		}
		finally
		{
			lFile.delete();
		}
	}

	@Test
	public void jobAuditsAreLoadedByTypeAndDeletedWithTheirMessages() throws Exception
	{
		Audit lAudit = new Audit("Job audit", "impexpjob", 4711, 1);
		lAudit.log(1, 0, 1305, null, "", 1);
		long lID = lAudit.getBean().getID();
		List lAll = AuditFactory.getInstance().load("impexpjob", null);
		assertTrue(lAll.stream().anyMatch(b -> ((AuditBean) b).getID() == lID));
		// An empty HashMapList filter must select the same audits as a null one.
		assertEquals(lAll.size(), AuditFactory.getInstance().load("impexpjob", new HashMapList()).size());

		AuditFactory.getInstance().delete(lAudit.getBean());
		assertTrue(AuditFactory.getInstance().load("impexpjob", null).stream().noneMatch(b -> ((AuditBean) b).getID() == lID));
		// After delete, none of the audit's messages remain either.
		assertEquals(0, AuditFactory.getInstance().load(lAudit.getBean(), null, null, 0).size());
	}
}
