package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractPlugin implements IWebtoolPlugin
{
	protected CMEESession cmeeSession = null;
	protected String displayName = "";

	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName()
	{
	  return displayName;
	}

	/**
	 * @param displayName The displayName to set.
	 */
	public void setDisplayName(String displayName)
	{
	  this.displayName = displayName;
	}

	public abstract void setNode(DBconnection pConn, XQLTool xql, String node);

	/**
	 * set a handle on the request and response to help out with urls
	 */
	public void setCMEESession(CMEESession cmeeSession)
	{
		this.cmeeSession = cmeeSession;
	}

	public void initFromRequest(HttpServletRequest request) throws Exception
	{
		throw new UnsupportedOperationException("This webtool plugin does not support initFromRequest method");
	}
}
