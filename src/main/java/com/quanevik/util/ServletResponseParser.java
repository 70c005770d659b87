/*
 * Reads a cmee reply produced on the servlet side, checks its result attribute and, on failure,
 * rebuilds a CMException from the exception element's text and attributes. verify is the entry
 * point: after setURL loads the document, it logs the URL, then reports and throws the exception
 * when the result is not true.
 */
package com.quanevik.util;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.util.DebugLog;

import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Parses the XML response of a servlet and reports the exception it
 * contains when the result is not successful.
 */
public class ServletResponseParser extends XQLTool
{
	java.net.URL url = null;
	public boolean isSuccessful()
	{
		String res = getString("/cmee/@result");
		// Only the exact string "true" counts; a missing attribute means failure.
		boolean result = (res!=null && res.equals("true") ? true : false);
		return(result);
	}

	CMException getException()
	{
		String message = getString("/cmee/exception");
		long id = getLong("/cmee/exception/@id", 0L);
		int errorcode = getInt("/cmee/exception/@errorcode", 0);
		// A missing priority reads as 0, the warning priority, so such errors are only logged.
		int priority = getInt("/cmee/exception/@priority", 0);
		CMException exception =
			new CMException(message, priority, errorcode, id);
		return(exception);
	}

	public void handleException()
	{
		CMException exception = getException();
		boolean shutdown = false;
		// higher priorities fall through to the lower ones
		switch(exception.getPriority())
		{
			// Cases fall through, so a critical error shows the dialog, logs, then exits the
			// process; priorities other than the three constants match no case and are neither
			// shown nor logged.
			case CMException.CRITICAL_PRIORITY:
				shutdown = true;
			case CMException.MEDIUM_PRIORITY:
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					exception.getSimpleMessage(),
					"An error has occurred",
					JOptionPane.ERROR_MESSAGE);
			case CMException.WARNING_PRIORITY:
				DebugLog.getInstance().log(
					"--------------------------");
				DebugLog.getInstance().log(
					"Exception in " + getString("/cmee/@name"));
				DebugLog.getInstance().log(
					"MESSAGE:"+(""+exception.getSimpleMessage()).trim());
				DebugLog.getInstance().log(
					"ID:" + exception.getID());
				DebugLog.getInstance().log(
					"ERRORCODE:"+exception.getErrorCode());
				DebugLog.getInstance().log(
					"--------------------------");
				break;
		}
		if(shutdown)
			System.exit(1);
	}

	@Override
    public void setURL(URL url)
	{
		// Stored before loading so printURL can still name the URL when loading fails and only a
		// log line is written.
		this.url = url;
		try
		{
			super.setURL(url);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().log("can't find: " + url.toString());
		}
	}

	public void printURL()
	{
		DebugLog.getInstance().log("VERIFYING: " + url.toString());
	}

	public void verify() throws Exception
	{
		if(url != null)
			printURL();

		if(!isSuccessful())
		{
			handleException();
			throw getException();
		}
	}

}
