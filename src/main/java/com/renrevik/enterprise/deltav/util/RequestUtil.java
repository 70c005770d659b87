package com.renrevik.enterprise.deltav.util;

/**
 * Static helpers for request paths.
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	/**
	 * Normalizes a path: backslashes become slashes, a leading slash is added, "//" and "/./"
	 * collapse, and "/x/../" steps up. A trailing slash is kept. Returns null for a null path
	 * and for one that steps above the root, such as "/../a".
	 */
	public static String normalize(String pPath) {
		if (pPath == null) {
			return null;
		}
		String lPath = pPath.replace('\\', '/');
		if (!lPath.startsWith("/")) {
			lPath = "/" + lPath;
		}
		if (lPath.endsWith("/.") || lPath.endsWith("/..")) {
			lPath += "/";
		}
		int lIdx;
		while ((lIdx = lPath.indexOf("//")) >= 0) {
			lPath = lPath.substring(0, lIdx) + lPath.substring(lIdx + 1);
		}
		while ((lIdx = lPath.indexOf("/./")) >= 0) {
			lPath = lPath.substring(0, lIdx) + lPath.substring(lIdx + 2);
		}
		while ((lIdx = lPath.indexOf("/../")) >= 0) {
			if (lIdx == 0) {
				return null;
			}
			int lPrev = lPath.lastIndexOf('/', lIdx - 1);
			lPath = lPath.substring(0, lPrev) + lPath.substring(lIdx + 3);
		}
		return lPath;
	}

	/**
	 * Returns the part of pPath below pMountpoint, beginning with a slash ("/" for the mountpoint
	 * itself), or null when pPath is not at or below it. "/docs/a.txt" below "/docs/" gives
	 * "/a.txt".
	 */
	public static String getRelativePath(String pPath, String pMountpoint) {
		String lMount = pMountpoint;
		while (lMount.endsWith("/")) {
			lMount = lMount.substring(0, lMount.length() - 1);
		}
		if (pPath.equals(lMount) || pPath.equals(lMount + "/")) {
			return "/";
		}
		if (pPath.startsWith(lMount + "/")) {
			return pPath.substring(lMount.length());
		}
		return null;
	}
}
