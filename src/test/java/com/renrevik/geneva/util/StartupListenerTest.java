/*
 * Runs StartupListener against the servlet context of a Jetty ContextHandler over src/main/webapp.
 * It records the PurgeExpiredTokens, SMTPMailer and CheckEmail threads that appear during startup.
 * It then checks that each of them has ended within ten seconds of contextDestroyed.
 */
package com.renrevik.geneva.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.util.ResourceFactoryCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Test;

/**
 * What the web application starts once, and stops when it stops.
 */
public class StartupListenerTest
{
	@Test
	public void threadsStartedAtStartEndAtStop() throws Exception
	{
		ContextHandler lContext = new ContextHandler();
		lContext.setResourceBase("src/main/webapp");
		ServletContextEvent lEvent = new ServletContextEvent(lContext.getServletContext());
		// A snapshot of the live threads, so threads left by earlier tests are not counted as
		// started here.
		Set lBefore = new HashSet(Thread.getAllStackTraces().keySet());
		// The context held by ResourceFactoryCache before startup is put back in finally, whatever
		// contextInitialized does to it.
		ServletContext lShared = ResourceFactoryCache.getServletContext();
		StartupListener lListener = new StartupListener();
		try {
			lListener.contextInitialized(lEvent);
		} finally {
			ResourceFactoryCache.initializeFactoryCache(lShared);
		}
		Set lStarted = new HashSet();
		for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
			Thread lThread = (Thread) i.next();
			if (!lBefore.contains(lThread) && lThread.getName().matches("PurgeExpiredTokens|SMTPMailer|CheckEmail"))
				lStarted.add(lThread);
		}
		// At least one of the named threads must have started.
		assertFalse(lStarted.isEmpty());

		lListener.contextDestroyed(lEvent);
		for (Iterator i = lStarted.iterator(); i.hasNext();) {
			Thread lThread = (Thread) i.next();
			// Waits up to ten seconds per thread; one still alive fails the test under its own
			// name.
			lThread.join(10000);
			assertTrue(lThread.getName(), !lThread.isAlive());
		}
	}
}
