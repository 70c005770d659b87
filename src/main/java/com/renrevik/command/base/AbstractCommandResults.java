/*
 * Base holder for a command's raw results, a status code and an error message; process stores the
 * results and isError checks the status.
 */
package com.renrevik.command.base;

public abstract class AbstractCommandResults
{
	public final static int STATUS_OK = 0;
	public final static int STATUS_ERROR = 1;
	public final static int STATUS_WARNING = 2;

	protected Object mResults;
	/**
	 * Status starts as STATUS_ERROR, so isError stays true until setStatus is given another code.
	 */
	protected int mStatus = STATUS_ERROR;
	protected String mErrorMsg;

	public int getStatus()
	{
		return mStatus;
	}
	
	public void setStatus(int pStatus)
	{
		mStatus = pStatus;
	}

	public boolean isError()
	{
		return mStatus == STATUS_ERROR;
	}

	public String getErrorMsg()
	{
		return mErrorMsg;
	}
	protected void setErrorMsg(String pErrorMsg)
	{
		mErrorMsg = pErrorMsg;
	}
	
	public void process(Object pResults)
	{
		mResults = pResults;
	}

	public String toString()
	{
		return "Status: " + mStatus;
	}
}
