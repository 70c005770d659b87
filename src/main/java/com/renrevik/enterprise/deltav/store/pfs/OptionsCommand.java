/*
 * Answers an OPTIONS request for the plain file system store. It reads the store from a request
 * attribute and looks up the request path, made relative to the store's mountpoint, in the store's
 * root directory context. The Allow header it writes depends on whether that lookup succeeds and
 * on whether the object found is a directory. Every branch returns null, so the whole answer is
 * carried in the response headers or an error status.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.util.RequestUtil;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * OptionsCommand
 *****************************************************************************/
public class OptionsCommand extends AbstractServletCommand {
	/**
	 * Answers an OPTIONS request with the DAV and Allow headers for the
	 * requested resource.
	 */
	public Object execute(
			ServletConfig pServletContext,
			HttpServletRequest pRequest,
			HttpServletResponse pResponse)
			throws IOException, ServletException {

		// This path is taken relative to the request and is later made relative to the store's
		// mountpoint before the lookup.
		String path = PathHelper.getRelativePath(pRequest);
		// The store must already be in the request under this attribute. If it is absent, lStore
		// is null and getRootDir throws NullPointerException; a store of another type fails the
		// cast.
		PlainFileSystemStore lStore = (PlainFileSystemStore) pRequest
				.getAttribute("com.renrevik.enterprise.deltav.attrib.STORE");

		// Set the response for the servlet
		pResponse.addHeader("DAV", "1,2");
		String methodsAllowed = null;

		DirContext resources = lStore.getRootDir();
		// A null root is answered with a 500 status and no Allow header.
		if (resources == null) {
			pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}

		// Identify which methods should be listed as allowed
		boolean exists = true;
		Object object = null;
		try {
			object = resources.lookup(RequestUtil.getRelativePath(path,
					lStore.getMountpoint()));
		} catch (NamingException e) {
			// Any NamingException counts as a missing resource, not only a failure to find the
			// name.
			exists = false;
		}

		if (!exists) {
			// For a path that does not resolve, only OPTIONS and the methods MKCOL, PUT and LOCK
			// are offered.
			methodsAllowed = "OPTIONS, MKCOL, PUT, LOCK";
			pResponse.addHeader("Allow", methodsAllowed);
			return null;
		}

		methodsAllowed = "OPTIONS, GET, HEAD, POST, DELETE, TRACE, "
				+ "PROPFIND, PROPPATCH, COPY, MOVE, LOCK, UNLOCK";
		// Only an object that is not a DirContext (a file) also gets PUT. For example, a directory
		// ends the list at UNLOCK, while "/docs/a.txt" ends it with ", PUT".
		if (!(object instanceof DirContext)) {
			methodsAllowed += ", PUT";
		}

		pResponse.addHeader("Allow", methodsAllowed);
		// MS-Author-Via is sent only for resources that exist; the missing-resource branch
		// returned earlier without it.
		pResponse.addHeader("MS-Author-Via", "DAV");
		return null;
	}

} // OptionsCommand
