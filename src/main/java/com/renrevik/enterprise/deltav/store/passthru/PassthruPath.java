package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.base.StorePathBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Extension of the base class to provide path translation
 * and assembly for determining remote paths.
 */
public class PassthruPath extends StorePathBase {

	/**
	 * Constructs the path for an incoming request.
	 * @param pStore the store
	 * @param pReq basic HttpServletRequest
	 */
	public PassthruPath(IStore pStore, HttpServletRequest pReq) {
		super(pStore, pReq);
	}

	/**
	 * @param pStore the store
	 * @param pWebAppPath
	 * @param pPath
	 * @param pVersionInfo
	 */
	public PassthruPath(IStore pStore, String pWebAppPath, String pPath, String pVersionInfo) {
		super(pStore, pWebAppPath, pPath, pVersionInfo);
	}

	/**
	 * Gets the remote address of the store, ending with a slash
	 * @return String
	 */
	private String getBaseUrl() {
		// The store must have been initialised with a remote address; a null address fails at
		// endsWith.
		String lUrl = ((PassthruStore)mStore).getRemoteAddr();
		
		if(!lUrl.endsWith("/"))
			lUrl += "/";
		
		return lUrl;
	}
	
	/**
	 * Returns the full request address for the store.
	 * Example: http://dav.example:8080/webapps/mystore/foo/bar.doc 
	 * 
	 * @return 	a formatted url for this request
	 */
	public String getRemoteUrl() {
		// Both parts go through removeTrailingSlash, so the remote URL matches the
		// no-trailing-slash form expected for pUrl in loadResource.
		return(removeTrailingSlash(getBaseUrl()) +
			   removeTrailingSlash(mPathRelativeToStoreRoot));
	}
}
