/*
 * Results holder that keeps stdout and stderr text in two separate ordered Vectors. process routes
 * each piece by type, the setters either append or replace by index, and the indexed getters cast
 * entries to String.
 */
package com.renrevik.command.exec;

import com.renrevik.command.base.AbstractCommandResults;

import java.util.Vector;

public class AbstractExecCommandResults extends AbstractCommandResults
{	
	protected Vector mRawCommandStdOutput = new Vector();
	protected Vector mRawCommandStdError = new Vector();
	final public static byte TYPE_STDOUT = 1;
	final public static byte TYPE_STDERR = 2;

	public void process(Object pResults)
	{
		// The one-argument process is routed to stdout, so untyped results land in
		// mRawCommandStdOutput rather than the base class's mResults.
		process(pResults, TYPE_STDOUT);
	}

	public void process(Object pResults, byte pType)
	{
		// A type other than TYPE_STDOUT or TYPE_STDERR is ignored without error.
		if (pType == TYPE_STDOUT) {
			mRawCommandStdOutput.add(pResults);
		} else if (pType == TYPE_STDERR) {
			mRawCommandStdError.add(pResults);
		}
	}

	public String toString()
	{
		StringBuffer lBuffer = new StringBuffer();
		
		lBuffer.append("Command = [" + getClass().getName() + "]\n");
		lBuffer.append("Status  = [" + getStatus() + "]\n");
		lBuffer.append("Raw output: " + mRawCommandStdOutput);
		lBuffer.append("Raw error : " + mRawCommandStdError);

		return lBuffer.toString();
	}

	public Vector getRawCommandOutput()
	{
		return mRawCommandStdOutput;
	}

	public String getRawCommandOutput(int pIndex)
	{
		return (String)mRawCommandStdOutput.get(pIndex);
	}

	public Vector getRawCommandError()
	{
		return mRawCommandStdError;
	}

	public String getRawCommandError(int pIndex)
	{
		return (String)mRawCommandStdError.get(pIndex);
	}
	
	public void setRawCommandOutput(String pOutput)
	{
		mRawCommandStdOutput.add(pOutput);
	}
	
	public void setRawCommandOutput(String pOutput, int pIndex)
	{
		// Replaces an existing entry; pIndex must be below the current size, or Vector throws
		// ArrayIndexOutOfBoundsException.
		mRawCommandStdOutput.set(pIndex, pOutput);
	}

	public void setRawCommandError(String pError)
	{
		mRawCommandStdError.add(pError);
	}
	public void setRawCommandError(String pError, int pIndex)
	{
		mRawCommandStdError.set(pIndex, pError);
	}

}
