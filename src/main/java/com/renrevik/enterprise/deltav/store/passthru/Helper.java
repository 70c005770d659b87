/*
 * Converts a resource read through the WebDAV client library into the local resource model under a
 * given local path, copying its standard properties. createDAVResource calls itself on child
 * collections according to the requested depth. translateName places each child's last path
 * element under the parent's local path.
 */
package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.store.IStore;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavResources;

public class Helper
	implements DAVDefinitions {
	protected IStore mStore = null;
	protected HttpServletRequest mRequest = null;
	
	public Helper(IStore pStore, HttpServletRequest pRequest) {
		mStore = pStore;
		mRequest = pRequest;
	}
	
	/**
	 * Builds a local resource from a remote one, descending into
	 * child resources for depth 1 and 2.
	 */
	public static IDAVResource createDAVResource(
			WebdavResource pRemRes, 
			String 		   pPath,
			int    		   pDepth) {
		IDAVResource lRet = null;

		// Only collections get a DAVCollectionResource, which the cast in the child loop depends
		// on.
		if(pRemRes.isCollection()) {
			lRet = new DAVCollectionResource(pPath);
		} else {
			lRet = new DAVResource(pPath);
		}

		lRet.setCreationDate(new Date(pRemRes.getCreationDate()));
		lRet.setDisplayName(pRemRes.getDisplayName());
		lRet.setGetContentLength("" + pRemRes.getGetContentLength());
		lRet.setGetContentType(pRemRes.getGetContentType());
		lRet.setGetEtag(pRemRes.getGetEtag());
		lRet.setGetLastModified(new Date(pRemRes.getGetLastModified()));
		
		if(pRemRes.isCollection()) {
			// Collections get a fixed collection resource type. Other resources take the remote
			// resourcetype property as a string.
			lRet.setResourceType("<d:collection/>");
		} else {
			lRet.setResourceType(pRemRes.getResourceType().getPropertyAsString());
		}
		
		lRet.setSupportedLock(pRemRes.getSupportedLock());
		
		if(pRemRes.isCollection() && (pDepth == 1 || pDepth == 2)) {
			WebdavResources lChildren = null;
			WebdavResource lChild = null;
			Enumeration lEnum = null;
			int lNextDepth = 0;
			
			try {
				// If fetching the children fails, the error is printed and lChildren stays null,
				// so the collection is returned with no members.
				lChildren = pRemRes.getChildResources();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
			// Depth 1 builds the children with depth 0, so they get no members of their own. Depth
			// 2 passes 2 on, so the descent continues through every nested collection. Any other
			// depth adds no children.
			if(pDepth == 1) {
				lNextDepth = 0;
			} else if(pDepth == 2) {
				lNextDepth = 2;
			}
		
			if(lChildren != null) {
				lEnum = lChildren.getResources();
				while(lEnum.hasMoreElements()) {
					lChild = (WebdavResource) lEnum.nextElement();
					((DAVCollectionResource)lRet).addResource(
						createDAVResource(
							lChild, translateName(lChild, pPath), lNextDepth));
				}
			}
		}
		
		return (lRet);
	}
	
	public static String translateName(WebdavResource pResource,
									   String		   pNewBase) {
		StringBuffer lRet = new StringBuffer(pNewBase);
		
		// A slash is appended only when the base lacks one. Example: base "/dav/docs" with
		// getLastPathElement yielding "a.txt" gives "/dav/docs/a.txt".
		if(lRet.charAt(lRet.length() - 1) != '/') {
			lRet.append('/');
		}
		lRet.append(PathHelper.getLastPathElement(pResource.getPath()));
		
		return lRet.toString();
	}
}
