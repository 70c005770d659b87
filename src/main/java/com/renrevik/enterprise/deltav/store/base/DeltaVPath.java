package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.perl.Perl5Util;

/**
 * <p>
 * DeltaVPath 
 * </p>
 * <p>
 * Description:  helper class to store, retrieve, and create paths appropriate to
 * DeltaV requests
 * </p>
 */
public class DeltaVPath {

    protected String mWebApp                = null;
    protected int    mReqType;

    private String mDirPath;          // Complete path to document
    private String mStoreRootRel      = null;
    private String mStoreRoot         = null;
    private String mVersion           = "";

    /**
     * Constructor.
     *
     * @param WebAppPath    Absolute path to the Webapp.
     * @param StoreRoot     Root of the store mount point, relative to the Webapp.
     * @param StoreRelPath  Path to document, relative to store root.  Does not include
     *                          document name!  Example, store root is <code>/servlet/deltav</code>, and
     *                          full path is <code>/servlet/deltav/store1/foo/doc.txt</code>,
     *                          StoreRelPath would be <code>/store1/foo</code>
     * @param Version       Version identification info.  May be either versionId or selector/label.
     *                          Empty string is valid!
     * @param ReqType       {@link PathHelper Path Type} specifying Normal (1), History (2), or Version (3) path
     */
    public DeltaVPath(String WebAppPath, String StoreRoot, String StoreRelPath, String Version, int ReqType) {

        mWebApp             = WebAppPath;
        mStoreRoot          = StoreRoot;
        mStoreRootRel       = StoreRelPath;
        // The absolute path joins context path, mount point and relative path, e.g. "/app" +
        // "/servlet/deltav" + "/store1/foo" gives "/app/servlet/deltav/store1/foo".
        mDirPath            = mWebApp + mStoreRoot + mStoreRootRel;
        mReqType            = ReqType;
        mVersion            = Version;

        // A version path (type 3) needs version info to build its URL, so an empty version is
        // rejected at construction.
        if ( isVersionPath() && (mVersion.length() == 0) ) {
            throw new IllegalArgumentException( "DeltaVPath cannot be created as a version path if the version info is empty" );
        }
    }

    public DeltaVPath (IStore store, HttpServletRequest req) {

    		String RelPath = PathHelper.getRelativePath(req);
		    mReqType = PathHelper.determineResourceRequestType(req);

          mWebApp = PathHelper.addPathElement(req.getContextPath(), req.getServletPath());

    		mStoreRoot = store.getMountpoint();
    		// Trailing slashes are stripped from the mount point so the substring offsets below
    		// line up with the relative path; "/dav/" becomes "/dav".
    		while ( mStoreRoot.length() > 0 && mStoreRoot.charAt( mStoreRoot.length() - 1 ) == '/' ) {
    				mStoreRoot = mStoreRoot.substring(0, mStoreRoot.length() - 1);
    		}

    		if ( isVersionPath() ) {
    				// A version request path is "/version" + mount + directory + "/" + version;
    				// "/version/dav/a/b/7" gives directory "/a/b" and version "7".
    				mStoreRootRel = RelPath.substring("/version".length() + mStoreRoot.length(), RelPath.lastIndexOf( '/' ) );
    				mVersion = RelPath.substring(RelPath.lastIndexOf ( '/' ) + 1);
    		}
    		else if ( isHistoryPath() ) {
    				// A history request path is "/history" + mount + directory.
    				mStoreRootRel = RelPath.substring("/history".length() + mStoreRoot.length());
    		}
    		else {
				    // Other paths are taken to begin with the mount point, which is cut off to
				    // leave the store-relative part.
				    mStoreRootRel = RelPath.substring(mStoreRoot.length());
    		}

    		mDirPath = mWebApp + mStoreRoot + mStoreRootRel;
    }

    protected DeltaVPath () {

    }


    public String getStoreRelatveVersionPath () {
    		return null;
    }

    public String getStoreRelativePath () {
    		return mStoreRootRel;
    }


    public String getAbsoluteVersionPath () {
        if ( ! isVersionPath() ) {
            throw new IllegalStateException("Version information not available");
        }
        return PathHelper.createVersionUrl( mWebApp, mStoreRoot + mStoreRootRel, mVersion );
    }

    public String getAbsolutePath() {
    		return mDirPath;
    }


    /**
     * Returns the last segment below the mount point, or "" when the path is the mount point
     * itself; "/store1/foo" gives "foo".
     */
    public String getTargetName() {

        String target = removeTrailingSlash(mDirPath.substring(mWebApp.length() + mStoreRoot.length()));

        if (target.length() == 0) {
            return target;
        }
        else {
            int last = target.lastIndexOf('/');
            if (last != -1) {
                target = target.substring(last + 1);
            }
            if (target.charAt(0) == '/') {
                return target.substring(1);
            }
            else {
                return target;
            }
        }
    }


    public String getVersionInfo() {
        return mVersion;
    }

    public boolean isVersionPath() {
        return (mReqType == AbstractStoreCommand.REQ_TYPE_VERSION);
    }

    public boolean isHistoryPath() {
        return (mReqType == AbstractStoreCommand.REQ_TYPE_HISTORY);
    }

    public boolean isNormalPath() {
        return (mReqType == AbstractStoreCommand.REQ_TYPE_NORMAL);
    }

    public DeltaVPath addSegment (String Segment) {
        return addSegment(Segment, "");
    }

    /**
     * Builds a new path one segment deeper under the same web app and mount point; this object is
     * not changed.
     */
    public DeltaVPath addSegment (String Segment, String Version) {
        String NewPath = mStoreRootRel + "/" + Segment;

        // an empty version means a normal path, otherwise a version path
        int type;
        if (Version.length() == 0) {
            type = AbstractStoreCommand.REQ_TYPE_NORMAL;
        }
        else {
            type = AbstractStoreCommand.REQ_TYPE_VERSION;
        }

        return new DeltaVPath(mWebApp, mStoreRoot, NewPath, Version, type);
    }

    /**
     * Changes this object in place, making it a version path for VerId.
     */
    public void setVersion (String VerId) {
        mVersion = VerId;
        mReqType = AbstractStoreCommand.REQ_TYPE_VERSION;
    }

    public String getAbsoluteHistoryPath() {
    		// The history URL puts "/history" between the context path and the mount point, e.g.
    		// "/app/history/dav/a/b".
    		return mWebApp + "/history" + mStoreRoot + mStoreRootRel;
    }

    protected String removeTrailingSlash(String path) {
        // Removes every trailing slash, not just one; "/a//" gives "/a".
        while ( path.endsWith("/") ) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    protected String normalizeSlashes(String path) {
        Perl5Util RegExUtil         = new Perl5Util();
        // Replaces every backslash with a forward slash, so "a\b" becomes "a/b".
        return RegExUtil.substitute("s/\\\\/\\//g", path);
    }

}
