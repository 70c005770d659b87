package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.naming.resources.ResourceInfo;
import com.renrevik.enterprise.deltav.store.base.PropFindCommandBase;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Date;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * PropFindCommand
 *****************************************************************************/
public class PropFindCommand extends PropFindCommandBase implements DAVDefinitions {
	/**
	 * Describes the file or folder the request path names below the store's root folder, with a
	 * folder's entries down to the requested depth; 404 when the path names nothing there.
	 */
	public IStoreResponse execute() throws IOException, ServletException {
		PlainFileSystemStore lStore = (PlainFileSystemStore) mStore;
		IStoreResponse lResp = new StoreResponseImpl();
		ResourceInfo lInfo = lStore.getResourceInfo(PathHelper.getRelativePath(mRequest));

		lResp.setStore(mStore);
		if (lInfo == null || !lInfo.exists()) {
			mResponse.sendError(HttpServletResponse.SC_NOT_FOUND, mRequest.getRequestURI());
			return lResp;
		}
		try {
			lResp.setModel(createResource(lInfo, mRequest.getRequestURI(), getDepth()));
		} catch (NamingException e) {
			throw new ServletException(e);
		}
		return lResp;
	}

	/**
	 * Writes the multistatus body unless execute has already answered 404.
	 */
	public void createResponse(IStoreResponse pResponse) {
		if (pResponse.getModel() != null) {
			super.createResponse(pResponse);
		}
	}

	/**
	 * pHref is the escaped URL path of the resource; a folder's members are built one level
	 * less deep, or all levels down for DEPTH_INFINITY.
	 */
	private IDAVResource createResource(ResourceInfo pInfo, String pHref, int pDepth) throws NamingException {
		IDAVResource lRet = null;
		String lName = PathHelper.getLastPathElement(pInfo.getPath());

		if (pInfo.isCollection()) {
			// member hrefs get no trailing slash: slide-webdavlib (the passthru store's client)
			// takes a member's name from the last segment of its href
			lRet = new DAVCollectionResource(pHref);
			NamingEnumeration lEnum = pDepth == DEPTH_0 ? null : pInfo.getDirectory().list("");
			while (lEnum != null && lEnum.hasMore()) {
				String lChild = ((NameClassPair) lEnum.next()).getName();
				((IDAVCollectionResource) lRet).addResource(createResource(new ResourceInfo(lChild, pInfo.getDirectory()),
					PathHelper.addPathElement(pHref, PathHelper.encode(lChild)), pDepth == DEPTH_INFINITY ? pDepth : pDepth - 1));
			}
		} else {
			lRet = new DAVResource(pHref);
			lRet.setGetContentLength(String.valueOf(pInfo.getLength()));
			lRet.setGetContentType(URLConnection.guessContentTypeFromName(lName) == null
				? "application/octet-stream" : URLConnection.guessContentTypeFromName(lName));
		}
		// names are written as they are, so they go in CDATA
		lRet.setDisplayName("<![CDATA[" + lName + "]]>");
		lRet.setGetLastModified(new Date(pInfo.getDate()));
		initProperties(lRet);
		return lRet;
	}
} // PropFindCommand
