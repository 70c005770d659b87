package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;

import java.lang.reflect.Constructor;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.perl.Perl5Util;

/**
 * Splits a path into the web app path, the mountpoint, the store-relative path and a version id.
 * mReqType is 1 for direct, 2 for history and 3 for version.
 */
public class StorePathBase {

	////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////
	// all of these paths have /'s between them
	protected String mDirectPath = null;
	protected String mOriginalPath = null;
	protected String mPathRelativeToStoreRoot = null;

	protected String mWebAppPath = null;	// this = /contextPath of /servlet/
	// ex: /dav/enterprise/servlet  or  /dav/servlet

	protected String mStoreRootRelativeToWebapp = null;	// this = mountpoinnt
	// ex: /store or /enterprise/store

	// 1 = direct, 2 = history, 3 = version
	protected int mReqType;
	protected String mVersionInfo = "";

	protected IStore mStore = null;



	////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////

	public StorePathBase(IStore pStore, HttpServletRequest pReq) {
		String lRelPath = PathHelper.getRelativePath(pReq);
		mStore = pStore;
		mReqType = PathHelper.determineResourceRequestType( pReq );

		// normalize this paths
		mWebAppPath = PathHelper.addPathElement( pReq.getContextPath(), pReq.getServletPath() );
		// The mountpoint must be non-empty and not only slashes, because the loop below reads its
		// last character.
		mStoreRootRelativeToWebapp = pStore.getMountpoint();

		mOriginalPath = pReq.getRequestURI();

		// chop off /'s from end of this root path
		while (mStoreRootRelativeToWebapp.charAt( mStoreRootRelativeToWebapp.length() - 1 ) 
				== '/') {
			mStoreRootRelativeToWebapp = mStoreRootRelativeToWebapp.substring( 0, 
					mStoreRootRelativeToWebapp.length() - 1 );
		}

		// version requests -- lRelPath will be in the form "/version/<mountpoint>/<encodded_path>/<versionID>"
		if (isVersionPath()) {
			// get relative path-info BETWEEN /version/<mountpoint> and <versionID>, extract version id
			mPathRelativeToStoreRoot = lRelPath.substring( "/version".length()
				+ mStoreRootRelativeToWebapp.length(), lRelPath.lastIndexOf('/') );
			// For example, "/version/store/a/b.txt/7" with mountpoint "/store" gives the path from
			// index 14 up to the last '/', "/a/b.txt", and version "7".
			mVersionInfo = lRelPath.substring( lRelPath.lastIndexOf('/')+1 );
		} 
		// history requests -- lRelPath will be in the form "/history/<mountpoint>/<encodded_path>/<versionID>"
		else if (isHistoryPath()) {
			// get relative path-info BETWEEN /history/<mountpoint> and <versionID>
			mPathRelativeToStoreRoot = lRelPath.substring( "/history".length() +
				mStoreRootRelativeToWebapp.length(), lRelPath.lastIndexOf('/') );
		} else {
			// lRelPath must start with the mountpoint. "/store/a.txt" gives "/a.txt", and "/store"
			// alone gives "" (the store root).
			mPathRelativeToStoreRoot = lRelPath.substring(
				mStoreRootRelativeToWebapp.length() );
		}


		// path can be /<context>/<servletname>/files
		// or path can be /<context>/files
		mDirectPath = mWebAppPath + mStoreRootRelativeToWebapp + mPathRelativeToStoreRoot;
		
	}

	public StorePathBase(IStore pStore, String pWebAppPath, String pPath, String pVersionInfo) {
		// pPath must start with pWebAppPath.
		String lRelPath = pPath.substring(pWebAppPath.length());

		mWebAppPath = pWebAppPath;

		mStore = pStore;
		mStoreRootRelativeToWebapp = pStore.getMountpoint();
		
		// chop off /'s from end of this root path
		while( mStoreRootRelativeToWebapp.charAt( mStoreRootRelativeToWebapp.length() - 1 ) == '/' ) {
			mStoreRootRelativeToWebapp = mStoreRootRelativeToWebapp.substring( 0,
				mStoreRootRelativeToWebapp.length() - 1 );
		}

		mReqType = PathHelper.determineResourceRequestType( lRelPath );

		if( isVersionPath() ) {
			// get relative path-info BETWEEN /version/<mountpoint> and <versionID>, extract version id
			mPathRelativeToStoreRoot = lRelPath.substring( "/version".length()
				+ mStoreRootRelativeToWebapp.length(), lRelPath.lastIndexOf('/') );
			mVersionInfo = lRelPath.substring( lRelPath.lastIndexOf('/')+1 );
		}
		// history requests -- lRelPath will be in the form "/history/<mountpoint>/<encodded_path>/<versionID>"
		else if( isHistoryPath() ) {
			// get relative path-info BETWEEN /history/<mountpoint> and <versionID>
			mPathRelativeToStoreRoot = lRelPath.substring( "/history".length() +
				mStoreRootRelativeToWebapp.length(), lRelPath.lastIndexOf('/') );
		}
		else {
			mPathRelativeToStoreRoot = lRelPath.substring(
				mStoreRootRelativeToWebapp.length() );
		}

		// path can be /<context>/<servletname>/files
		// or path can be /<context>/files
		mDirectPath = mWebAppPath + mStoreRootRelativeToWebapp + mPathRelativeToStoreRoot;

		// This overwrites any id taken from the path above, so for a version path the caller's
		// pVersionInfo must be non-empty.
		mVersionInfo = pVersionInfo;
		if( isVersionPath() && mVersionInfo.length() == 0 ) {
			throw new IllegalArgumentException(
					"StorePathBase cannot be created as a version path if the version info is empty" );
		}
	}

	protected StorePathBase() {
	}



	////////////////////////////////////////////////////////////////////
	// Public Methods
	////////////////////////////////////////////////////////////////////
	/**
	 * store relative location of the checked-in version;
	 * this base implementation returns null
	 */
	public String getStoreRelatveVersionPath() {
		return null;
	}

	/**
	 * store relative location of the version history;
	 * this base implementation returns null
     */
	 public String getStoreRelativeHistoryPath() {
		return null;
	 }

	 /**
	  * returns store relative path, or "/" for the store root
	  */

	 public String getStoreRelativePath() {
		// An empty relative path means the store root.
		String lRet = mPathRelativeToStoreRoot;
		if( lRet.equals( "" ) ) {
			lRet = "/";
		}
		return lRet;
	 }

	 /**
	  * absolute path beginning of path servlet prefix,
		* including version id
	  */
	 public String getAbsoluteVersionPath() {
		if ( !isVersionPath() ) {
			throw new IllegalStateException( "Version information not available" );
		}

		return PathHelper.createVersionUrl( mWebAppPath, mStoreRootRelativeToWebapp + mPathRelativeToStoreRoot, mVersionInfo );
	 }

	 /**
	  * absolute path beginning of path servlet prefix,
		* including version id
	  */
	 public String getAbsoluteHistoryPath() {
		return mWebAppPath + "/history" + mStoreRootRelativeToWebapp + mPathRelativeToStoreRoot + mVersionInfo;
	 }

	 /**
	  * absolute path beginning of path servlet prefix,
		* NO version id
	  */
	 public String getAbsolutePath() {
		return mDirectPath;
	 }

	 /**
	  * just path without store prefix or context+servlet path
	  * name of the file/folder without mountpoint
	  */
	 public String getSimplePath() {
		String lTarget = mDirectPath.substring( mWebAppPath.length() +
				mStoreRootRelativeToWebapp.length() );

		lTarget = removeTrailingSlash( lTarget );
		// The store root yields an empty simple name.
		if( lTarget.length() == 0 ) return lTarget;

		int lLast = lTarget.lastIndexOf('/');
		if( lLast != -1 ) {
			lTarget = lTarget.substring( lLast + 1 );
		}
		if( lTarget.charAt(0) == '/' ) {
			lTarget = lTarget.substring(1);
		}

		return lTarget;
	 }

	 /**
	  * version id of resource
		*/
	 public String getVersionInfo() {
		return mVersionInfo;
	 }

	 /**
	  * returns true if this path, within the store, is a version resource
		*/
	 public boolean isVersionPath() {
		return mReqType == AbstractStoreCommand.REQ_TYPE_VERSION;
	 }

	 /**
	  * returns true if this path, within the store, is a history resource
		*/
	 public boolean isHistoryPath() {
		return mReqType == AbstractStoreCommand.REQ_TYPE_HISTORY;
	 }

	 /**
	  * returns true if this path, within the store, is a direct resource
		*/
	 public boolean isDirectPath() {
		return mReqType == AbstractStoreCommand.REQ_TYPE_NORMAL;
	 }

	 public StorePathBase createChildPath(String pChild) {
		// An empty version means a non-version child.
		return createChildPath( pChild, "" );
	 }

	 public String getOriginalPath() {
		return mOriginalPath;
	 }

	 /*
		pSegment is encoded; returns a StorePathBase which represents the child
		*/
	 public StorePathBase createChildPath(String pSegment,
					String pVersion) {
		String LS = "/";
		
		// Parts are joined with '/' on both sides. Backslashes become '/' before
		// PathHelper.normalize sees the path.
		String lNewPath = PathHelper.normalize( 
			normalizeSlashes(  mWebAppPath + LS + mStoreRootRelativeToWebapp + LS 
			+ mPathRelativeToStoreRoot + LS  + pSegment ) );

		StorePathBase lRet = null;
		int lType = ((pVersion != null) && (pVersion.length()!=0)) ?
			AbstractStoreCommand.REQ_TYPE_VERSION : AbstractStoreCommand.REQ_TYPE_NORMAL;
		try {
			Class[] lParms = {
				IStore.class,
				String.class,
				String.class,
				String.class
			};

			// Subclasses need a public (IStore, String, String, String) constructor. Otherwise the
			// stack trace is printed and null is returned.
			Constructor lConst = getClass().getConstructor( lParms );
			lRet = (StorePathBase) lConst.newInstance( new Object[] {
				mStore,
				mWebAppPath,
				lNewPath,
				(lType == AbstractStoreCommand.REQ_TYPE_VERSION) ? pVersion : ""
			} );
			if( lType == AbstractStoreCommand.REQ_TYPE_VERSION ) {
				lRet.setVersion( pVersion );
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lRet;
	 }

	 /**
	  * This forces type 3, so isVersionPath is true from here on, however the path was built.
	  */
	 public void setVersion(String VerId) {
		mVersionInfo = VerId;
		mReqType = AbstractStoreCommand.REQ_TYPE_VERSION;
	 }

   protected String removeTrailingSlash(String path) { 
      // "/" alone becomes "".
      while (path.endsWith("/")) {
	 		path = path.substring( 0, path.length() -1 );
      }
		return path; 
  	}

	// turn backslashes into forward slashes
	protected String normalizeSlashes( String path ) {
		Perl5Util RegExUtil = new Perl5Util();
		// In Perl syntax the pattern is s/\\/\//g, so "a\b" becomes "a/b".
		return 	RegExUtil.substitute( "s/\\\\/\\//g", path );
	}

}
