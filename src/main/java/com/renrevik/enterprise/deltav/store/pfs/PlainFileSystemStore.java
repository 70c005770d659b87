/*
 * Stores resources in a directory on the local file system. That directory, taken from the
 * root.dir parameter, is wrapped in a FileDirContext that getRootDir builds on its first call and
 * caches. getResourceInfo strips the mountpoint from an absolute request path and wraps the rest
 * as a ResourceInfo over that root. getWelcomeFile checks the container's welcome file names under
 * a collection path, and clone lets the copy share the cached context.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.enterprise.deltav.naming.resources.FileDirContext;
import com.renrevik.enterprise.deltav.naming.resources.ResourceInfo;
import com.renrevik.enterprise.deltav.store.AbstractStore;
import com.renrevik.enterprise.deltav.util.RequestUtil;
import com.renrevik.util.ParameterParser;

import javax.servlet.ServletConfig;

/******************************************************************************
 * PlainFileSystemStore.java
 * 
 *****************************************************************************/
public class PlainFileSystemStore extends AbstractStore {
  /**
   *  Parameter Root Directory
   */
  public static final String PARAM_ROOT_DIR = "root.dir";

  /**
   * Stays null until the first getRootDir call, then holds the one context that this store and its
   * clones use.
   */
  protected FileDirContext mDirContext = null;
  
	public ResourceInfo getResourceInfo(String pAbsolutePath) {
		String lPath = RequestUtil.getRelativePath(
				pAbsolutePath,
				getMountpoint()
		);

		// A null relative path from RequestUtil yields null instead of a ResourceInfo.
		if ( lPath == null )
			return null;
		
		return new ResourceInfo(lPath, getRootDir());
	} // getResourceInfo
	
  /**
   * Returns the first configured welcome file that exists in the given
   * collection, or null if none does.
   */
  public ResourceInfo getWelcomeFile(ServletConfig pConfig, String pPath) {
	String lCollectionName = pPath;
	new ParameterParser(this);
	String[] lWelcomeFiles = null;
	
	// prep parameters
	if(!pPath.endsWith("/")) {
		// Without this slash, collection "/docs" and welcome file "index.html" would give
		// "/docsindex.html" instead of "/docs/index.html".
		lCollectionName += "/";
	}
	// The names come from the servlet context attribute that Catalina fills with the configured
	// welcome files. When the attribute is absent, the list is empty, the loop does not run, and
	// the method returns null.
	lWelcomeFiles = (String[])pConfig.getServletContext().getAttribute(
		"org.apache.catalina.WELCOME_FILES");
	if (lWelcomeFiles == null) {
		lWelcomeFiles = new String[] {};
	}
	// Names are tried in list order, so with "index.html" and "index.htm" both present,
	// "index.html" is returned.
	for (int i = 0; i < lWelcomeFiles.length; i++) {
		String resourceName = lCollectionName + lWelcomeFiles[i];
		// resourceName is used without the mountpoint stripping that getResourceInfo applies, so
		// pPath must already be relative to the root directory.
		ResourceInfo resourceInfo =
				new ResourceInfo(resourceName, getRootDir());
		if(resourceInfo.exists()) {
			return resourceInfo;
		}
	}
  return null;
  }

	public FileDirContext getRootDir() {
		String lRootPath = null;

		// root.dir is read only when the context is first built, so later changes to that
		// parameter do not affect an existing context.
		if (mDirContext == null) {
			lRootPath = getParameter(PARAM_ROOT_DIR);
			mDirContext = new FileDirContext();
			mDirContext.setDocBase(lRootPath);
		}

		return mDirContext;
	} // getRootDir

	/**************************************************************************
	 * @see java.lang.Object#clone()
	 *************************************************************************/
	public Object clone() throws CloneNotSupportedException {
		// super.clone produces the copy, and the next step makes it point at this store's
		// directory context.
		PlainFileSystemStore lRet = (PlainFileSystemStore) super.clone();

		// the clone shares the same directory context
		lRet.mDirContext = mDirContext;

		return lRet;
	} // clone
} // PlainFileSystemStore
