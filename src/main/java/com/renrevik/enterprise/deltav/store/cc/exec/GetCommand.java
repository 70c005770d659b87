package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;

import java.io.File;

/**
 ********************************************************************************
 *  Command for copying files from ClearCase for WebDAV module to move.
 * 
 *  The store parameter tmp.dir must name an existing temporary directory.
 *
 *******************************************************************************/


public class GetCommand extends ClearCaseCommand 
{

	/**
	 *  Command tag
	 */
	public static final String 	CMD = "get";
	
	/**
	 * Temporary directory (used for storing file contents temporarily for later remoting to the client application)
	 */
	private File mTmpDir = null;

	/**
	 * Temporary file path where file contents can be temporarily for a later remoting to the client application
	 */
	private String mTmpFilePath = null;

	
	/**
	 *  Constructor
	 * 
	 * @param pStore the repository that contains the element of interest
	 * @param pPath the ClearCase URL path of element of interest
	 */
	public GetCommand(IStore pStore, String pPath)
	{
		super(pStore, pPath);	
		
		// load the temporary directory 
		mTmpDir = new File(pStore.getParameter("tmp.dir"));		
		// A missing or non-directory tmp.dir fails at construction rather than when the command
		// runs.
		if (!mTmpDir.exists() || !mTmpDir.isDirectory())
		{
			throw new RuntimeException(this.getClass().getName() + "::GetCommand(IStore, String) - Unable to find tmp directory");
		}
		
	}	

	/**
	 * get the temp file path (wherein the binary contents of the file are located)
	 * @return the temp file path
	 */
	public String getTmpFilePath() { return mTmpFilePath; }
		
	/**
	 * Clear the comman's internal data.
	 */
	public void reset()
	{
	}

     
	/**
	 * construct the command line
	 * 
	 * @param pArgs objects pertinent to building the command line (not used by this command)
	 * @return the command line
	 */
	public String[][] constructCommandLines(Object pArgs)
	{
		// construct the temporary file path for this copy ***
		mTmpFilePath = mTmpDir.getPath() + File.separator + this.createTmpFileName();
		
		// mTmpFilePath is set before this check, and every call makes a new name.
		if (mCCPath == null || !mCCPath.isPathSet())		
		{
			throw new IllegalArgumentException("path is not set");
		}
		else
		{
		    // cleartool get writes the element's contents to mTmpFilePath, which callers read
		    // through getTmpFilePath after the run.
		    String[][] lCmds = {{ getCleartoolPath(), CMD, "-to", mTmpFilePath, PathHelper.decode(PathHelper.encode(mCCPath.getCleartoolPath())) }};
			return lCmds;
		}

	}

	/**
	 * creates a temporary file name
	 * @return a temporary file name
	 */
	private String createTmpFileName()
	{
		String lTmpFileName = null;
		File lTmpFile = null;
		
		try
		{
			// The file is created in the JVM's default temp dir and deleted at once. Only its
			// name, "cc_...tmp", is reused under tmp.dir.
			lTmpFile = File.createTempFile("cc_", ".tmp");
			lTmpFileName = lTmpFile.getName();
			lTmpFile.delete();
		
		}
		catch (Exception e)
		{
			// Any failure becomes a RuntimeException without the original exception.
			throw new RuntimeException(this.getClass().getName() + "::createTmpFileName() - Unable to create tmp file");
		}
		
		
		return lTmpFileName;
		
	}
	
	/**
	 * Called when the command's error output is complete; parses it.
	 * @param pError the error output.
	 */
	public void errorComplete(String pError)
	{
		CommandResults lResults = new CommandResults();
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}
	
	/**
	 * Called when the command's standard output is complete; parses it.
	 * @param pInput the standard output.
	 */
	public void inputComplete(String pInput)
	{
		CommandResults lResults = new CommandResults();
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}

	/********************************************************************************
	 *
	 *  Derived class to parse the results from the get command.
	 *
	 *******************************************************************************/
	public class CommandResults extends ClearCaseCommandResults
	{
		/**
		 *  parse the command results
		 * @param pResults the commmand results
		 * @param pType the result type (1 = STDOUT, 2 = STDERR)
		 */
		public void process(Object pResults, byte pType)
		{
			// Only the status is set; the copied contents are in the temp file, not in this
			// output.
			super.process(pResults,pType);
				
		} /*** END process method ***/
		
		
	} /*** END CommandResults class ***/

} /*** END GetCommand ***/
/********************************************************************************
 * END GetCommand.java
 *******************************************************************************/
