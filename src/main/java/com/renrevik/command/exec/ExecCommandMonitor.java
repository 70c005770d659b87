/*
 * Runs a background thread that watches registered exec commands and stops those that have gone
 * quiet. The constructor starts the thread at once; each cycle it waits for the period, then walks
 * the shared command list under its lock. Commands idle longer than their own timeout are killed
 * and dropped, and completed ones are just dropped. addCommand feeds the list, and shutdown ends
 * the loop.
 */
package com.renrevik.command.exec;

import com.renrevik.log4j.Category;

import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Background Thread that is responsible for monitoring Command Activity (looking for non-responding Commands)
 */
public class ExecCommandMonitor extends Thread
{
	static Category log = Category.getInstance(ExecCommandMonitor.class.getName());
	
	public static long DEFAULT_CMDCHECK_PERIOD = 15000;
	
	protected long mPeriod = DEFAULT_CMDCHECK_PERIOD;
	protected Vector mCmds = new Vector();
	protected boolean mShutdown = false;

	static {
		String lSetting = null;
		lSetting = AbstractExecCommand.getConfigProperties().getProperty("geneva.command.monitor.period");
		if (lSetting != null) {
			try {
				DEFAULT_CMDCHECK_PERIOD = Long.parseLong(lSetting);
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	
	/**
	 * Constructor
	 */
	public ExecCommandMonitor()
	{
		super("CommandMonitor");
		start();
	}
	
	/**
	 * Monitor's the ExecCommand's executing commands for timeout or completion
	 */
	public void run()
	{
		AbstractExecCommand lCmd = null;
		ListIterator lIterator = null;
		
		while (!mShutdown)
		{
			try
			{
				// Waits on this object, the same lock shutdown notifies, so shutdown cuts the wait
				// short; an interrupt just leads to an early scan.
				synchronized(this) { wait(mPeriod); }
			}
			catch (InterruptedException ie) { }
			
			synchronized(mCmds)
			{
				lIterator = mCmds.listIterator();
				while (lIterator.hasNext())
				{
					lCmd = (AbstractExecCommand)lIterator.next();
					// Example: last input at 100000, now 130000 and a timeout of 20000 give 30000
					// > 20000, so the command is killed; the timeout check runs before the
					// completion check.
					long lElapsed = System.currentTimeMillis() - lCmd.getLastProcessInputTime();
					if (lElapsed > lCmd.getProcessTimeout())
					{
						lCmd.kill();
						// Removing through the iterator keeps the walk valid while the list
						// shrinks.
						lIterator.remove();
						log.warn("Killing Command [" + lCmd.getClass().getName() + "] after [" + lCmd.getProcessTimeout() + "] ms of inactivity. ");
					}
					else
					{
						if (lCmd.isCompleted())
						{
							lIterator.remove();
						}
					}
				}
			}	
		}
	}
	
	public void addCommand(AbstractExecCommand pCmd)
	{
		synchronized(mCmds)
		{
			mCmds.add(pCmd);
		}
	}
	
	public Enumeration getActiveCommands()
	{
		return mCmds.elements();
	}
	
	public synchronized void shutdown()
	{
		mShutdown = true;
		notify();
	}
}
