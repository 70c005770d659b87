/*
 * Checks the static path helpers: escaping and unescaping, walking up to parents, detecting
 * command prefixes such as version and history, and mapping request paths below the web
 * application and a store mountpoint. Requests are dynamic proxies that answer each getter from a
 * map keyed by method name.
 */
package com.renrevik.enterprise.deltav.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.enterprise.deltav.store.mountpoint.MountPointStore;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class PathHelperTest
{
	/**
	 * Any method not in the map returns null. The request URI is built from the context, the
	 * servlet path and the escaped path info, because a request URI is not decoded while the path
	 * info is.
	 */
	private static HttpServletRequest request(String pContext, String pServlet, String pPathInfo)
	{
		final Map lValues = new HashMap();
		lValues.put("getContextPath", pContext);
		lValues.put("getServletPath", pServlet);
		lValues.put("getPathInfo", pPathInfo);
		lValues.put("getRequestURI", pContext + pServlet + (pPathInfo == null ? "" : PathHelper.rewriteUrl(pPathInfo)));
		return (HttpServletRequest) Proxy.newProxyInstance(PathHelperTest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (p, m, a) -> lValues.get(m.getName()));
	}

	@Test
	public void encodeKeepsVersionSegmentsWholeAndDecodeUndoesIt()
	{
		// Spaces and non-ASCII characters are percent-encoded as UTF-8 bytes, so é becomes %C3%A9.
		// The slashes after @@ become %2F, which keeps @@/main/3 as one path segment.
		assertEquals("a%20b%C3%A9@@%2Fmain%2F3", PathHelper.encode("a b\u00e9@@/main/3"));
		assertEquals("/d%20x/a%26b.txt", PathHelper.rewriteUrl("/d x/a&b.txt"));
		assertEquals("a b\u00e9@@/main/3", PathHelper.decode(PathHelper.encode("a b\u00e9@@/main/3")));
		// A percent sign not followed by two hex digits, and a plus sign, both pass through decode
		// unchanged.
		assertEquals("100%+x", PathHelper.decode("100%+x"));
	}

	@Test
	public void parentsWalkUpToTheRoot()
	{
		assertEquals("/a", PathHelper.getParent("/a/b/"));
		assertEquals("/", PathHelper.getParent("/a"));
		assertNull(PathHelper.getParent("/"));
		assertEquals("", PathHelper.getLastPathSegment("/a/b/"));
		assertEquals("b", PathHelper.getLastPathElement("/a/b/"));
		// Backslashes become slashes, dot segments and doubled slashes are resolved, a leading
		// slash is added and the trailing slash is kept. So a\.\b//../c/ becomes /a/c/.
		assertEquals("/a/c/", PathHelper.normalize("a\\.\\b//../c/"));
	}

	@Test
	public void commandSegmentsGiveTheRequestType()
	{
		// The leading command segment gives the type (version 3, history 2), and
		// removeCommandFromStorePath strips it. /versions is not the version command and gives 1.
		assertEquals(3, PathHelper.determineResourceRequestType("/version/dav/a.txt/3"));
		assertEquals(2, PathHelper.determineResourceRequestType("/history/dav/a.txt"));
		assertEquals(1, PathHelper.determineResourceRequestType("/versions/a"));
		assertEquals("/dav/a.txt/3", PathHelper.removeCommandFromStorePath("/version/dav/a.txt/3"));
		assertEquals("/flashdav/version/dav/a.txt/3", PathHelper.createVersionUrl("/flashdav", "/dav/a.txt", "3"));
	}

	@Test
	public void versionUrlsEscapeThePath()
	{
		assertEquals("/flashdav/version/dav/d%20x/a%25b.txt/3", PathHelper.createVersionUrl("/flashdav", "/dav/d x/a%b.txt", "3"));
	}

	@Test
	public void requestPathsAreReadBelowTheWebAppAndTheMountpoint()
	{
		MountPointStore lStore = new MountPointStore();
		lStore.setMountpoint("/cc");
		HttpServletRequest lReq = request("/ctx", "/flashdav", "/cc/d x/a.c@@/main/3");

		assertEquals("/cc/d x/a.c@@/main/3", PathHelper.getRelativePath(lReq));
		assertEquals("/d%20x/a.c@@/main/3", PathHelper.getStoreRelativePath(lStore, lReq));
		// A command segment after the servlet path is skipped, and the mountpoint alone maps to /.
		assertEquals("/", PathHelper.getStoreRelativePath(lStore, "/ctx/flashdav/version/cc"));
		assertEquals("/x", PathHelper.getStoreRelativePath(lStore, "/ctx/ccx/cc/x"));
		assertEquals("/ctx/flashdav/cc/d%20x", PathHelper.createAbsolutePath(lReq, PathHelper.createStoreAbsolutePath(lReq, lStore, "/d x")));
		assertEquals("/", PathHelper.getRelativePath(request("", "/flashdav", null)));
	}
}
