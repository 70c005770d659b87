package com.renrevik.enterprise.deltav.store.cc.exec;

/**
 * This class handles executing the ClearCase mkview command.
 *
 */
public class MkViewCommand extends ClearCaseCommand {

	public static final String CMD = "mkview";

	private String mTagName = null;
	private String mViewPath = null;
	private String mStgLoc = null;

	public MkViewCommand(String pTagName, String pViewPath) {
		this(pTagName, pViewPath, null);
	}

	public MkViewCommand(String pTagName, String pViewPath, String pStgLoc) {
		mTagName = pTagName;
		mViewPath = pViewPath;
		mStgLoc = pStgLoc;
	}
	
	/**
	 * Implemented for
	 * <code>ClearCaseCommand</code>.
	 * 
	 */
	public void reset() {}
	
	/**
	 * Implemented for
	 * <code>ClearCaseCommand</code>.
	 * 
	 * @param pArgs	object MkView command will use in execution
	 * @return String[][] where the first part of the
	 * string is the cleartool path, followed by the mkview
	 * command and its options.
	 */
	public String[][] constructCommandLines(Object pArgs) {
	
		String lCmd = null;
		String lStgLoc = null;
		
		// The option and the quoted location are packed into a single argument, padded with spaces
		// on both sides.
		if (mStgLoc != null)
			lStgLoc = " -stgloc \"" + mStgLoc + "\" ";	

		// Tag and view path are checked when the command line is built, not in the constructor, so
		// the setters may supply them later.
		if (mTagName == null || (mTagName != null && mTagName.length() == 0))
			throw new IllegalArgumentException("tagName is not set");
			
		if (mViewPath == null || (mViewPath != null && mViewPath.length() == 0))
			throw new IllegalArgumentException("viewPath is not set");
			
		// The snapshot directory is the view path joined directly to the tag, so the view path
		// must end with a separator. For example, "/views/" + "t1" gives "/views/t1".
		String[][] lCmds = { 
			{ getCleartoolPath(),
    		  CMD,
			  "-snapshot",
			  lStgLoc,
			  "-tag",
			  mTagName,
			  mViewPath + mTagName } };
		
		return lCmds;
	}
	
	/**
	 *	Implemented for
	 *  <code>ClearCaseCommand</code>
	 */
	public void errorComplete(String pError) { 
		CommandResults lResults = new CommandResults();
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}

	/**
	 *	Implemented for
	 *  <code>ClearCaseCommand</code>
	 */
	public void inputComplete(String pInput) {
		CommandResults lResults = new CommandResults();
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}
	
	public String getTagName() { return mTagName; }
	
	public String getViewPath() { return mViewPath; }
	
	public void setTagName(String tagName) { mTagName = tagName; }
	
	public void setViewPath(String viewPath) { mViewPath = viewPath; }

	
	/**
	 * Adds nothing to the superclass processing.
	 */
	public class CommandResults extends ClearCaseCommandResults {
	
		/**
		 * Implemented for
		 * <code>ClearCaseCommandResults</code>.
		 * 
		 * Processes the ClearCase response.  This method is
		 * only called internally by this package.
		 * 
		 * @param pResults	object representing results of ClearCase command.
		 * @param pType 	result type: INPUT, ERROR or UNKNOWN.
		 */
		public void process(Object pResults, byte pType) {
			super.process(pResults, pType);
		}
		
	}
}
