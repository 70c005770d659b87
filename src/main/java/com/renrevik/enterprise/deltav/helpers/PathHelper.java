package com.renrevik.enterprise.deltav.helpers;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.util.RequestUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for the paths of store requests.
 * <p>
 * A request path is read below the web application path (context path and servlet path). It
 * begins with the store's mountpoint, or with a command segment and then the mountpoint:
 * <code>/history/&lt;mountpoint&gt;/&lt;path&gt;</code> for a version history and
 * <code>/version/&lt;mountpoint&gt;/&lt;path&gt;/&lt;version&gt;</code> for a version.
 * Paths here are decoded; {@link #encode} and {@link #rewriteUrl} give their URL form, and
 * {@link #decode} undoes the %XX escapes (UTF-8) of a URL.
 */
public class PathHelper
{
	/**
	 * Characters left as they are by encode and rewriteUrl; all others become %XX escapes of their
	 * UTF-8 bytes.
	 */
	private static final String SAFE_CHARS =
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$'()*+,;=:@";

	private static final String[] COMMAND_SEGMENTS = {
		AbstractStoreCommand.PATH_TYPE_HISTORY,
		AbstractStoreCommand.PATH_TYPE_VERSION,
		AbstractStoreCommand.PATH_TYPE_WORKSPACE };

	private static final int[] COMMAND_TYPES = {
		AbstractStoreCommand.REQ_TYPE_HISTORY,
		AbstractStoreCommand.REQ_TYPE_VERSION,
		AbstractStoreCommand.REQ_TYPE_WORKSPACE };

	/**
	 * Escapes a path segment for a URL; a slash is escaped too, so a version such as
	 * "@@/main/3" stays one segment.
	 */
	public static String encode(String pPath)
	{
		return escape(pPath, false);
	}

	/**
	 * Escapes a path for a URL, keeping its slashes.
	 */
	public static String rewriteUrl(String pPath)
	{
		return escape(pPath, true);
	}

	private static String escape(String pPath, boolean pKeepSlashes)
	{
		StringBuffer lRet = new StringBuffer();
		byte[] lBytes = null;
		try {
			lBytes = pPath.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
		for (int i = 0; i < lBytes.length; i++) {
			char c = (char) (lBytes[i] & 0xff);
			if ((c < 128 && SAFE_CHARS.indexOf(c) >= 0) || (pKeepSlashes && c == '/')) {
				lRet.append(c);
			} else {
				lRet.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
					.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return lRet.toString();
	}

	/**
	 * Replaces each %XX escape by its byte and reads the bytes as UTF-8. A '%' that starts no
	 * escape is kept, and a '+' stays a '+'.
	 */
	public static String decode(String pPath)
	{
		if (pPath == null || pPath.indexOf('%') < 0) {
			return pPath;
		}
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		try {
			byte[] lIn = pPath.getBytes("UTF-8");
			for (int i = 0; i < lIn.length; i++) {
				int lHigh = i + 2 < lIn.length ? Character.digit((char) lIn[i + 1], 16) : -1;
				int lLow = i + 2 < lIn.length ? Character.digit((char) lIn[i + 2], 16) : -1;
				if (lIn[i] == '%' && lHigh >= 0 && lLow >= 0) {
					lBytes.write(lHigh * 16 + lLow);
					i += 2;
				} else {
					lBytes.write(lIn[i]);
				}
			}
			return new String(lBytes.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Normalizes a path as RequestUtil.normalize does: "/a/./b/../c/" gives "/a/c/".
	 */
	public static String normalize(String pPath)
	{
		return RequestUtil.normalize(pPath);
	}

	/**
	 * Text after the last slash: "/a/b.txt" gives "b.txt", "/a/b/" gives "".
	 */
	public static String getLastPathSegment(String pPath)
	{
		return pPath.substring(pPath.lastIndexOf('/') + 1);
	}

	/**
	 * Last name of the path, ignoring trailing slashes: "/a/b/" and "/a/b" both give "b".
	 */
	public static String getLastPathElement(String pPath)
	{
		return getLastPathSegment(removeTrailingSlashes(pPath));
	}

	/**
	 * Parent of the path: "/a/b" and "/a/b/" give "/a", "/a" gives "/", and "/" or a path
	 * without a slash gives null.
	 */
	public static String getParent(String pPath)
	{
		String lPath = removeTrailingSlashes(pPath);
		int lIdx = lPath.lastIndexOf('/');
		if (lIdx < 0 || pPath.equals("/")) {
			return null;
		}
		return lIdx == 0 ? "/" : lPath.substring(0, lIdx);
	}

	private static String removeTrailingSlashes(String pPath)
	{
		String lRet = pPath;
		while (lRet.length() > 1 && lRet.endsWith("/")) {
			lRet = lRet.substring(0, lRet.length() - 1);
		}
		return lRet;
	}

	/**
	 * Joins two paths with exactly one slash; an empty part gives the other part unchanged.
	 * ("/ctx", "/dav") and ("/ctx/", "dav") give "/ctx/dav".
	 */
	public static String addPathElement(String pPath, String pElement)
	{
		if (pPath == null || pPath.length() == 0) {
			return pElement == null ? "" : pElement;
		}
		if (pElement == null || pElement.length() == 0) {
			return pPath;
		}
		String lPath = pPath.endsWith("/") ? pPath.substring(0, pPath.length() - 1) : pPath;
		return lPath + (pElement.startsWith("/") ? pElement : "/" + pElement);
	}

	/**
	 * Drops a leading command segment ("/history", "/version", "/workspace"), so the rest
	 * begins with the mountpoint: "/version/dav/a.txt/3" gives "/dav/a.txt/3".
	 */
	public static String removeCommandFromStorePath(String pPath)
	{
		for (int i = 0; i < COMMAND_SEGMENTS.length; i++) {
			if (pPath.equals(COMMAND_SEGMENTS[i])) {
				return "/";
			}
			if (pPath.startsWith(COMMAND_SEGMENTS[i] + "/")) {
				return pPath.substring(COMMAND_SEGMENTS[i].length());
			}
		}
		return pPath;
	}

	/**
	 * The request's path below the web application path (its decoded path info), "/" when it
	 * has none.
	 */
	public static String getRelativePath(HttpServletRequest pReq)
	{
		String lRet = pReq.getPathInfo();
		return (lRet == null || lRet.length() == 0) ? "/" : lRet;
	}

	/**
	 * Request type of a path below the web application path: REQ_TYPE_HISTORY (2) for
	 * "/history/...", REQ_TYPE_VERSION (3) for "/version/...", REQ_TYPE_WORKSPACE (4) for
	 * "/workspace/...", otherwise REQ_TYPE_NORMAL (1).
	 */
	public static int determineResourceRequestType(String pPath)
	{
		for (int i = 0; i < COMMAND_SEGMENTS.length; i++) {
			if (pPath.equals(COMMAND_SEGMENTS[i]) || pPath.startsWith(COMMAND_SEGMENTS[i] + "/")) {
				return COMMAND_TYPES[i];
			}
		}
		return AbstractStoreCommand.REQ_TYPE_NORMAL;
	}

	public static int determineResourceRequestType(HttpServletRequest pReq)
	{
		return determineResourceRequestType(getRelativePath(pReq));
	}

	/**
	 * The part of pPath after the store's mountpoint, beginning with a slash ("/" for the store
	 * root), left as escaped as it is in pPath. pPath may hold the web application path and a
	 * command segment before the mountpoint; a path without the mountpoint is taken to be store
	 * relative already and is returned unchanged.
	 */
	public static String getStoreRelativePath(IStore pStore, String pPath)
	{
		String lMount = removeTrailingSlashes(pStore.getMountpoint());
		if (lMount.equals("/")) {
			return pPath;
		}
		int lIdx = pPath.indexOf(lMount);
		while (lIdx >= 0) {
			int lEnd = lIdx + lMount.length();
			if (lEnd == pPath.length()) {
				return "/";
			}
			if (pPath.charAt(lEnd) == '/') {
				return pPath.substring(lEnd);
			}
			lIdx = pPath.indexOf(lMount, lIdx + 1);
		}
		return pPath;
	}

	/**
	 * The store relative path of the request's URI, as escaped as the URI.
	 */
	public static String getStoreRelativePath(IStore pStore, HttpServletRequest pReq)
	{
		return getStoreRelativePath(pStore, pReq.getRequestURI());
	}

	/**
	 * A store relative path below the web application path: the mountpoint joined with it.
	 */
	public static String createStoreAbsolutePath(HttpServletRequest pReq, IStore pStore, String pStoreRelativePath)
	{
		return addPathElement(pStore.getMountpoint(), pStoreRelativePath);
	}

	/**
	 * The URL path of a decoded path below the web application path: context path and servlet
	 * path followed by the escaped path.
	 */
	public static String createAbsolutePath(HttpServletRequest pReq, String pPath)
	{
		return addPathElement(addPathElement(pReq.getContextPath(), pReq.getServletPath()), rewriteUrl(pPath));
	}

	/**
	 * The version URL of a resource: the web application path, the "/version" command segment,
	 * the resource path below the web application and the version as last segment. "/flashdav",
	 * "/dav/a.txt" and "3" give "/flashdav/version/dav/a.txt/3".
	 */
	public static String createVersionUrl(String pWebApp, String pPath, String pVersion)
	{
		return pWebApp + AbstractStoreCommand.PATH_TYPE_VERSION + addPathElement(rewriteUrl(pPath), encode(pVersion));
	}
}
