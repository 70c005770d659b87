/*
 * Caches the chain a/b/c/d with the depth arguments DEPTH_1 and DEPTH_0, then expects c to be
 * present but not d. This shows the read-ahead stops at a bounded level below the collection put
 * in.
 */
package com.renrevik.enterprise.deltav.model.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renrevik.enterprise.deltav.model.DAVCollectionResource;

import org.junit.Test;

public class ResourceCacheImplTest
{
	@Test
	public void membersAreReadAheadOnlyToTheGivenDepth()
	{
		DAVCollectionResource lA = new DAVCollectionResource("/dav/a/");
		DAVCollectionResource lB = new DAVCollectionResource("/dav/a/b/");
		DAVCollectionResource lC = new DAVCollectionResource("/dav/a/b/c/");
		DAVCollectionResource lD = new DAVCollectionResource("/dav/a/b/c/d/");
		lA.addResource(lB);
		lB.addResource(lC);
		lC.addResource(lD);
		ResourceCacheImpl lCache = new ResourceCacheImpl();
		lCache.putResource(lA, IResourceCache.DEPTH_1, IResourceCache.DEPTH_0);
		assertNotNull(lCache.getResource("/dav/a/b/c/"));
		assertNull(lCache.getResource("/dav/a/b/c/d/"));
	}
}
