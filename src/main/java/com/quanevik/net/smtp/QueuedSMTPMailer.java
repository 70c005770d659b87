package com.quanevik.net.smtp;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the messages queued in SMTPQUEUE. Once started, a thread runs
 * mainloop every delay seconds; a subclass's mainloop supplies the connection
 * and settings and calls sendMessages. Sent rows stay in the queue with their
 * DATESENT set.
 */
public abstract class QueuedSMTPMailer extends Thread
{
	static Category sLog = Category.getInstance(QueuedSMTPMailer.class);

	int mDelay = 60;

	/**
	 * Seconds between two runs of mainloop (60 by default).
	 */
	public void setDelay(int pSeconds)
	{
		mDelay = pSeconds;
	}

	/**
	 * One delivery pass.
	 */
	public abstract void mainloop();

	/**
	 * Runs mainloop, then waits the delay, until the thread is interrupted.
	 */
	public void run()
	{
		while (!isInterrupted())
		{
			mainloop();
			try
			{
				sleep(mDelay * 1000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Sends every unsent queued message whose send date has come, through the
	 * SMTP server pSmtpServer ("host" or "host:port"), and marks each one sent.
	 * A message the server refuses is logged and stays queued.
	 *
	 * @param pReplyToRequired  also set the sender as Reply-To
	 * @param pSendHtml         send the body as text/html instead of text/plain
	 * @return the number of messages sent
	 */
	public int sendMessages(DBconnection pConn, String pSmtpServer, boolean pReplyToRequired, boolean pSendHtml)
		throws SQLException
	{
		List lRows = new ArrayList();
		DBcursorEx lCursor = null;
		try
		{
			lCursor = pConn.getNativeConnection().prepareCursor(
				"select id, mailfrom, mailto, mailcc, subject, message from smtpqueue"
				+ " where datesent is null and senddate <= {fn NOW()} order by id");
			boolean rc = lCursor.doSelect();
			while (rc && lCursor.fetch())
			{
				lRows.add(new Object[] {Long.valueOf(lCursor.getLong("id")), lCursor.getString("mailfrom"),
					lCursor.getString("mailto"), lCursor.getString("mailcc"), lCursor.getString("subject"),
					lCursor.getString("message")});
			}
		}
		finally
		{
			if (lCursor != null)
				lCursor.cleanup();
		}

		Properties lProps = new Properties();
		int lColon = pSmtpServer.lastIndexOf(':');
		lProps.put("mail.smtp.host", lColon > 0 ? pSmtpServer.substring(0, lColon) : pSmtpServer);
		if (lColon > 0)
			lProps.put("mail.smtp.port", pSmtpServer.substring(lColon + 1));
		Session lSession = Session.getInstance(lProps);

		int lSent = 0;
		for (int i = 0; i < lRows.size(); i++)
		{
			Object[] lRow = (Object[])lRows.get(i);
			try
			{
				MimeMessage lMsg = new MimeMessage(lSession);
				if (lRow[1] != null)
				{
					lMsg.setFrom(new InternetAddress((String)lRow[1]));
					if (pReplyToRequired)
						lMsg.setReplyTo(InternetAddress.parse((String)lRow[1]));
				}
				lMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse((String)lRow[2]));
				if (lRow[3] != null)
					lMsg.setRecipients(Message.RecipientType.CC, InternetAddress.parse((String)lRow[3]));
				lMsg.setSubject((String)lRow[4], "UTF-8");
				String lBody = lRow[5] == null ? "" : (String)lRow[5];
				if (pSendHtml)
					lMsg.setContent(lBody, "text/html; charset=UTF-8");
				else
					lMsg.setText(lBody, "UTF-8");
				lMsg.setSentDate(new Date());
				Transport.send(lMsg);
			}
			catch (MessagingException e)
			{
				sLog.error("Unable to send queued message " + lRow[0], e);
				continue;
			}
			lCursor = null;
			try
			{
				lCursor = pConn.getNativeConnection().prepareCursor(
					"update smtpqueue set datesent = {fn NOW()} where id = ?");
				lCursor.setLong(1, ((Long)lRow[0]).longValue());
				lCursor.doSQL();
			}
			finally
			{
				if (lCursor != null)
					lCursor.cleanup();
			}
			lSent++;
		}
		return lSent;
	}
}
