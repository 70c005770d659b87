package com.renrevik.geneva.cache.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A cache that records what was removed from it.
 */
public class DeletionHistoryCacheImplTest
{
	@Test
	public void deletionsAreRecorded()
	{
		DeletionHistoryCacheImpl lCache = new DeletionHistoryCacheImpl();
		lCache.put(null, "k", "v");
		lCache.remove(null, "k");
		assertEquals(1, lCache.deletions("k").size());
	}
}
