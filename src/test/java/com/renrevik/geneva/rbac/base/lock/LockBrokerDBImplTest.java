/*
 * Checks that LockBrokerDBImpl refuses a second lock on a key that is already held. One test goes
 * through the broker's normal check; the other overrides isLocked to always answer false, so only
 * writing the second lock can detect the duplicate. Keys carry a nanoTime suffix, and the first
 * lock is released in finally.
 */
package com.renrevik.geneva.rbac.base.lock;

import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class LockBrokerDBImplTest
{
	@Test
	public void aKeyHeldElsewhereIsReportedAsLockHeld()
	{
		LockBrokerDBImpl lBroker = new LockBrokerDBImpl();
		final String lKey = "LockBrokerDBImplTest" + System.nanoTime();
		ILockable lLockable = new ILockable() {
			public String getLockKey() { return lKey; }
		};
		ILock lHeld = lBroker.getLock(lLockable, false);
		try {
			try {
				lBroker.getLock(lLockable, false);
				fail("held lock not reported");
			} catch (LockHeldException e) {
			}
			try {
				// The batch request for a one-item list must fail the same way as the single
				// request.
				lBroker.getLocks(Collections.singletonList(lLockable), false);
				fail("held lock not reported");
			} catch (LockHeldException e) {
			}
		} finally {
			lBroker.releaseLock(lHeld);
		}
	}

	@Test
	public void aKeyInsertedAfterTheCheckIsReportedAsLockHeld()
	{
		// Both requests pass the check before either row is written, as two servers may.
		LockBrokerDBImpl lBroker = new LockBrokerDBImpl() {
			// Every check reports the key as free, just as when two requests check before either
			// row is written.
			protected boolean isLocked(com.renrevik.db.DBconnection pConn, ILockable pLockable) { return false; }
		};
		final String lKey = "LockBrokerDBImplTest" + System.nanoTime();
		ILockable lLockable = new ILockable() {
			public String getLockKey() { return lKey; }
		};
		ILock lHeld = lBroker.getLock(lLockable, false);
		try {
			lBroker.getLock(lLockable, false);
			fail("the same key was granted twice");
		} catch (LockHeldException e) {
		} finally {
			lBroker.releaseLock(lHeld);
		}
	}
}
