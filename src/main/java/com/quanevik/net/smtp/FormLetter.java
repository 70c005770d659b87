package com.quanevik.net.smtp;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mail made from a named template in FORMLETTERS. Placeholders
 * <code>&lt;%name%&gt;</code> in the template's subject, sender (mailfrom) and
 * message are replaced by the values given to set; a placeholder without a
 * value becomes empty. send queues one message per recipient in SMTPQUEUE
 * (see QueuedSMTPMessage), each with that recipient's carbon-copy list.
 */
public class FormLetter
{
	static Category sLog = Category.getInstance(FormLetter.class);
	static final Pattern PLACEHOLDER = Pattern.compile("<%(.*?)%>");

	DBconnection mConn = null;
	boolean mActive = false;
	String mSubject = null;
	String mSender = null;
	String mMessage = null;
	String mProgram = null;
	Map mValues = new HashMap();
	/** address -> carbon-copy List, or null */
	Map mRecipients = new LinkedHashMap();

	/**
	 * Loads the letter named pLetterName. True when it exists and is active
	 * (activestatus 0); otherwise send queues nothing. The program name starts
	 * as the letter's name.
	 */
	public boolean init(DBconnection pConn, String pLetterName)
	{
		mConn = pConn;
		mProgram = pLetterName;
		mActive = false;
		DBcursorEx lCursor = null;
		try
		{
			lCursor = pConn.getNativeConnection().prepareCursor(
				"select subject, mailfrom, activestatus, message from formletters where name = ?");
			lCursor.setString(1, pLetterName);
			if (lCursor.doSelect() && lCursor.fetch())
			{
				mSubject = lCursor.getString("subject");
				mSender = lCursor.getString("mailfrom");
				mMessage = lCursor.getString("message");
				mActive = lCursor.getInt("activestatus") == 0;
			}
		}
		catch (SQLException e)
		{
			sLog.error("Unable to load form letter " + pLetterName, e);
		}
		finally
		{
			if (lCursor != null)
				lCursor.cleanup();
		}
		return mActive;
	}

	/**
	 * Sets the value of placeholder <code>&lt;%pKey%&gt;</code>.
	 */
	public void set(String pKey, String pValue)
	{
		mValues.put(pKey, pValue);
	}

	public void addRecipient(String pEmail)
	{
		addRecipient(pEmail, null);
	}

	/**
	 * Adds a recipient with its own carbon-copy addresses (Strings). Null or
	 * blank addresses are skipped; an address added again keeps one message.
	 */
	public void addRecipient(String pEmail, List pCCList)
	{
		if (pEmail == null || pEmail.trim().length() == 0)
			return;
		if (pCCList != null || !mRecipients.containsKey(pEmail.trim()))
			mRecipients.put(pEmail.trim(), pCCList);
	}

	/**
	 * Replaces the template's sender.
	 */
	public void setSender(String pSender)
	{
		mSender = pSender;
	}

	public String getProgram()
	{
		return mProgram;
	}

	public void setProgram(String pProgram)
	{
		mProgram = pProgram;
	}

	/**
	 * Queues the letter for every recipient. False when the letter is not
	 * active or a message could not be queued.
	 */
	public boolean send()
	{
		if (!mActive)
			return false;
		boolean lRet = true;
		for (Iterator it = mRecipients.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry lEntry = (Map.Entry)it.next();
			QueuedSMTPMessage lMsg = new QueuedSMTPMessage();
			lMsg.init(mConn);
			lMsg.addRecipient((String)lEntry.getKey());
			lMsg.mCC = join((List)lEntry.getValue());
			lMsg.setSender(substitute(mSender));
			lMsg.setSubject(substitute(mSubject));
			lMsg.setMessage(substitute(mMessage));
			lMsg.setProgram(mProgram);
			lRet = lMsg.send() && lRet;
			lMsg.cleanup();
		}
		return lRet;
	}

	/**
	 * Lets go of the connection (which stays open) and of the letter's values.
	 */
	public void cleanup()
	{
		mConn = null;
		mValues.clear();
		mRecipients.clear();
	}

	String substitute(String pTemplate)
	{
		if (pTemplate == null)
			return null;
		Matcher lMatcher = PLACEHOLDER.matcher(pTemplate);
		StringBuffer lRet = new StringBuffer();
		while (lMatcher.find())
		{
			String lValue = (String)mValues.get(lMatcher.group(1));
			lMatcher.appendReplacement(lRet, Matcher.quoteReplacement(lValue == null ? "" : lValue));
		}
		lMatcher.appendTail(lRet);
		return lRet.toString();
	}

	static String join(List pAddresses)
	{
		if (pAddresses == null)
			return null;
		StringBuffer lRet = new StringBuffer();
		for (int i = 0; i < pAddresses.size(); i++)
		{
			String lAddress = (String)pAddresses.get(i);
			if (lAddress != null && lAddress.trim().length() > 0)
				lRet.append(lRet.length() > 0 ? "," : "").append(lAddress.trim());
		}
		return lRet.length() > 0 ? lRet.toString() : null;
	}
}
