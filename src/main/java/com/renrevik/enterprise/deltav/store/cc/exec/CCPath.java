package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.base.DeltaVPath;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.perl.Perl5Util;

/********************************************************************************
 * Subclass of the DeltaV path which adjusts stuff for Clearcase
 *
 *******************************************************************************/

public class CCPath extends DeltaVPath
{

	// The URI
	String mPath = null;
	String mStoreUrl = null;
	String mStoreRelUrl = null;

	// the ClearCase path after minus that the store mount, and minus the webapp, decoded.
	// if it starts with @, a dot is placed in front.
	String mCleartoolPath = null;
	
	// What Clearcase dir, in the view, is mounted
	String mPhysRoot = null;
	String mCCDir = null;
	
	// the path originally passed into the constructor.
	String mOrigPath = null;
	
	// the version in the path
	String mVersion = null;
	
	/******************************************
	 * Initializing constructor. Parses the passed path to set its various parts.
	 *
	 * @param pStore  the store in play for this path instance.
     */
	public CCPath(IStore pStore, HttpServletRequest pReq)
	{
		StringBuffer StoreRelUrl = null;
		StringBuffer lCleartoolRelUrl = null;

		mPath = removeTrailingSlash(normalizeSlashes(pReq.getRequestURI()));

		mStoreUrl = removeTrailingSlash(normalizeSlashes(pStore.getMountpoint()));

		// strip off the webapp
		mWebApp = removeTrailingSlash(normalizeSlashes(mPath.substring(0, mPath.indexOf(mStoreUrl))));	    

	 	// strip off the webapp and mountpoint to get the urlpath
		StoreRelUrl = new StringBuffer(mPath.substring(mWebApp.length() + mStoreUrl.length() + 1));


	    // Convert to cleartool relative path
	    lCleartoolRelUrl = new StringBuffer(PathHelper.decode(StoreRelUrl.toString()));
	    // A decoded path that starts with '@' gets a '.' in front, so the leading slash added
	    // below yields "/.@@/main/3" rather than "/@@/main/3". Appended to the VOB dir, that names
	    // the VOB directory's own versions.
	    if ((lCleartoolRelUrl.length() > 0) && (lCleartoolRelUrl.charAt(0) == '@'))
	    	lCleartoolRelUrl.insert(0, '.');
	    // The '..' check runs on the decoded form, which is the form later handed to cleartool. It
	    // throws IllegalArgumentException out of the constructor.
	    mCleartoolPath = checkNoParentSegments("/" + removeTrailingSlash(normalizeSlashes(lCleartoolRelUrl.toString())));

	    // No cleartool relative path
	    mStoreRelUrl = "/" + removeTrailingSlash(normalizeSlashes(StoreRelUrl.toString()));

	    mPhysRoot = removeTrailingSlash(normalizeSlashes(pStore.getParameter("view.dir")));
	    mCCDir 	  = "/" + removeTrailingSlash(normalizeSlashes(pStore.getParameter("vob.path")));
	    
		// Read the view and VOB settings from the store
	    readStoreParameters(pStore);
	}
	
	
	// Strip the versioning info from a path.
	private String removeVersionInfo(String path)
	{
		StringBuffer result = new StringBuffer();
		Perl5Util util = new Perl5Util();
		ArrayList list = new ArrayList();
		
		util.split(list, "'/'", path);	
		Iterator i = list.iterator();
		
		boolean inVersionInfo = true;
		while (i.hasNext())
		{
			String segment = (String)i.next();
			
			if (inVersionInfo)
			{
				try 
				{
					Integer.parseInt(segment);
					inVersionInfo = false;
				}
				catch (NumberFormatException e) {}
			}
			else
			{
				if (segment.length() != 0)
				{
					result.append('/');
					result.append(segment);	
				}
				inVersionInfo = true;
			}
		}
		
		return result.toString();
	}
	
	
	// Ensure the store-relative path has no parent-directory segments.
	private String checkNoParentSegments(String pPath)
	{
		// Only a segment that is exactly ".." is refused; names such as "..." or "a..b" pass. The
		// path is returned unchanged when it passes.
		String[] lSegments = pPath.split("/");
		for (int i = 0; i < lSegments.length; i++)
		{
			if ("..".equals(lSegments[i]))
			{
				throw new IllegalArgumentException(this.getClass().getName() + " - path must not contain '..' segments");
			}
		}
		return pPath;
	}


	// Read in the props from the store
	private void readStoreParameters(IStore pStore)
	{
		mPhysRoot = removeTrailingSlash(normalizeSlashes(pStore.getParameter("view.dir")));
	    mCCDir 	  = "/" + removeTrailingSlash(normalizeSlashes(pStore.getParameter("vob.path")));			
	}
	

	// Extract the versioning info from a path.
	private String extractVersionInfo(String path)
	{
		// Keeps the branch and version segments that follow the last "@@" element. Example:
		// "/a.txt@@/main/3" gives "/main/3", and "/d@@/main/2/a.txt@@/main/5" gives "/main/5".
		// Branch names before a version number are kept, and any all-digit segment counts as a
		// version number.
		StringBuffer result = new StringBuffer();
		Perl5Util util = new Perl5Util();
		ArrayList list = new ArrayList();

		util.split(list, "'/'", path);
		Iterator i = list.iterator();

		boolean inVersionInfo = true;
		while (i.hasNext())
		{
			String segment = (String)i.next();

			if (inVersionInfo)
			{
				try
				{
					Integer.parseInt(segment);
					inVersionInfo = false;
				}
				catch (NumberFormatException e) {}
			}
			else
			{
				// The segment after a version number starts a new element, so what was gathered so
				// far is dropped and that segment itself is skipped.
				inVersionInfo = true;
				result.setLength(0);
				continue;
			}

			// Empty segments from the leading slash, and element names carrying "@@", never reach
			// the result. An element carrying "@@" drops what was gathered before it.
			if (segment.indexOf("@@") != -1)
				result.setLength(0);
			else if (segment.length() != 0)
			{
				result.append('/');
				result.append(segment);
			}
		}

		return result.toString() ;
	}
					
	/******************************************
	 * initializing constructor.
	 *
	 * @param pPath  the path to object of interest from original document request.
	 *               may be in versioned form
     */
	public CCPath(IStore pStore, String pPath)
	{
		StringBuffer lCleartoolRelUrl = null;
		StringBuffer StoreRelUrl = null;

		mOrigPath = pPath;
		
		mStoreUrl = removeTrailingSlash(normalizeSlashes(pStore.getMountpoint()));

		// The request path is normalized the same way as the mount point so indexOf can find it.
		// The path must contain the mount point; otherwise indexOf gives -1 and the substring call
		// below throws StringIndexOutOfBoundsException.
		mPath = removeTrailingSlash(normalizeSlashes(pPath));

	    // strip off the webapp
		mWebApp = removeTrailingSlash(normalizeSlashes(mPath.substring(0,mPath.indexOf(mStoreUrl))));

		// strip off the webapp and mountpoint to get the urlpath, after a check to avoid a substring out of bounds condition.
		if (mPath.length() <= mWebApp.length() + mStoreUrl.length() + 1)
			StoreRelUrl = new StringBuffer("");
		else
			StoreRelUrl = new StringBuffer(mPath.substring(mWebApp.length() + mStoreUrl.length() + 1));



		// Convert to cleartool relative path
	    lCleartoolRelUrl = new StringBuffer(PathHelper.decode(StoreRelUrl.toString()));
	    // Same '@' handling as the other constructor: "@@/main/2" becomes "/.@@/main/2".
	    if ((lCleartoolRelUrl.length() > 0) && (lCleartoolRelUrl.charAt(0) == '@'))
				lCleartoolRelUrl.insert(0, '.');
	    mCleartoolPath = checkNoParentSegments("/" + removeTrailingSlash(normalizeSlashes(lCleartoolRelUrl.toString())));

	    // No cleartool relative path
	    mStoreRelUrl = "/" + removeTrailingSlash(normalizeSlashes(StoreRelUrl.toString()));


        // Check path type to see if it is history, workspace, etc.
        if (mWebApp.endsWith("/history"))
        {
            // A trailing marker segment on the webapp part selects the request type and is removed
            // from mWebApp. The get*Path methods add it back.
            mReqType = AbstractStoreCommand.REQ_TYPE_HISTORY;
            mWebApp = mWebApp.substring(0, mWebApp.length() - "/history".length());
        }
        else if (mWebApp.endsWith("/version"))
        {
            // Example: pPath "/dav/version/store/a@@/main/2" with mount "/store" gives webapp
            // "/dav/version". This sets type 3, leaves mWebApp "/dav", and gives mStoreRelUrl
            // "/a@@/main/2".
            mReqType = AbstractStoreCommand.REQ_TYPE_VERSION;
            mWebApp = mWebApp.substring(0, mWebApp.length() - "/version".length());
        }
		else if (mWebApp.endsWith("/workspace"))
        {
            mReqType = AbstractStoreCommand.REQ_TYPE_WORKSPACE;
            mWebApp = mWebApp.substring(0, mWebApp.length() - "/workspace".length());
		}
		else
		{
			// Any other webapp part is a plain request (type 1) and is kept whole.
			mReqType = AbstractStoreCommand.REQ_TYPE_NORMAL;
		}

		// This must follow the assignment of mCleartoolPath, which isVersionPath reads. For a
		// non-version path mVersion stays null.
		if (isVersionPath()) mVersion=extractVersionInfo(mStoreRelUrl);

		// Read the view and VOB settings from the store
        readStoreParameters(pStore);
	}
	
	
	/******************************************
	 * Is this instance set with a path yet?
	 *
     */
	public boolean isPathSet()
	{
		// The String constructor always sets mPath.
		return (mPath != null);
	}
    
	/******************************************
	 * Return the store-relative URL path string.
	 * @return the store-relative URL path string
     */
	public String  getStoreRelatveVersionPath()
	{
		return mStoreRelUrl;
	}
	
	
	/******************************************
	 * Return the full URL path to the versioned object of interest
	 *
	 * @return the full versioned URL path string
     */
	public String  getAbsoluteVersionPath()
	{
		// Rebuilds the form the constructor parses as type 3. Example: "/dav" + "/version" +
		// "/store" + "/a@@/main/2".
		return (mWebApp + "/version" + mStoreUrl + mStoreRelUrl);
	}

	/******************************************
	 * Return the full URL path to the versioned object of interest, appending the
	 * given URL path
	 *
	 * @param pAppendPath  a store relative URL path to be appended to the generated URL
	 * @return the full versioned URL path string
     */
	public String  appendAbsoluteVersionPath(String pAppendPath)
	{
		String lAppendPath = null;

		// A slash is added only when the appended part lacks one and the store-relative part is
		// not just "/". Example: "/d" with "x" gives "/d/x", and "/" with "x" gives "/x".
		if ((!pAppendPath.startsWith("/")) && (!mStoreRelUrl.equalsIgnoreCase("/")))
		{
			lAppendPath = "/" + pAppendPath;
		}
		else
		{
			lAppendPath = pAppendPath;
		}
		return (mWebApp + "/version" + mStoreUrl + mStoreRelUrl + lAppendPath);
	}


	/******************************************
	 * Return the full URL path to the object of interest
	 *
	 * @return the full URL path string
     */
	public String  getAbsolutePath()
	{
		return (mWebApp + mStoreUrl + mStoreRelUrl);
	}


	/******************************************
	 * Return the full URL path to the object at the given store-relative URL
	 *
	 * @param pStoreRelUrl the store-relative URL
	 * @return the absolute URL including webapp and mountpoint to this resource
     */
	public String getAbsolutePath(String pStoreRelUrl)
	{
		String lStoreRelUrl = null;
		
		// A missing leading slash is added so the result joins the mount point cleanly.
		if (!pStoreRelUrl.startsWith("/"))
		{
			lStoreRelUrl = "/" + pStoreRelUrl;
		}
		else
		{
			lStoreRelUrl = pStoreRelUrl;
		}
		
		return (mWebApp + mStoreUrl + lStoreRelUrl);
	}

	/******************************************
	 * Return the full URL path to the object of interest, appending on the given append path
	 *
	 * @param pAppendPath  the path to be appended onto the generated url
	 * @return the full URL path string
     */
	public String  appendAbsolutePath(String pAppendPath)
	{
		String lAppendPath = null;

		if ((!pAppendPath.startsWith("/")) && (!mStoreRelUrl.equalsIgnoreCase("/")))
		{
			lAppendPath = "/" + pAppendPath;
		}
		else
		{
			lAppendPath = pAppendPath;
		}
		return (mWebApp + mStoreUrl + mStoreRelUrl +  lAppendPath);
	}



	/******************************************
	 * Return the full Backing version path string to the versioned object of interest
	 *
	 * @return the full versioned disk path string
     */
	public String getAbsoluteBackingVersionPath()
	{
		// This uses the undecoded store-relative URL, unlike getCleartoolPath, so escaped names
		// differ between the two.
		return mPhysRoot + mCCDir + mStoreRelUrl;
	}

	/******************************************
	 * Get the cleartool version of the path.
	 * This is the path Clearcase works off.
	 *
	 * @return the cleartool version of the path
     */
	public String getCleartoolPath()
	{
		// This is the decoded, '..'-free path with the '@' fix, placed under the view dir and VOB
		// path.
		return mPhysRoot + mCCDir + mCleartoolPath;
	}


	/******************************************
	 * Return the Backing directory path to the mounted Clearcase View's root
	 *
	 * @return the disk path to the mounted Clearcase View's root
     */
	public String  getBackingRootPath()
	{
		return mPhysRoot + mCCDir + "/";
	}


	/******************************************
	 *  Get the original path that was passed in to the contstuctor.
	 *
	 *  @return the original path that was passed in to the contstuctor.
     */
	public String getOriginalPath()
	{
		// The path is rebuilt rather than taken from mOrigPath. A history or workspace request
		// therefore comes back in plain or version form, since the constructor removed that
		// marker.
		if (isPathSet())
		{
			if (isVersionPath())
				return getAbsoluteVersionPath();
			else
				return getAbsolutePath();
		}
		else
		{
			return null;
		}
	}

	/******************************************
	 * Return the full URL path to history version of the versioned object of interest
	 *
	 * @return the full VOB history path
     */
	public String  getAbsoluteHistoryPath()
	{
		// Rebuilds the form the constructor parses as type 2.
		return (mWebApp + "/history" + mStoreUrl + mStoreRelUrl);
	}

	/******************************************
	 * Return the full URL path to history version of the versioned object of interest, using the
	 * given store relative URL
	 *
	 * @param pStoreRelUrl  a store relative URL path
	 * @return the full history URL path string
     */
	public String  getAbsoluteHistoryPath(String pStoreRelUrl)
	{
		// The given URL gets a leading slash if it lacks one.
		return (mWebApp + "/history" + mStoreUrl + storeRelativeUrl(pStoreRelUrl));
	}


	/******************************************
	 * Return the full URL path to the versioned object at the given store relative URL
	 *
	 * @param pStoreRelUrl  a store relative URL path
	 * @return the full versioned URL path string
     */
	public String getAbsoluteVersionPath(String pStoreRelUrl)
	{
		String lStoreRelUrl = null;

		if (!pStoreRelUrl.startsWith("/"))
		{
			lStoreRelUrl = "/" + pStoreRelUrl;
		}
		else
		{
			lStoreRelUrl = pStoreRelUrl;
		}

		// Guard against a missing store relative URL
		if (lStoreRelUrl == null)
		{
			throw new RuntimeException(this.getClass().getName() + "::getVersionHref() mStoreRelUrl is not set");
		}

		return (mWebApp + "/version" + mStoreUrl + lStoreRelUrl);
	}


	/******************************************
	 * return the proper format of the given store relative URL
	 *
	 * @param pStoreRelUrl the given store relative URL
	 * @return  the proper format of the given URL as a store relative URL
     */
	private String storeRelativeUrl(String pStoreRelUrl)
	{
		String lStoreRelUrl = null;

		if (!pStoreRelUrl.startsWith("/"))
		{
			lStoreRelUrl = "/" + pStoreRelUrl;
		}
		else
		{
			lStoreRelUrl = pStoreRelUrl;
		}

		// Guard against a missing store relative URL
		if (lStoreRelUrl == null)
		{
			throw new RuntimeException(this.getClass().getName() + "::getVersionHref() mStoreRelUrl is not set");
		}

		return (lStoreRelUrl);
	}


	/******************************************
	 * Return the storerelative path. 
	 *
	 * @return the storerelative path.
     */
	public String getStoreRelativePath() { return mStoreRelUrl; }


	/******************************************
	 * Is this instance's path a version?
	 *
	 * @return   true if and only if this instance's path was set and is versioned.
     */
	public boolean isVersionPath()
	{
		boolean lIsVersionPath = false;

		// A path counts as a version only if the decoded cleartool path holds "@@" and the
		// superclass check also agrees.
		lIsVersionPath = ((mCleartoolPath.indexOf("@@") != -1) &&
						  super.isVersionPath());
		return lIsVersionPath;
	}


} // end CCPath.java
