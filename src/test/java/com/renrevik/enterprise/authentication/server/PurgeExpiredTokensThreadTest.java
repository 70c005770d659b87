/*
 * Checks that interrupting the purge thread while it sleeps ends it. The test waits for
 * TIMED_WAITING, interrupts the thread, then joins it with a timeout.
 */
package com.renrevik.enterprise.authentication.server;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PurgeExpiredTokensThreadTest
{
	@Test
	public void anInterruptStopsThePurge() throws Exception
	{
		PurgeExpiredTokensThread lPurge = new PurgeExpiredTokensThread();
		lPurge.setDelay(3600);
		// Daemon, so a thread that ignores the interrupt cannot keep the JVM running after the
		// test.
		lPurge.setDaemon(true);
		lPurge.start();
		// interrupted in its sleep after the first purge
		while (lPurge.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(50);
		lPurge.interrupt();
		lPurge.join(5000);
		assertFalse(lPurge.isAlive());
	}
}
