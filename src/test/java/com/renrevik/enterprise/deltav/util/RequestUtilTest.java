/*
 * Checks path normalization, paths relative to a mountpoint, and string lookup from a package
 * resource bundle.
 */
package com.renrevik.enterprise.deltav.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RequestUtilTest
{
	@Test
	public void normalizeResolvesDotsAndRefusesToLeaveTheRoot()
	{
		assertEquals("/a/c", RequestUtil.normalize("/a/./b/../c"));
		assertEquals("/", RequestUtil.normalize("/a/.."));
		// Climbing above the root gives null instead of a path clamped at /.
		assertNull(RequestUtil.normalize("/a/../../etc"));
	}

	@Test
	public void relativePathIsFoundOnlyBelowTheMountpoint()
	{
		assertEquals("/a/b.txt", RequestUtil.getRelativePath("/docs/a/b.txt", "/docs/"));
		// The mountpoint without its trailing slash maps to /. /docsx/a is not below /docs/, so it
		// gives null.
		assertEquals("/", RequestUtil.getRelativePath("/docs", "/docs/"));
		assertNull(RequestUtil.getRelativePath("/docsx/a", "/docs/"));
		assertEquals("/docs/a", RequestUtil.getRelativePath("/docs/a", "/"));
	}

	@Test
	public void mountpointStringsComeFromThePackageBundle()
	{
		StringManager lStrings = StringManager.getManager("com.renrevik.enterprise.deltav.store.mountpoint");
		assertEquals("Directory Listing For /docs/", lStrings.getString("directory.title", "/docs/"));
		// An unknown key comes back as the key itself.
		assertEquals("no.such.key", lStrings.getString("no.such.key"));
	}
}
