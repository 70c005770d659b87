/*
 * Exercises CacheImpl both with a null transaction, which addresses the shared cache, and with Tx,
 * a minimal ITransaction whose commit calls each registered commit listener. The tests check three
 * things. A removal in the shared cache must reach an open transaction's transient cache. A
 * removal made inside a transaction must reach the shared cache at commit, and the transient cache
 * must then be gone. containsValue must find a value in the shared cache.
 */
package com.renrevik.geneva.cache.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.db.ITransaction;
import com.renrevik.db.ITransactionCommittedListener;
import com.renrevik.db.ITransactionRollbackListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The shared cache and the transient caches of open transactions.
 */
public class CacheImplTest
{
	/** A transaction that commits when told to. */
	static class Tx implements ITransaction
	{
		/**
		 * Commit listeners the cache registers; commit calls them in registration order, each with
		 * a null event.
		 */
		List mCommitted = new ArrayList();

		public void addTransactionCommittedListener(ITransactionCommittedListener pListener)
		{
			mCommitted.add(pListener);
		}

		/**
		 * Rollback is not signalled by any test here, so rollback listeners are dropped.
		 */
		public void addTransactionRollbackListener(ITransactionRollbackListener pListener)
		{
		}

		void commit()
		{
			for (Iterator i = mCommitted.iterator(); i.hasNext();)
				((ITransactionCommittedListener) i.next()).transactionCommittedOccurred(null);
		}
	}

	@Test
	public void removeWithoutTransactionReachesOpenTransientCaches()
	{
		CacheImpl lCache = new CacheImpl();
		Tx lTx = new Tx();
		lCache.put(lTx, "k", "v");
		// A removal with no transaction is expected to clear the key from lTx's transient cache as
		// well.
		lCache.remove(null, "k");
		assertNull(lCache.get(lTx, "k"));
	}

	@Test
	public void removalInACommittedTransactionLeavesTheSharedCache()
	{
		CacheImpl lCache = new CacheImpl();
		Tx lTx = new Tx();
		lCache.put(null, "k", "v");
		lCache.remove(lTx, "k");
		lTx.commit();
		assertNull(lCache.get(null, "k"));
		// The transient cache is expected to be discarded when its transaction commits.
		assertTrue(lCache.getTransientCaches().isEmpty());
	}

	@Test
	public void cachedValueIsFound()
	{
		CacheImpl lCache = new CacheImpl();
		lCache.put(null, "k", "v");
		assertTrue(lCache.containsValue("v"));
	}
}
