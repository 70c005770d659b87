/*
 * Builds a cleartool rmview command line that force-removes the view named by its tag, then wraps
 * the tool's stdout or stderr text in a CommandResults object that becomes the command's result.
 */
package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.log4j.Category;

import java.io.File;

public class RmViewCommand extends ClearCaseCommand {

	private static Category sLog = Category.getInstance(RmViewCommand.class);
	
	public static final String CMD = "rmview";

	private String mTagName = null;
	private String mViewPath = null;


	
	public RmViewCommand(String pTagName, String pViewPath) {
		mTagName = pTagName;
		mViewPath = pViewPath;
	}
	
	public void reset() {}

	public String[][] constructCommandLines(Object pArgs) {
		
		// Null or empty tag names are rejected before any command line is built.
		if (mTagName == null || (mTagName != null && mTagName.length() == 0))
			throw new IllegalArgumentException("tagName is not set");
											
		// Only the tag identifies the view here; mViewPath is not passed to rmview.
		String[][] lCmds = { 
			{ getCleartoolPath(),
    		  CMD,
			  "-force",
			  "-tag",
			  mTagName } };
		
		return lCmds;
	}	
	
	public void errorComplete(String pError) {
		CommandResults lResults = new CommandResults();
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}

	/**
	 * Each completion replaces the stored result with a fresh CommandResults.
	 */
	public void inputComplete(String pInput) {
		CommandResults lResults = new CommandResults();
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}
	
	public String getTagName() { return mTagName; }
	
	public String getViewPath() { return mViewPath; }
	
	public void setViewPath(String viewPath) { mViewPath = viewPath; }
	
	public void setTagName(String tagName) { mTagName = tagName; }
	
	public class CommandResults extends ClearCaseCommandResults {
		public void process(Object pResults, byte pType) {
			super.process(pResults, pType);
		}
		
		/**
		 * The path joins view path and tag with no separator, so "/views/" plus "dev" gives
		 * "/views/dev"; File.delete removes a directory only when it is empty.
		 */
		private void deleteDirectory() {
			File lDir = null;
			boolean lResult = false;
			lDir = new File(mViewPath + mTagName);
			
			if (lDir != null && lDir.exists() && lDir.isDirectory()) {
				lResult = lDir.delete();
				sLog.debug("DeleteDir [" + lResult + "]");
			}
		}
	}

	
}
