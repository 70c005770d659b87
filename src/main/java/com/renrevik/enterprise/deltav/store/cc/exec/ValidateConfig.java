package com.renrevik.enterprise.deltav.store.cc.exec;

/**
 * This class handles executing cc's describe command which is then used
 * for validating the clearCasePath parameter in a ClearCase resource's 
 * configuration.
 * <p>
 * <pre>
 * &lt;ClearCasePath&gt;&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/test&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/.vsconfig&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/HFS_test&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/HFS_test/pluto.gif&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/main/somelabel/1&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/main/somelabel/1&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/vobs&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/vobs/test&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/vobs/.vsconfig&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/vobs/HFS_test&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/vobs/HFS_test/pluto.gif&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;@@/main/somelabel/1&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/xyz_ALT.dll@@/main/11&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;/vobs/xyz_ALT.dll@@/main/LATEST&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;D:\\vobs\xyz_ALT.dll@@/main/LATEST&lt;/ClearCasePath&gt;
 * &lt;ClearCasePath&gt;D:\mystorage\viewstore\test.vbs@@\main\flabranch1\0&lt;/ClearCasePath&gt;

 * </pre>
 </p>
 */
public class ValidateConfig extends ClearCaseCommand {

	public static final String CMD = "describe";
	
	/**
	 * Any exception from execution becomes a result with status 1 and the exception message as
	 * error output. Callers check the status instead of catching.
	 */
	public Object execute(Object pArgs, boolean pBlocking) {
		Object ret = null;
		try {
			ret = super.execute(pArgs, pBlocking);
		}
		catch (Exception e) {
			CommandResults results = new CommandResults();
			results.setStatus(1);
			results.setRawCommandError(e.getMessage());
			ret = results;
		}
		return ret;
	}
	
	/** describe type */
	private static final String REGEX_TYPE = "/type\\[(.+)\\]/";
	
	/**
	 * Each pattern captures the text inside one bracketed field written by the -fmt string below.
	 * For example, "name[foo]" gives "foo".
	 */
	private static final String REGEX_NAME = "/name\\[(.+)\\]/";
	
	private static final String REGEX_VERSION_ID = "/verid\\[(.+)\\]/";
	
	private static final String REGEX_COMMENT = "/comment\\[(.+)\\]/";
	
	/** describe date */
	private static final String REGEX_DATE = "/date\\[(\\d\\d\\d\\d)(\\d\\d)(\\d\\d)\\.(\\d\\d)(\\d\\d)(\\d\\d)\\]/";
	
	private static final String REGEX_OID = "/oid\\[(.+)\\]/";

	private String mVobPath = null;

	/**
	 * Any vob path containing "@@" is rejected, and this check runs before trailing slashes are
	 * trimmed. Trimming all three paths keeps the "/" join below from producing a doubled
	 * separator.
	 */
	public ValidateConfig(String pCleartoolPath, String pViewDirPath, String pVobPath) {
		
		if (isVersionPath(pVobPath))
			throw new RuntimeException("vobPath cannot be versioned");
		
		mCleartoolPath = removeTrailingSlash(pCleartoolPath);
		mViewDir = removeTrailingSlash(pViewDirPath);
		mVobPath = removeTrailingSlash(pVobPath);
	}
	
	/**
	 * Removes every trailing '/', so "/vobs//" becomes "/vobs" and "/" becomes "". Backslashes are
	 * left as they are.
	 */
	protected String removeTrailingSlash(String pPath) {
		while (pPath.endsWith("/")) {
			pPath = pPath.substring(0, pPath.length() - 1);	
		}
		return pPath;
	}
	
	protected boolean isVersionPath(String pPath) {
		return (pPath.indexOf("@@") != -1);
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
	 * @param pArgs	object describe command will use in execution
	 * @return String[][] where the first part of the
	 * string is the cleartool path, followed by the describe
	 * command, its format options and the path to describe.
	 */
	public String[][] constructCommandLines(Object pArgs) {
		
		
		// The cleartool path is used here exactly as trimmed in the constructor. The format prints
		// one bracketed field per line, and the target is the view directory, "/", and the vob
		// path.
		String[][] lCmds = {{mCleartoolPath,
							 CMD,
							 "-fmt",
							 "\"type[%m]\\nname[%En]\\nverid[%Sn]\\ncomment[%Nc]\\ndate[%Nd]\\noid[%On]\\n \"",
							mViewDir + "/" + mVobPath }};
		return lCmds;
	}
	
	public void errorComplete(String pError) { 
		CommandResults lResults = new CommandResults();
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}
	
	public void inputComplete(String pInput) {
		CommandResults lResults = new CommandResults();
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}
	
	public class CommandResults extends ClearCaseCommandResults {
		
		/**
		 * Adds nothing to the superclass processing. No fields are extracted here.
		 */
		public void process(Object pResults, byte pType) {
			
			super.process(pResults, pType);
			
		} // end process method
	} // end class CommandResults
} // end class ValidateConfig
