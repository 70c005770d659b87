/*
 * Base implementation of ICommand that keeps the last result, a name and a list of progress
 * monitors. Subclasses supply reset and execute, and store their outcome through setResult so that
 * getResult can return it.
 */
package com.renrevik.command.base;

import java.util.Map;
import java.util.Vector;

public abstract class AbstractCommand implements ICommand
{
	Object mResult = null;
	/**
	 * Monitors are only collected here; nothing in this class notifies them.
	 */
	Vector mProgressMonitors = new Vector();
	String mName = null;
	
	public void init(Map pArgs)
	{
	}

	public abstract void reset();

	public abstract Object execute(Object pArgs)
	throws Exception;

	public void addProgressMonitor(ICommandProgressMonitor pMonitor)
	{
		mProgressMonitors.add(pMonitor);
	}

	public Object getResult()
	{
		return mResult;
	}
	
	protected void setResult(Object pResult)
	{
		mResult = pResult;
	}
	
	public Object test(Object pTestArgs, Object pArgs)
	{
		return null;
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String pName) {
		mName = pName;
	}
}
