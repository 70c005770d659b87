package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.log4j.Category;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * This class returns the results of a ClearCase ls command in
 * the form of an LsCommand.CommandResults object.  These results
 * are of type List.  The List is composed of directories and files.  This
 * CommandResults object is available after receiving a complete
 * notification (onComplete).
 */
public class LsCommand extends ClearCaseCommand {

	/** Logger */
	private static Category sLog = Category.getInstance(LsCommand.class);
	
	/** ClearCase command ls */
	public static final String CMD = "ls";
	
	/** ls type element */
	private static final String REGEX_ELEMENT =
		"/^(\\S+)\\s+element\\s+(.+)@@/";
	
	/** ls type version, directories are returned as this type*/
	private static final String REGEX_VERSION =
		"/^(\\S+)\\s+version\\s+(.+)@@/";
	
	/** file ls type */
	private static final String REGEX_FILE_VERSION = "/^version\\s+(.+)@@/";
	
	/** Directory type */
	private static final String TYPE_DIRECTORY = "directory";
	
	/** File type */
	private static final String TYPE_FILE      = "file";

	/**
	 * Constructs an LS command with the given store and path.
	 * 
	 * @param pStore IStore (of ClearCase type)
	 * @param pPath relative path representing directory
	 */
	public LsCommand(IStore pStore, String pPath) {
		// A result with status 0 and empty lists is set up front, so callers reading the result
		// before output arrives get empty lists rather than null.
		super(pStore, pPath);
		CommandResults lResults = new CommandResults();
		lResults.setStatus(0);
		setResult(lResults);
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
	 * @param pArgs	object LS command will use in execution
	 * @return String[][] where the first part of the
	 * string is the cleartool path, followed by the ls command,
	 * its option and the path to list.
	 */
	public String[][] constructCommandLines(Object pArgs) {
		
		// The path must be set before the command line can be built; otherwise this fails at build
		// time.
		if (mCCPath == null || ! mCCPath.isPathSet())
			throw new IllegalArgumentException("path is not set");
			
		// One command line is built. The path to list goes through PathHelper.encode and then
		// decode before being passed to cleartool.
		String[][] lCmds =
			{{getCleartoolPath(),
			  CMD,
			  "-l",
			  PathHelper.decode(PathHelper.encode(mCCPath.getCleartoolPath()))}};
			
		return lCmds;
	}
	
	/**
	 *	Implemented for
	 *  <code>ClearCaseCommand</code>
	 */
	public void errorComplete(String pError) {
		CommandResults lResults = new CommandResults();
		// Error output is passed as type 2, and each completion replaces the previous result.
		// Lists are filled only if the status stays 0 after super.process.
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}
	
	/**
	 *	Implemented for
	 *  <code>ClearCaseCommand</code>
	 */
	public void inputComplete(String pInput) {
		CommandResults lResults = new CommandResults();
		// Standard output is passed as type 1. This replaces the placeholder result set in the
		// constructor.
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}
	
	/**
	 * This class extends <code>ClearCaseCommandResults</code>.
	 * It is a placeholder for the results of a ClearCase ls
	 * command.
	 */
	public class CommandResults extends ClearCaseCommandResults {
		
		/**
		 * List of directories
		 */
		List mDirectories = null;
		
		/**
		 * List of files
		 */
		List mFiles       = null;
		
		/**
		 * Constructs CommandResults object
		 */
		public CommandResults() {
			mDirectories = new LinkedList();
			mFiles       = new LinkedList();
		}
		
		/**
		 * Gets list of directories
		 * 
		 * @return List of directories
		 */
		public List getDirectories() { return mDirectories; }
		
		/**
		 * Gets list of files
		 * 
		 * @return List of files
		 */
		public List getFiles() { return mFiles; }
		
		/**
		 * Sets directories
		 * 
		 * @param pDirectories List of directories
		 */
		public void setDirectories(List pDirectories) { mDirectories = pDirectories; }
		
		/**
		 * Sets files
		 * 
		 * @param pFiles List of files
		 */
		public void setFiles(List pFiles) { mFiles = pFiles; }
		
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
			// This must run first, because it sets the status tested below.
			super.process(pResults, pType);
			
			sLog.debug("--process results for LsCommand----------");
			sLog.debug(pResults.toString());
			sLog.debug("-----------------------------------------");
			
			if (getStatus() == 0) {
			
				// The split below breaks only on "\n", and the patterns and root comparison rely
				// on one slash style, so both are normalized first.
				pResults = normalizeEOL(pResults.toString());
				pResults = normalizeSlashes(pResults.toString());
			
				Vector lTmpVector = new Vector();
				mRegExUtil.split(lTmpVector, "/\\n/", pResults.toString());
				Enumeration e = lTmpVector.elements();
			
				while (e.hasMoreElements()) {
					String lElement = (String)e.nextElement();
				
					// Each line is tested against all three patterns in turn. group() reads the
					// groups of the most recent match, so they are taken right after each match.
					// Lines without "@@" match none of them and are dropped.
					if (mRegExUtil.match(REGEX_ELEMENT, lElement)) {
						String lType    = mRegExUtil.group(1);
						String lPath    = mRegExUtil.group(2);
						// Both root and path are normalized, so slash style cannot stop the root
						// prefix from being removed.
						String lRelativePath = getRelativePath(normalizeSlashes(LsCommand.this.getPhysicalRootPath()),
                                                               normalizeSlashes(lPath));
						sLog.debug("Type[" + lType + "] RelPath[" + lRelativePath + "]");
						// The type is compared case-insensitively. Element types other than
						// directory or file are not recorded.
						if (lType.equalsIgnoreCase(TYPE_DIRECTORY))
							mDirectories.add(lRelativePath);
					    else if (lType.equalsIgnoreCase(TYPE_FILE))
                            mFiles.add(lRelativePath);
                    }
				
					// Version lines add directories only. File versions are taken from lines that
					// start with "version".
					if (mRegExUtil.match(REGEX_VERSION, lElement)) {
					    String lType         = mRegExUtil.group(1);
					    String lPath         = mRegExUtil.group(2);
                        String lRelativePath = getRelativePath(normalizeSlashes(LsCommand.this.getPhysicalRootPath()),
                                                               normalizeSlashes(lPath));
                        sLog.debug("Type[" + lType + "] RelPath[" + lRelativePath + "]");
                        if (lType.equalsIgnoreCase(TYPE_DIRECTORY))
                            mDirectories.add(lRelativePath);
					}
					
					if (mRegExUtil.match(REGEX_FILE_VERSION, lElement)) {
						String lPath         = mRegExUtil.group(1);
						String lRelativePath = getRelativePath(normalizeSlashes(LsCommand.this.getPhysicalRootPath()),
                                                               normalizeSlashes(lPath));
						mFiles.add(lRelativePath);
					}
					
				} // end while loop
			} // end if success
		} // end process method
	} // end class CommandResults
} // end class LsCommand
