/*
 * Prints timestamped debug lines to standard output through one lazily created shared instance,
 * only while its flag is on. setDebug writes the flag back to the cmee.debug property, and the
 * stream is bound on the first printed message, so the start banner appears only when output
 * begins.
 */
package com.renrevik.geneva.util;

import java.io.PrintStream;
import java.util.Date;

public class DebugLog
{
	boolean debug = true;

	PrintStream out = null;
		
	private DebugLog() 
	{
		// The field default of true is replaced here: logging starts on only if the property
		// equals true in any letter case.
		this.debug = System.getProperty("cmee.debug", "false").toLowerCase().equals("true");
	}

	/**
	 * Returns the debug.
	 * @return boolean
	 */
	public boolean getDebug()
	{
		return debug;
	}

	/**
	 * Sets the debug.
	 * @param pDebug The debug to set
	 */
	public void setDebug(boolean pDebug)
	{
		this.debug = pDebug;
		System.setProperty("cmee.debug", ""+pDebug);
	}

	// Singleton
	private static DebugLog instance;
	public static DebugLog getInstance()
	{
		if (instance == null) {
			instance = new DebugLog();
		}

		return instance;
	}
	

	public void log(String text)
	{
		if (this.debug)
		{
			getOut().println("FL: "+(new Date())+": " + text);
		}
	}

	private PrintStream getOut()
	{
		if (out == null) {
			initPrintStream();
		}
		
		return out;	
	}
	
	public void printStackTrace(Exception e)
	{
		if (this.debug)
		{
			getOut().println("FL: "+(new Date())+": " + "Stacktrace");
			e.printStackTrace(getOut());
		}
	}

	private void initPrintStream()
	{
		out = System.out;
		out.println("FL: "+(new Date())+": " + "Debug Log started");
	}
}
