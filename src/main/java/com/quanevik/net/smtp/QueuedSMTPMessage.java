package com.quanevik.net.smtp;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail message put in the queue table SMTPQUEUE on the caller's connection
 * (so inside its transaction, if one is open); QueuedSMTPMailer sends it later.
 */
public class QueuedSMTPMessage
{
	static Category sLog = Category.getInstance(QueuedSMTPMessage.class);

	DBconnection mConn = null;
	List mRecipients = new ArrayList();
	/** comma-separated carbon-copy addresses, or null */
	String mCC = null;
	String mSender = null;
	String mSubject = null;
	StringBuffer mMessage = new StringBuffer();
	String mProgram = null;
	/** SQL expression for the time from which the message may be sent */
	String mSendDate = "{fn NOW()}";

	/**
	 * Binds the message to the connection it is queued on.
	 */
	public boolean init(DBconnection pConn)
	{
		mConn = pConn;
		return pConn != null;
	}

	/**
	 * Adds a To address; null or blank addresses are skipped.
	 */
	public void addRecipient(String pEmail)
	{
		if (pEmail != null && pEmail.trim().length() > 0)
			mRecipients.add(pEmail.trim());
	}

	public void setSender(String pSender)
	{
		mSender = pSender;
	}

	public void setSubject(String pSubject)
	{
		mSubject = pSubject;
	}

	public void setMessage(String pMessage)
	{
		mMessage = new StringBuffer(pMessage == null ? "" : pMessage);
	}

	/**
	 * Appends a line to the message body.
	 */
	public void appendMessageCR(String pLine)
	{
		mMessage.append(pLine).append("\n");
	}

	/**
	 * Names the program that queued the message (column PROGRAM).
	 */
	public void setProgram(String pProgram)
	{
		mProgram = pProgram;
	}

	/**
	 * Sets the SQL expression for the earliest send time, e.g. "{fn NOW()}" (the
	 * default).
	 */
	public void setSendDate(String pSqlExpr)
	{
		mSendDate = pSqlExpr;
	}

	/**
	 * Queues the message. False when it has no connection or no recipient, or
	 * the insert fails.
	 */
	public boolean send()
	{
		if (mConn == null || mRecipients.isEmpty())
			return false;
		DBcursorEx lCursor = null;
		try
		{
			StringBuffer lTo = new StringBuffer();
			for (int i = 0; i < mRecipients.size(); i++)
				lTo.append(i > 0 ? "," : "").append(mRecipients.get(i));
			lCursor = mConn.getNativeConnection().prepareCursor(
				"insert into smtpqueue (id, program, mailfrom, mailto, mailcc, subject, message, datequeued, senddate)"
				+ " values (?, ?, ?, ?, ?, ?, ?, {fn NOW()}, " + mSendDate + ")");
			lCursor.setLong(1, mConn.getNextID("SMTPQUEUE"));
			lCursor.setString(2, mProgram);
			lCursor.setString(3, mSender);
			lCursor.setString(4, lTo.toString());
			lCursor.setString(5, mCC);
			lCursor.setString(6, mSubject);
			lCursor.setString(7, mMessage.toString());
			return lCursor.doSQL() == 1;
		}
		catch (SQLException e)
		{
			sLog.error("Unable to queue message '" + mSubject + "'", e);
			return false;
		}
		finally
		{
			if (lCursor != null)
				lCursor.cleanup();
		}
	}

	/**
	 * Lets go of the connection and the recipients; the connection itself stays
	 * open (it belongs to the caller).
	 */
	public void cleanup()
	{
		mConn = null;
		mRecipients.clear();
	}
}
