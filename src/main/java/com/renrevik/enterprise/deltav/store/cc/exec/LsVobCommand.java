package com.renrevik.enterprise.deltav.store.cc.exec;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class runs the ClearCase lsvob command.  The raw output is
 * set as the result and the vob names are kept so that they can be
 * looked up with containsVob.
 */
public class LsVobCommand extends ClearCaseCommand {

	/**
	 * Used only for error output. On success the raw output string itself becomes the result.
	 */
	public class CommandResults extends ClearCaseCommandResults {}
	
	/**
	 * The names accumulate on this instance, and reset() leaves them in place.
	 */
	private List mVobList = new ArrayList();
	

	public LsVobCommand(String pCleartoolPath) {
		mCleartoolPath = pCleartoolPath;
	}
	
	public boolean containsVob(String vobname) {
		return mVobList.contains(vobname);
	}
	
	public void reset() {}
	
	public String[][] constructCommandLines(Object pArgs) {
		
		String[][] lCmds = { 
			{ getCleartoolPath(),
    		  "lsvob",
			  "-short" } };
			
		return lCmds;
	
	}
	
	public void errorComplete(String pError) { 
		CommandResults lResults = new CommandResults();
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}

	public void inputComplete(String pInput) {
		setResult(pInput);
		parseResult(pInput);
	}
    
    private void parseResult(String pResult) {
        // Slashes and backslashes count as separators, so every path segment becomes its own
        // entry. For example, "\proj" and "/proj" both add "proj".
        StringTokenizer tok = new StringTokenizer(pResult, "\r\n\\/");
        while (tok.hasMoreTokens()) {
            mVobList.add(tok.nextToken());
        }
    }
}
