/*
 * Wraps a resource with a set last-modified date in the cache wrapper, using a proxy factory that
 * returns null for every call, and expects the same Date back.
 */
package com.renrevik.enterprise.deltav.model.cache;

import static org.junit.Assert.assertEquals;

import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IResourceFactory;

import java.lang.reflect.Proxy;
import java.util.Date;

import org.junit.Test;

public class CachedDAVResourceTest
{
	@Test
	public void theLastModifiedDateIsReadInItsHttpForm()
	{
		DAVResource lRes = new DAVResource("/dav/a.txt");
		// A whole number of seconds, since an HTTP date holds no milliseconds, so equality can
		// survive a trip through that form.
		Date lDate = new Date(1700000000000L);
		lRes.setGetLastModified(lDate);
		// a factory that finds nothing more
		IResourceFactory lFactory = (IResourceFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { IResourceFactory.class }, (p, m, a) -> null);
		assertEquals(lDate, new CachedDAVResource(lRes, lFactory, new ResourceCacheImpl()).getGetLastModified());
	}
}
