package com.renrevik.command.exec;

import com.renrevik.command.base.AbstractCommand;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is a abstraction for executing external commands.
 *
 */
public abstract class AbstractExecCommand extends AbstractCommand implements IExecCommand
{
	protected InputStreamConsumer mInputStreamConsumer = null;
	protected InputStreamConsumer mErrorStreamConsumer = null;
	protected boolean mBlocking = false;
	protected boolean mFireInputAvailable = false;
	/**
	 * Holds only the most recently started process.
	 */
	protected Process mProcess = null;
	protected int mCommandLineNumber;

	private static Properties sProps = null;

	private static boolean DUMP = false;
	private ExecCommandRecorder mDumpListener = null;
	/**
	 * Shared by all instances; geneva.command.timeout overrides the 60000 ms default, and
	 * setProessTimeout changes it for every command.
	 */
	private static long DEFAULT_PROCESS_TIMEOUT = 60*1000;
	private static ExecCommandMonitor sMonitor = new ExecCommandMonitor();
	protected boolean mIsCompleted = false;
	private boolean mKill = false;

	static {
		String lSetting = null;
		
		// true, yes or on, in any case, registers a recorder on both output streams of every
		// process.
		lSetting = getConfigProperties().getProperty("geneva.command.dump");
		if (lSetting != null && (
				lSetting.equalsIgnoreCase("true") ||
				lSetting.equalsIgnoreCase("yes") ||
				lSetting.equalsIgnoreCase("on"))) {
			DUMP = true;			
		}

		lSetting = getConfigProperties().getProperty("geneva.command.timeout");
		if (lSetting != null) {
			try {
				// A value that is not a whole number leaves the default in place.
				DEFAULT_PROCESS_TIMEOUT = Long.parseLong(lSetting);
			} catch (Exception pE) {}		
		}
	}	

	/**
	 * Loads abstractexec.properties from this class's package once; if loading fails, including
	 * when the file is missing, system properties are used instead.
	 */
	public static Properties getConfigProperties()
	{
		InputStream lStream = null;

		if (sProps == null) {
			try {
				lStream = AbstractExecCommand.class.getResourceAsStream("abstractexec.properties");
				sProps = new Properties();
				sProps.load(lStream);
			} catch (Exception e) {
				e.printStackTrace();
				sProps = System.getProperties();
			} finally {
				try {
					if (lStream != null) {
						lStream.close();
					}
				} catch (Exception e) {}
			}
		}

		return sProps;
	}

	public void setFireInputAvailable(boolean pFireInputAvailable)
	{
		mFireInputAvailable = pFireInputAvailable;
	}

	public boolean getFireInputAvailable()
	{
		return mFireInputAvailable;
	}

	public abstract void reset();

	/**
	 * This method executes the commands and blocks till all commands are executed.
	 * @return Object
	 */
	public Object execute()
	{
		return execute(null, true);
	}

	/**
	 * This method handles the execution of an external command. 
	 * @param pArgs Any input arguments to the command
	 * @return Returns the results of the command.
	 */
	public Object execute(Object pArgs) 
	throws Exception
	{
		return execute(pArgs, true);
	}

	/**
	 * This method handles the execution of an external command. 
	 * @param pArgs Any input arguments to the command
	 * @param pBlocking This command will block until the command terminates
	 * @return Returns the results of the command.
	 */
	public Object execute(Object pArgs, boolean pBlocking) 
	{
		mBlocking = pBlocking;
		String[][] lCmds = (String[][])null;
		
		lCmds = constructCommandLines(pArgs);
		if (lCmds == null) {
			return getResult();
		}


		sMonitor.addCommand(this);
		for (int i = 0; (i < lCmds.length) && !mKill; i++) {
			// Start the process
			try {
				mCommandLineNumber = i;
	        	// The array form runs no shell: the first element is the program and each other
	        	// element is one argument.
	        	mProcess = Runtime.getRuntime().exec(lCmds[i]);
	        } catch (Exception e) {
	            throw new RuntimeException("Error occurred while executing external command: [" + Arrays.toString(lCmds[i]) + 
	                    "], root exception: [" + e + "]");
	        }


	        // attach input stream consumer to stdOut
	        mInputStreamConsumer = new InputStreamConsumer(mProcess.getInputStream());
	        
			// One recorder per instance, reused for stdout, stderr and later lines.
			if (DUMP) {
				if (mDumpListener == null) {
					mDumpListener = new ExecCommandRecorder(getClass().getName());
				}
				mInputStreamConsumer.registerInputCompletedListener(mDumpListener.getInputCompletedListener());
			}
	        
	        // attach asynch notification of input if necessary
	        if (mFireInputAvailable) {	        
		        mInputStreamConsumer.registerInputAvailableListener(
		        		new ExecCommandInputAvailableListener(this));
	        }
	        
	        // register completed listener to detect end of stream
	        mInputStreamConsumer.registerInputCompletedListener(
	                new ExecCommandInputCompletedListener(this));
	        
	        // start the read thread
	        mInputStreamConsumer.start();
	       	
	        // now do the same thing for stderr
	        mErrorStreamConsumer = new InputStreamConsumer(mProcess.getErrorStream());
			if (DUMP) {
				if (mDumpListener == null) {
					mDumpListener = new ExecCommandRecorder(getClass().getName());
				}
				mErrorStreamConsumer.registerInputCompletedListener( mDumpListener.getErrorCompletedListener()); 
			}
	        
	        mErrorStreamConsumer.registerInputCompletedListener(
		                new ExecCommandErrorCompletedListener(this));
	        
	        
	        // start the read thread
	        mErrorStreamConsumer.start();
	        
	        // Without blocking, later lines start at once and replace mProcess and both consumers,
	        // so waitForCompletion, kill and getOutputStream reach only the latest process.
	        if (pBlocking) {
	            // wait for process completion
	            waitForCompletion();
	            boolean lKilled = mKill;
	            kill();
	            mKill = lKilled;
	        }

	        // Without blocking, this is set as soon as the process has started.
	        mIsCompleted = true;

		}

        return getResult();
	}

	public abstract String[][] constructCommandLines(Object pArgs);
	
	public boolean isBlocking() {
		return mBlocking;
	}
	
	public boolean isCompleted() {
		return mIsCompleted;
	}

	public void setBlocking(boolean pBlocking) {
		mBlocking = pBlocking;
	}
	
	/**
	 * Waits for the process, then joins the stderr and stdout readers, so both threads have
	 * finished before the result is read. An interrupt while waiting for the process is ignored
	 * and the joins still happen.
	 */
	public void waitForCompletion()
	{
		if (mProcess != null) {
			try {
				mProcess.waitFor();
			} catch (InterruptedException e1) {
			}
		}

        if (mErrorStreamConsumer != null) {
            try {
                mErrorStreamConsumer.join();
            } catch (InterruptedException e) {
				e.printStackTrace();
            }
        }

        if (mInputStreamConsumer != null) {
            try {
                mInputStreamConsumer.join();
            } catch (InterruptedException e) {
				e.printStackTrace();
            } 
        }	        
	}
	
	public int getCurrentlyExecutingCommandLineNumber()
	{
		return mCommandLineNumber;
	}

	/**
	 * Stdin of the most recently started process; null before any process starts.
	 */
	public OutputStream getOutputStream()
	{
		if (mProcess != null) {
			return mProcess.getOutputStream();
		}
		
		return null;
	}

	public abstract void errorComplete(String pError);
	public abstract void inputComplete(String pInput);
	public abstract void inputAvailable(String pInput);
	
	/**
	 * Feeds the given strings to the stdOut and stdErr handlers
	 * instead of running a process, one pair per execution.
	 * @param pTestInputArgs Text for stdOut
	 * @param pTestErrorArgs Text for stdErr
	 * @return Returns the results of the command.
	 */
	public Object testFromStrings(String[] pTestInputArgs, String[] pTestErrorArgs)
	{
		ByteArrayInputStream lBytInpStr = null;
		ByteArrayInputStream lBytErrStr = null;
		int lNumExecs = 0;
		
		// Either array may be null; when both are given, their lengths must match.
		if (pTestInputArgs != null && pTestErrorArgs != null &&
			pTestInputArgs.length != pTestErrorArgs.length) {
			throw new RuntimeException("Number of test input args not equal to number of test error args.");
		}
		
		// The stderr array sets the count when present; with both null nothing is read and the
		// current result is returned.
		if (pTestErrorArgs != null) {
			lNumExecs = pTestErrorArgs.length;
		} else if (pTestInputArgs != null) {
			lNumExecs = pTestInputArgs.length;
		}

		// Each pair starts new reader threads and overwrites the consumer fields without waiting,
		// so waitForCompletion joins only the last pair's threads.
		for (int i = 0; i < lNumExecs; i++) {
			if (pTestInputArgs != null) {
				// getBytes uses the platform default charset.
				lBytInpStr = new ByteArrayInputStream(pTestInputArgs[i].getBytes());

				// attach input stream consumer to stdOut
				mInputStreamConsumer = new InputStreamConsumer(lBytInpStr);

				// register completed listener to detect end of stream
				mInputStreamConsumer.registerInputCompletedListener(
				        new ExecCommandInputCompletedListener(this));

				// start the read thread
				mInputStreamConsumer.start();
			}
			
			if (pTestErrorArgs != null) {
				lBytErrStr = new ByteArrayInputStream(pTestErrorArgs[i].getBytes());
				
				// now do the same thing for stderr
				mErrorStreamConsumer = new InputStreamConsumer(lBytErrStr);
				
				mErrorStreamConsumer.registerInputCompletedListener(
							new ExecCommandErrorCompletedListener(this));
				// start the read thread
			    mErrorStreamConsumer.start();
			}
		}
        
        // waitFor applies to mProcess only if an earlier execute left one set.
        waitForCompletion();
        
		return getResult();
	}
	
	/**
	 * Same as testFromStrings.
	 * @param pTestInputArgs Text for stdOut
	 * @param pTestErrorArgs Text for stdErr
	 * @return Returns the results of the command.
	 */
	public Object test(String[] pTestInputArgs, String[] pTestErrorArgs)
	{
		Vector lArgs = new Vector();
		lArgs.add(pTestInputArgs);
		lArgs.add(pTestErrorArgs);
		lArgs.add(null);
		lArgs.add(null);
		
		return testFromStrings(pTestInputArgs, pTestErrorArgs);
	}

	/**
	 * Test the class with no stdErr.  Pass this string arrays in directly.
	 * @param pTestInputArgs
	 * @return
	 */
	public Object test(String[] pTestInputArgs)
	
	{
		return test(pTestInputArgs, null);
	}

	public Object testFromFiles(String[] pInputResources)
	{
		return testFromFiles(pInputResources, null);
	}

	/**
	 * Feeds the given classpath resources to the stdOut and stdErr handlers
	 * instead of running a process, one pair per execution.
	 * @param pInputResources Location of the resources for stdOut
	 * @param pErrorResources Location of the resources for stdErr
	 * @return Returns the results of the command.
	 */
	public Object testFromFiles(String[] pInputResources, String[] pErrorResources)
	{
		InputStream lInpStr = null;
		InputStream lErrStr = null;
		int lNumExecs = 0;

		if (pInputResources != null && pErrorResources != null &&
			pInputResources.length != pErrorResources.length) {
			throw new RuntimeException("Number of STDOUT source files not equal to number of STDERR source files.");
		}
		
		if (pErrorResources != null) {
			lNumExecs = pErrorResources.length;
		} else if (pInputResources != null) {
			lNumExecs = pInputResources.length;
		}

		for (int i = 0; i < lNumExecs; i++) {
			if (pInputResources != null) {
				// Names without a leading slash resolve against the subclass's package; a missing
				// resource gives a null stream.
				lInpStr = getClass().getResourceAsStream(pInputResources[i]);

				// attach input stream consumer to stdOut
				mInputStreamConsumer = new InputStreamConsumer(lInpStr);

				// register completed listener to detect end of stream
				mInputStreamConsumer.registerInputCompletedListener(
				        new ExecCommandInputCompletedListener(this));

				// start the read thread
				mInputStreamConsumer.start();
			}
			
			if (pErrorResources != null)
			{
				lErrStr = getClass().getResourceAsStream(pErrorResources[i]);

				// now do the same thing for stderr
				mErrorStreamConsumer = new InputStreamConsumer(lErrStr);
				
				mErrorStreamConsumer.registerInputCompletedListener(
							new ExecCommandErrorCompletedListener(this));
				// start the read thread
			    mErrorStreamConsumer.start();
			}
		}
        
        waitForCompletion();
        
		return getResult();
	}

	/**
	 * This will return the last time info has been received from the 
	 * external process.
	 * @return Return the last input received of the process
	 */
	public long getLastProcessInputTime()
	{
		long lLastStdOutTime = 0;
		long lLastStdErrTime = 0;
		
		lLastStdOutTime = mInputStreamConsumer.getLastInputReceivedTime();
		lLastStdErrTime = mErrorStreamConsumer.getLastInputReceivedTime();
		
		if (lLastStdErrTime > lLastStdOutTime) {
			return lLastStdErrTime;
		}
		
		return lLastStdOutTime;
	}

	/**
	 * Returns the process timeout.
	 * @return Returns time in milliseconds (60000 default = one minute)
	 */
	public long getProcessTimeout()
	{
		return DEFAULT_PROCESS_TIMEOUT;
	}
	
	/**
	 * Sets the process timeout.
	 * @param pTimeout Time in milliseconds
	 */
	public void setProessTimeout(long pTimeout)
	{
		DEFAULT_PROCESS_TIMEOUT = pTimeout;
	}
	
	
	/**
	 * Closes the latest process's pipes, ignoring close errors, then destroys it; mKill then stops
	 * execute from starting further lines.
	 */
	public void kill()
	{
		if (mProcess != null) {
			try {
				mProcess.getInputStream().close();
				mProcess.getOutputStream().close();
				mProcess.getErrorStream().close();
			} catch (Exception pInner) {}
			mProcess.destroy();
		}
		
		mKill = true;
	}	
}
