/*
 * Races two threads for one key on LockBrokerDefaultImpl. The broker's mLockXRef map is replaced
 * by one whose containsKey first waits at a two-party barrier, so both threads check for the key
 * before either can store it. Exactly one lock must still be granted.
 */
package com.renrevik.geneva.rbac.base.lock;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LockBrokerDefaultImplTest
{
	@Test
	public void twoRequestsForOneFreeKeyGrantItOnce() throws Exception
	{
		final CyclicBarrier lBothChecking = new CyclicBarrier(2);
		final LockBrokerDefaultImpl lBroker = new LockBrokerDefaultImpl();
		// Each check waits (at most 0.5 s) until the other request checks too.
		lBroker.mLockXRef = new HashMap() {
			public boolean containsKey(Object pKey) {
				// If the other thread never reaches the check, the wait times out after 500 ms and
				// the exception is dropped. The barrier is then broken, so later waits return at
				// once and the test cannot hang.
				try { lBothChecking.await(500, TimeUnit.MILLISECONDS); } catch (Exception e) { }
				return super.containsKey(pKey);
			}
		};
		final ILockable lLockable = new ILockable() {
			public String getLockKey() { return "LockBrokerDefaultImplTest"; }
		};
		final List lGranted = Collections.synchronizedList(new ArrayList());
		Thread[] lThreads = new Thread[2];
		for (int i = 0; i < lThreads.length; i++) {
			lThreads[i] = new Thread() {
				public void run() {
					// A refused request adds nothing, so the list counts only granted locks.
					try { lGranted.add(lBroker.getLock(lLockable, false)); } catch (LockHeldException e) { }
				}
			};
			lThreads[i].start();
		}
		for (int i = 0; i < lThreads.length; i++)
			lThreads[i].join();
		assertEquals(1, lGranted.size());
	}
}
