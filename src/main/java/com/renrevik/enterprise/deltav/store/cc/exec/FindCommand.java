package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.log4j.Category;

import java.util.Enumeration;
import java.util.Vector;

/**
 ********************************************************************************
 *
 *  Runs the ClearCase find command on an element for the WebDAV module.
 *
 *******************************************************************************/

public class FindCommand extends ClearCaseCommand
{

    /**
     * This command only logs its output; its results carry no parsed data beyond the status.
     */
    private static Category 	sLog = Category.getInstance(FindCommand.class);

	public static final String	CMD = "find";


	/**
	 *  Constructor
	 * 
	 * @param pStore the repository that contains the element of interest
	 * @param pPath the ClearCase URL path of element of interest
	 */
	public FindCommand(IStore pStore, String pPath)
	{
		super(pStore, pPath);
	}	

		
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
		if (mCCPath == null || !mCCPath.isPathSet())		
		{
			throw new IllegalArgumentException("path is not set");
		}
		else
		{
			// For each name found directly under the full path, cleartool runs lsvtree.
			// CLEARCASE_PN is the variable cleartool find sets to each found pathname.
			String[][] lCmds = {{ getCleartoolPath(), CMD, getFullPath(),              	// get path
                                  "-nrecurse","-print",									// find only subfolder
                                  "-exec", "'" + getCleartoolPath() + "' lsvtree -all -nco \\%CLEARCASE_PN%\\"}};

			return lCmds;
		}
	}


	/**
	 * Called when the command's error output is complete; parses it.
	 * @param pError the error output.
	 */
	public void errorComplete(String pError)
	{
		// Byte 2 marks error output; the status comes from the Error or Warning patterns.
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
	 *  Derived class to parse the results from the find command.
	 *
	 *******************************************************************************/
	public class CommandResults extends ClearCaseCommandResults
	{
		/**
		 *  parse the command results
		 * 
		 * @param pResults the commmand results
		 * @param pType the result type (1 = STDOUT, 2 = STDERR)
		 */
		public void process(Object pResults, byte pType)
		{

			super.process(pResults, pType);

			// normalize EOL sequence
			pResults = mRegExUtil.substitute("s/\\r\\n/\n/g", pResults.toString());

			// put the results in to a vector (each line being an element)
			Vector lTmpVector = new Vector();
			mRegExUtil.split(lTmpVector, "/\\n/", pResults.toString());
			Enumeration e = lTmpVector.elements();

			// Strip the view dir from each path and log it
			while (e.hasMoreElements())
			{
				String lElement  = (String)e.nextElement();
				String lElement2 = null;

				// getViewDir always ends in a separator, so a stripped line starts without one.
				if (lElement.startsWith(getViewDir()))
				{
					lElement2 = lElement.substring(getViewDir().length());
				}
				else
				{
					lElement2  = lElement;
				}

				// Blank lines are not logged. Error output goes through this loop too.
				if (lElement.length() > 0)
					sLog.debug(lElement2);

			} /* END WHILE - loop thru all elements in the vector*/
		
		
		} /*** END process method ***/
		
		
	} /*** END CommandResults class ***/


} /*** END FindCommand ***/
/********************************************************************************
 * END FindCommand.java
 *******************************************************************************/
