/*
 * Answers a PROPFIND for a passthru store by resolving the request into a remote URL through
 * PassthruPath and adding the store's remote user and password to that URL. It opens a
 * WebdavResource on the URL and has Helper.createDAVResource turn it into the response model,
 * keyed by the local absolute path and the requested depth. If the remote resource cannot be
 * opened, the response carries the HttpException reason code as its status and has no model.
 */
package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.store.base.PropFindCommandBase;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

/******************************************************************************
 *
 * PropFindCommand
 * 
 *****************************************************************************/
public class PropFindCommand extends PropFindCommandBase implements
		DAVDefinitions {
	/**************************************************************************
	 * execute
	 *************************************************************************/
	public IStoreResponse execute() throws IOException, ServletException {
		WebdavResource lRemoteResource = null;
		IDAVResource lRes = null;
		// One response object serves both the error return and the normal return.
		IStoreResponse lResp = new StoreResponseImpl();
		HttpURL lUrl = null;

		// The store is set before any remote work, so the error response also carries it.
		lResp.setStore(mStore);
		PassthruPath lPath = new PassthruPath(mStore, mRequest);

		lUrl = new HttpURL(lPath.getRemoteUrl());
		// Both casts require mStore to be a PassthruStore; any other store type throws
		// ClassCastException here.
		lUrl.setUserinfo(((PassthruStore) mStore).getRemoteUser(),
				((PassthruStore) mStore).getRemotePassword());

		try {
			// Only HttpException is caught, so any other IOException from opening the remote
			// resource propagates out of execute.
			lRemoteResource = new WebdavResource(lUrl);
		} catch (HttpException e) {
			// The remote reason code becomes the local status, and no model is set on this path.
			lResp.setStatus(e.getReasonCode());
			e.printStackTrace();
			return lResp;
		}

		// The model is addressed by the client's absolute path rather than the remote URL, and
		// getDepth from the base command controls how deep it is built.
		lRes = Helper.createDAVResource(
				lRemoteResource,
				lPath.getAbsolutePath(),
				getDepth());
		lResp.setModel(lRes);

		return lResp;
	}

	/**************************************************************************
	 * translateName
	 *************************************************************************/
	private String translateName(WebdavResource pResource, String pNewBase) {
		// With base "/a/b" and a last path element of "file", the result is "/a/b/file"; a base of
		// "/a/b/" gives the same result. An empty base throws StringIndexOutOfBoundsException at
		// charAt(-1).
		StringBuffer lRet = new StringBuffer(pNewBase);

		if (lRet.charAt(lRet.length() - 1) != '/')
			lRet.append('/');

		lRet.append(PathHelper.getLastPathElement(pResource.getPath()));

		return lRet.toString();
	}
	
} // PropFindCommand
