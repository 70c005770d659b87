/*
 * Tests the mail queue end to end. FormLetter and QueuedSMTPMessage write rows into the database
 * queue, and the send helper drains that queue through QueuedSMTPMailer.sendMessages into a
 * GreenMail SMTP server on a free port, whose received messages are then checked. setUp gives each
 * test an empty smtpqueue and two fresh form letters, one active and one inactive; tearDown
 * releases the database connection and stops the server. A last test starts a mailer thread to see
 * its main loop repeat.
 */
package com.quanevik.net.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueuedSMTPMailerTest
{
	GreenMail mGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
	DBconnection mConn;
	/**
	 * This instance is never started; the empty mainloop leaves it as a holder for the direct
	 * sendMessages calls in send().
	 */
	QueuedSMTPMailer mMailer = new QueuedSMTPMailer()
	{
		public void mainloop()
		{
		}
	};

	@Before
	public void setUp() throws Exception
	{
		mGreenMail.start();
		mConn = new DBconnection("QueuedSMTPMailerTest");
		sql("delete from smtpqueue");
		// The backslash escapes the underscore, which LIKE would otherwise match against any
		// single character.
		sql("delete from formletters where name like 'test\\_%'");
		// Active status 0 is the one init accepts; the inactive-letter test shows that 1 makes
		// init return false.
		addLetter("test_active", 0);
		addLetter("test_inactive", 1);
	}

	@After
	public void tearDown()
	{
		mConn.cleanup();
		mGreenMail.stop();
	}

	@Test
	public void queuedFormLetterIsDeliveredWithSubstitutions() throws Exception
	{
		FormLetter lLetter = new FormLetter();
		assertTrue(lLetter.init(mConn, "test_active"));
		lLetter.set("asset.name", "Billing");
		lLetter.set("registrar.email", "registrar@example.com");
		lLetter.addRecipient("user@example.com", Arrays.asList(new String[] {"cc@example.com"}));
		assertTrue(lLetter.send());
		lLetter.cleanup();

		// Counts queued messages sent, not deliveries, so it is 1 here.
		assertEquals(1, send());
		// one copy for the recipient, one for the carbon copy
		assertEquals(2, mGreenMail.getReceivedMessages().length);
		MimeMessage lMsg = mGreenMail.getReceivedMessages()[0];
		assertEquals("Accepted: Billing", lMsg.getSubject());
		assertEquals("Billing was accepted by registrar@example.com.", GreenMailUtil.getBody(lMsg).trim());
		assertEquals("registrar@example.com", lMsg.getFrom()[0].toString());
		assertEquals("cc@example.com", lMsg.getRecipients(Message.RecipientType.CC)[0].toString());
		// sent rows are marked and not sent again
		assertEquals(0, send());
	}

	@Test
	public void inactiveOrUnknownLetterIsNotSent() throws Exception
	{
		String[] lNames = {"test_inactive", "test_unknown"};
		for (int i = 0; i < lNames.length; i++)
		{
			FormLetter lLetter = new FormLetter();
			assertFalse(lLetter.init(mConn, lNames[i]));
			lLetter.addRecipient("user@example.com");
			assertFalse(lLetter.send());
		}
		assertEquals(0, send());
		assertEquals(0, mGreenMail.getReceivedMessages().length);
	}

	@Test
	public void messageWaitsForItsSendDate() throws Exception
	{
		QueuedSMTPMessage lMsg = new QueuedSMTPMessage();
		lMsg.init(mConn);
		lMsg.addRecipient("user@example.com");
		lMsg.setSubject("later");
		// The send date is an SQL expression, here one hour after now, so the message is not yet
		// due and send returns 0.
		lMsg.setSendDate("DATEADD('HOUR', 1, {fn NOW()})");
		assertTrue(lMsg.send());
		assertEquals(0, send());
	}

	@Test
	public void startedMailerRunsMainloopEveryDelay() throws Exception
	{
		// Two countdowns prove mainloop ran at least twice, not just once at start; a delay of 0
		// removes the wait between runs.
		final CountDownLatch lRuns = new CountDownLatch(2);
		QueuedSMTPMailer lMailer = new QueuedSMTPMailer()
		{
			public void mainloop()
			{
				lRuns.countDown();
			}
		};
		lMailer.setDelay(0);
		lMailer.start();
		assertTrue(lRuns.await(5, TimeUnit.SECONDS));
		lMailer.interrupt();
	}

	int send() throws Exception
	{
		return mMailer.sendMessages(mConn, "localhost:" + mGreenMail.getSmtp().getPort(), true, false);
	}

	void sql(String pSql) throws Exception
	{
		DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor(pSql);
		lCursor.doSQL();
		lCursor.cleanup();
	}

	void addLetter(String pName, int pActiveStatus) throws Exception
	{
		DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor("insert into formletters"
			+ " (id, name, subject, mailfrom, activestatus, message) values (?, ?, ?, ?, ?, ?)");
		lCursor.setLong(1, mConn.getNextID("FORMLETTERS"));
		lCursor.setString(2, pName);
		// Placeholders sit between <% and %>; with asset.name set to Billing, this subject becomes
		// "Accepted: Billing".
		lCursor.setString(3, "Accepted: <%asset.name%>");
		lCursor.setString(4, "<%registrar.email%>");
		lCursor.setInt(5, pActiveStatus);
		// The trailing <%unset%> is given no value, and the expected body in the first test shows
		// it is replaced by nothing.
		lCursor.setString(6, "<%asset.name%> was accepted by <%registrar.email%>.<%unset%>");
		lCursor.doSQL();
		lCursor.cleanup();
	}
}
