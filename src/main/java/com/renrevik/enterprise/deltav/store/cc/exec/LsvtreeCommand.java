package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.log4j.Category;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class returns the results of a ClearCase lsvtree command in
 * the form of an LsvtreeCommand.CommandResults object.  These results
 * are of type List.  The List is composed of versions.  This
 * CommandResults object is available after receiving a complete
 * notification (onComplete).
 */
public class LsvtreeCommand extends ClearCaseCommand {
	
	private static Category sLog = Category.getInstance(LsvtreeCommand.class);
	
	public final static String CMD = "lsvtree";

	/**
	 * The current path is kept encoded as given and also decoded. The decoded form is matched
	 * against listing output, and the encoded form is spliced into encoded paths.
	 */
	String mCurrentPath = null;
	String mCurrentDecodedPath = null;

	public LsvtreeCommand(IStore pStore, String pPath) {
		this(pStore, null, pPath);
	}
	
	public LsvtreeCommand(IStore pStore, String pCurrentPath, String pPath) {
		super(pStore, pPath);
		mCurrentPath = pCurrentPath;
		if (pCurrentPath != null) mCurrentDecodedPath = PathHelper.decode(pCurrentPath);
	}
	
	public void reset() {}
	
	public String[][] constructCommandLines(Object pArgs) { 
		
		if (mCCPath == null || ! mCCPath.isPathSet())
			throw new IllegalArgumentException("path is not set");
			
		String[][] lCmds = {{getCleartoolPath(),
							 CMD,
							 "-all",
							 "-nco",
							 PathHelper.decode(PathHelper.encode(mCCPath.getCleartoolPath()))}};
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
	
		
	/**
	 * This class extends <code>ClearCaseCommandResults</code>.
	 * It is a placeholder for the results of a ClearCase lsvtree
	 * command.
	 */
	public class CommandResults extends ClearCaseCommandResults {
		
		/**
		 * List of versions of an element or branch
		 */
		List mVersions  = null;
		/**
		 * The highest numbered version directly on the main branch, or null if none was seen.
		 */
		Version mLatestVersion = null;
		
		/**
		 * Constructs CommandResults object
		 */
		public CommandResults() {
			mVersions  = new LinkedList();
		}
		
		/**
		 * List of versions 
		 * 
		 * @return List of versions
		 */
		public List getVersions() { return mVersions; }
		public Version getLatestVersion() { return mLatestVersion; }
		
		/**
		 * Only names with exactly two segments are considered. "/main/7" qualifies, while
		 * "/main/dev/3" is skipped. The first main version is taken, and after that only a higher
		 * number replaces it.
		 */
		private void setLatestVersion(Version pVersion) {
				StringTokenizer lStringTokenizer = new StringTokenizer(pVersion.getName(), "/");
				if (lStringTokenizer.countTokens() == 2) {
					String lVerName = lStringTokenizer.nextToken();
					String lVerId = lStringTokenizer.nextToken();
					long lId = Long.parseLong(lVerId);
					long lLatestVersionId = getLastestVersionId();
					if ((mLatestVersion == null && lVerName.equals("main")) || 
					    (mLatestVersion != null && lVerName.equals("main") && lId > lLatestVersionId))
						mLatestVersion = pVersion;
				}
		}

		private long getLastestVersionId() {
			// -99 when no latest version has been recorded yet.
			long lVerId = -99;
			try {
				if (mLatestVersion != null) {
					String lVerIdStr = mLatestVersion.getName().substring(mLatestVersion.getName().lastIndexOf("/") + 1);
					lVerId = Long.parseLong(lVerIdStr);
				}		
			} catch (Exception e) {
				// Parse failures are rethrown unchecked, with the method name in the message.
				throw new RuntimeException(getClass().getName() + "::getLastestVersionId [" + e.getMessage() + "]");
			}
			return lVerId;	
		}
		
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
			
			sLog.debug(pResults.toString());
			
			if (getStatus() == 0) {
			
				pResults = normalizeEOL(pResults.toString());
				pResults = normalizeSlashes(pResults.toString());
			
				Vector lTmpVector = new Vector();
				mRegExUtil.split(lTmpVector, "/\\n/", pResults.toString());
				Enumeration e = lTmpVector.elements();
			
				while (e.hasMoreElements()) {
					String lElement = (String)e.nextElement();
				
					String lVersionSpecifier = null;
					
					// Each line is first made relative to the physical root. A null result is not
					// recorded as a version.
					lVersionSpecifier = getRelativePath(normalizeSlashes(LsvtreeCommand.this.getPhysicalRootPath()),
														normalizeSlashes(lElement));
					// The numeric check uses the raw line. Labelled lines end in ")" and fail it,
					// so they go to the label branch.
					if (lVersionSpecifier != null && isVersion(lElement) && lVersionSpecifier.length() > 0) {
						Version lVersion = new Version(lVersionSpecifier);	
						mVersions.add(lVersion);
						setLatestVersion(lVersion);
					}
					else if (lVersionSpecifier != null && hasLabels(lVersionSpecifier)) {
						handleVersionWithLabels(lVersionSpecifier);
					}
					// Lines with neither a version number nor labels, such as "foo@@/main", get a
					// synthetic "foo@@/main/LATEST" entry.
					if ((lVersionSpecifier != null && !(isVersion(lElement))) && !( hasLabels(lVersionSpecifier) )  &&   lVersionSpecifier.length() > 0 ) {
						String lLastestVersionSpecifier = lVersionSpecifier + "/LATEST";
						Version lLatestVersion = new Version(lLastestVersionSpecifier);	
						mVersions.add(lLatestVersion);
					}
				}
			}
		}
		
		/**
		 * True only when the text after the last '/' parses as a long. "x@@/main/3" is true;
		 * "x@@/main" and "x@@/main/3 (REL1)" are false.
		 */
		protected boolean isVersion(String lVersionSpec){
			boolean lIsVersion = false;
			String lVersionNumStr = lVersionSpec.substring(lVersionSpec.lastIndexOf('/') + 1);
			try {
				Long.parseLong(lVersionNumStr);
				lIsVersion = true;
			}
			catch (Exception e) {
				// ignore
			}
			return lIsVersion;
		}
		
		protected boolean hasLabels(String lVersionSpec){
			return lVersionSpec.endsWith(")");
		}
		
		/**
		 * Expects "@@" and "(" in the spec. "foo@@/main/3 (REL1, REL2)" yields "foo@@/main/3",
		 * then "foo@@/REL1" and "foo@@/REL2". The base keeps the "@@/" through the +3.
		 */
		protected void handleVersionWithLabels(String pVersionSpec){
			String lVersionSpec = null;
			String lVersionSpecBase = null;
			StringTokenizer lLabelTokenizer = null;
			String lLabelToken = null;
			Version lVersion = null;

			// get version spec without labels
			lVersionSpec = pVersionSpec.substring(0, pVersionSpec.lastIndexOf('(')).trim();

			// get version spec base without label and without version number
			lVersionSpecBase = lVersionSpec.substring(0, lVersionSpec.lastIndexOf("@@") + 3).trim();

			// process version number first
			lVersion = new Version(lVersionSpec);
			// The numbered version is added before its labels, so it precedes them in the list.
			mVersions.add(lVersion);
			

			// get labels
			lLabelTokenizer = new StringTokenizer(pVersionSpec.substring(pVersionSpec.lastIndexOf('(') + 1, pVersionSpec.lastIndexOf(')')), ",");
			// Labels are comma separated and trimmed, so spaces after commas are dropped.
			while (lLabelTokenizer.hasMoreTokens()){
				lLabelToken = lLabelTokenizer.nextToken().trim();
		
				// process label
				lVersion = new Version(lVersionSpecBase + lLabelToken);
				mVersions.add(lVersion); 
			}
		}		
				
	} // end CommandResults class
	
	/**
	 * Holds a version path as listed, its encoded form, and its name (the text after the last
	 * "@@").
	 */
	public class Version {
		private String mPath;
		private String mEncodedPath;
		private String mName;
		
		public Version(String pVersion) {
			mPath = pVersion;
			mEncodedPath = getEncodedPath(pVersion);
			mName = getVersionName(pVersion);
		}
		
		private String getVersionName(String pVersionSpecifier) {
			String lVersionName = null;
			
			lVersionName = pVersionSpecifier;
			
			try {
			// "foo@@/main/3" gives the name "/main/3".
			lVersionName = pVersionSpecifier.substring(pVersionSpecifier.lastIndexOf("@@") + 2);
			} catch (Exception e) {
				// ignore
			}
			return lVersionName;
		}
		
		private String getEncodedPath(String pPath) {
			String lEncodedPath = null;
			String lTmp = null;
			int lInt = -99;

			// For a path strictly under the current path, that prefix is swapped for the
			// already-encoded current path. Only the part from the last "@@" on is encoded, joined
			// with "/". The spliced path must contain "@@". A path equal to or outside the current
			// path is encoded whole.
			if (mCurrentPath != null) {
				// check to see if path is under mCurrentPath, but not equal to it
				if (pPath.indexOf(mCurrentDecodedPath) == 0 && 
					!mCurrentDecodedPath.equals(pPath)) {
					lTmp = mCurrentPath + pPath.substring(mCurrentDecodedPath.length());
					lInt = lTmp.lastIndexOf("@@");
					lEncodedPath = lTmp.substring(0, lInt) + "/" + PathHelper.encode(lTmp.substring(lInt));
				}
				else {
					lEncodedPath = PathHelper.encode(pPath);
				}
			}
			else {
				lEncodedPath = PathHelper.encode(pPath);
			}
			
			return lEncodedPath;
		}
		
		public String getName() { return mName; }
		public String getPath() { return mPath; }
		public String getEncodedPath() { return mEncodedPath; }
	}
} // end class LsvtreeCommand
