package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.naming.resources.ResourceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * GetCommand
 *****************************************************************************/
public class GetCommand extends com.renrevik.enterprise.deltav.store.mountpoint.GetCommand {
	/**
	 * Sends the file the request path names below the store's root folder, or for a folder the
	 * HTML listing of its entries; 404 when the path names nothing there.
	 */
	public IStoreResponse execute() throws IOException, ServletException {
		PlainFileSystemStore lStore = (PlainFileSystemStore) mStore;
		ResourceInfo lInfo = lStore.getResourceInfo(PathHelper.getRelativePath(mRequest));
		String lName = null;

		if (lInfo == null || !lInfo.exists()) {
			mResponse.sendError(HttpServletResponse.SC_NOT_FOUND, mRequest.getRequestURI());
			return null;
		}

		if (lInfo.isCollection()) {
			// the listing's links are relative to the folder, so its URL ends with a slash
			if (!mRequest.getRequestURI().endsWith("/")) {
				mResponse.sendRedirect(mRequest.getRequestURI() + "/");
				return null;
			}
			mResponse.setContentType("text/html; charset=UTF-8");
			send(render(lStore, PathHelper.addPathElement(mRequest.getContextPath(), mRequest.getServletPath()), lInfo));
			return null;
		}

		lName = PathHelper.getLastPathElement(lInfo.getPath());
		mResponse.setContentType(URLConnection.guessContentTypeFromName(lName) == null
			? "application/octet-stream" : URLConnection.guessContentTypeFromName(lName));
		mResponse.setHeader("Content-Length", Long.toString(lInfo.getLength()));
		mResponse.setDateHeader("Last-Modified", lInfo.getDate());
		try {
			send(new FileInputStream((File) lInfo.getResources().lookup(lInfo.getPath())));
		} catch (NamingException e) {
			throw new ServletException(e);
		}
		// the content has been written to the response
		return null;
	}
} // GetCommand
