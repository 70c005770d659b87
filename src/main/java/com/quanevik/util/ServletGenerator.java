/*
 * Builds the XML text of a servlet reply: a cmee root element carrying the servlet name, version
 * and load date, with result true for success, or result false plus an exception element for
 * failures. Success can be produced in one call with printSuccess, or in three steps:
 * printSuccessHeader, the caller's own content, then printSuccessFooter. The mUsingOwnSuccess flag
 * links those steps, so the footer only closes a root that the header opened.
 */
package com.quanevik.util;

import com.renrevik.util.formatter.Formatter;

import java.util.Date;

public class ServletGenerator
{
	String version = "0.0";
	String servletname = "Not Available";

  /**
   * Set by the header; while it is true, printSuccess returns null and printSuccessFooter returns
   * the closing tag.
   */
  boolean mUsingOwnSuccess = false;

    public
	ServletGenerator(String servletname, String version)
	{
		this.servletname = servletname;
		this.version = version;
	}

    public
    String
	printSuccessHeader()
	{
        mUsingOwnSuccess = true;

        StringBuffer sb = new StringBuffer("");

		sb.append("<?xml version=\"1.0\"?>");
		sb.append("<cmee name=\"" + servletname +
			"\" result=\"true\" version=\"" + version + "\" load-date=\"" +
			new Formatter().formatInternalDate(new Date()) + "\">\n");
        return(sb.toString());
	}

    public
    String
	printSuccessFooter()
	{
        String lRet = null;
        if(this.mUsingOwnSuccess)
        {
            StringBuffer sb = new StringBuffer("");
            sb.append("</cmee>");
            lRet = sb.toString();
        }
        return(lRet);
	}

    public
    String
	printSuccess(String innertag)
	{
        String lRet = null;
        if(!this.mUsingOwnSuccess)
        {
            StringBuffer sb = new StringBuffer("");
            sb.append(printSuccessHeader());
            sb.append(innertag);
            sb.append(printSuccessFooter());
            lRet = sb.toString();
            // Resets the flag that printSuccessHeader set, so a later printSuccess call on the
            // same object still produces output.
            this.mUsingOwnSuccess = false;
        }
        return(lRet);
	}

    public
    String
	printSuccess()
	{
        return(printSuccess(""));
	}

    public
    String
	printException(Exception e)
	{
		// The server-error prefix is added only when the message does not already start with it,
		// e.g. "disk full" becomes "A server error has occurred: disk full".
		String message = e.getMessage();
		if (!(e==null ||
			e.getMessage()==null ||
			e.getMessage().startsWith("A server error has occurred: ")))
		{
			message = "A server error has occurred: " + message;
		}

		int priority = CMException.MEDIUM_PRIORITY;
		int errorcode = 0;
		long id = System.currentTimeMillis();
		// A CMException keeps its own simple message, priority, error code and ID, so the prefix
		// added above is dropped; other exceptions get medium priority, error code 0 and the
		// current time as ID.
		if (e instanceof CMException)
		{
			CMException cme = (CMException)e;
			message = cme.getSimpleMessage();
			priority = cme.getPriority();
			errorcode = cme.getErrorCode();
			id = cme.getID();
		}

		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
		sb.append("<cmee name=\"" + servletname +
			"\" result=\"false\" version=\"" + version + "\" load-date=\"" +
			new Formatter().formatInternalDate(new Date()) + "\">\n");
		sb.append("  <exception id=\""+id+"\" priority=\"" +
			priority + "\" errorcode=\""+errorcode+"\">\n");
		// The message goes in CDATA so markup characters in it need no escaping.
		sb.append("    <![CDATA[" + message + "]]>\n");
		sb.append("  </exception>");
		sb.append("</cmee>");

		e.printStackTrace();

		return(sb.toString());
	}

	/**
	 * Returns an HTML fragment whose login link is the given context path followed by the fixed
	 * login servlet path.
	 */
	public
	String printLoginMessage(String path)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("You must be logged in as a system administrator to modify system settings.<br>\n");
		sb.append("Please <a href=\""+path+"/com.renrevik.enterprise.authentication.servlet.Login\">login</a> then return to this page.");
		return(sb.toString());
	}

}
