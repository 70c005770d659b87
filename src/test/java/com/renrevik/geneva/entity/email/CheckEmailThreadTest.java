/*
 * Two tests against GreenMail IMAP on a dynamic port, reached through the default JavaMail session
 * with its IMAP port redirected there. The first inserts an account keyed by a fresh
 * GENEMAILACCOUNTS ID and runs a CheckEmailThread with a one-second delay until it has polled
 * three times. It then checks that the account is among the thread's working accounts. Exactly one
 * message must be stored, with the right subject and body. The second calls checkMessageCount
 * directly for a message whose charset cannot be decoded, and checks that the message is still
 * unread on the server.
 */
package com.renrevik.geneva.entity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * CheckEmailThread polls the active accounts of genemailaccounts over IMAP (GreenMail) and stores
 * each unread message once in genemailmessages, its body in emailcontent.
 */
public class CheckEmailThreadTest
{
	@Test
	public void unreadMessagesAreStoredOnce() throws Exception
	{
		GreenMail lMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		lMail.start();
		DBconnection lConn = new DBconnection("CheckEmailThreadTest");
		// The fresh ID names the account row, its login and the subject, so rows left by other
		// runs never match the queries below.
		long lAccount = lConn.getNextID("GENEMAILACCOUNTS");
		CheckEmailThread lThread = new CheckEmailThread();
		try {
			// the thread connects through the JVM's default mail session: point its IMAP port at GreenMail
			Session.getDefaultInstance(System.getProperties(), null).getProperties()
				.setProperty("mail.imap.port", Integer.toString(lMail.getImap().getPort()));
			GreenMailUser lUser = lMail.setUser("checker@localhost", "checker" + lAccount, "secret");
			MimeMessage lMessage = new MimeMessage(Session.getInstance(new Properties()));
			lMessage.setFrom(new InternetAddress("sender@localhost"));
			lMessage.setRecipient(Message.RecipientType.TO, new InternetAddress("checker@localhost"));
			lMessage.setSubject("poll " + lAccount);
			lMessage.setText("hello");
			lUser.deliver(lMessage);
			// The ID and login are bound as parameters; server and password are literals in the
			// statement.
			DBcursorEx lCursor = lConn.getNativeConnection().prepareCursor(
				"insert into genemailaccounts (id, server, username, password, activestatus) values (?, '127.0.0.1', ?, 'secret', 0)");
			lCursor.setLong(1, lAccount);
			lCursor.setString(2, "checker" + lAccount);
			lCursor.doSQL();
			lCursor.cleanup();

			// One second between polls keeps the three iterations short.
			lThread.delayseconds = 1;
			// As a daemon, the thread cannot keep the JVM alive if it is still polling when the
			// tests end.
			lThread.setDaemon(true);
			lThread.start();
			// three polls: the message is stored at the first and marked read
			while (lThread.getIteration() < 3 && lThread.isAlive())
				Thread.sleep(100);
			// Working accounts are keyed by BigDecimal, and a BigDecimal never equals a Long, so
			// the key is built as BigDecimal.
			assertTrue(lThread.getWorkingAccounts().containsKey(new java.math.BigDecimal(lAccount)));

			lCursor = lConn.getNewCursor();
			// A count of 1 after three polls shows the message was stored once and not again;
			// max(id) gives that row's ID for the lookup below.
			assertTrue(lCursor.selectOne("select count(*), max(id) from genemailmessages where emailaccountid = " + lAccount));
			assertEquals(1, lCursor.getInt(1));
			// The stored message comes back as a map keyed by upper-case column names such as
			// SUBJECT and CONTENT.
			Map lStored = EmailFactory.getInstance().getMessageMap(lCursor.getLong(2));
			lCursor.cleanup();
			assertEquals("poll " + lAccount, lStored.get("SUBJECT"));
			// The body is stored as the content; the check allows for text around "hello".
			assertTrue(((String) lStored.get("CONTENT")).contains("hello"));
		} finally {
			// Zero delay and activestatus 1 in finally leave the account out of later polls
			// whether or not the assertions passed.
			lThread.delayseconds = 0;
			lConn.getNewCursor().doSQL("update genemailaccounts set activestatus = 1 where id = " + lAccount);
			lConn.cleanup();
			lMail.stop();
		}
	}

	@Test
	public void aMessageThatCannotBeStoredStaysUnread() throws Exception
	{
		GreenMail lMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		lMail.start();
		try {
			Session.getDefaultInstance(System.getProperties(), null).getProperties()
				.setProperty("mail.imap.port", Integer.toString(lMail.getImap().getPort()));
			// This login differs from the first test's, so this mailbox's unread count reflects
			// only the message delivered here.
			GreenMailUser lUser = lMail.setUser("unread@localhost", "unread", "secret");
			// a body in a character set that cannot be read, so its content is not stored
			lUser.deliver(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
				"Subject: unreadable\r\nContent-Type: text/plain; charset=x-no-such-charset\r\n\r\nhello\r\n".getBytes("US-ASCII"))));
			// checkMessageCount takes the account as a map with upper-case keys like a database
			// row, and the ID as BigDecimal.
			Map lAccount = new HashMap();
			DBconnection lConn = new DBconnection("CheckEmailThreadTest");
			// The ID comes from the sequence, but no row is inserted; the account exists only in
			// this map.
			lAccount.put("ID", new BigDecimal(lConn.getNextID("GENEMAILACCOUNTS")));
			lConn.cleanup();
			lAccount.put("SERVER", "127.0.0.1");
			lAccount.put("USERNAME", "unread");
			lAccount.put("PASSWORD", "secret");
			try {
				// Whether or not it throws, only the message's state on the server is checked
				// afterwards.
				new CheckEmailThread().checkMessageCount(lAccount);
			} catch (Exception e) {
				// the account is reported broken
			}
			// A separate store on the same default session logs in as the account; one unread
			// message means the failed store did not mark it read.
			Store lStore = Session.getDefaultInstance(System.getProperties(), null).getStore("imap");
			lStore.connect("127.0.0.1", "unread", "secret");
			assertEquals(1, lStore.getFolder("INBOX").getUnreadMessageCount());
			lStore.close();
		} finally {
			lMail.stop();
		}
	}
}
