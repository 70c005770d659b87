package com.renrevik.geneva.util;

import com.renrevik.cmee.util.CMEESMTPMailer;
import com.renrevik.enterprise.authentication.server.PurgeExpiredTokensThread;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.email.CheckEmailThread;
import com.renrevik.util.ResourceFactoryCache;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts what the web application runs once: the settings broker, the resource factories' servlet
 * context, the auth token purge, the internal mail queue sender (unless an external system sends,
 * cmee.server.smtp.send-with-cron) and the mail checker. The threads are daemons.
 */
public class StartupListener implements ServletContextListener
{
	private final List<Thread> mThreads = new ArrayList<Thread>();

	public void contextInitialized(ServletContextEvent pEvent)
	{
		SettingsBroker lSettings = SettingsBroker.getInstance();
		ResourceFactoryCache.initializeFactoryCache(pEvent.getServletContext());

		PurgeExpiredTokensThread lPurge = new PurgeExpiredTokensThread();
		lPurge.setDelay(DefaultConfiguration.getInstance().getTokenPurgeFrequencySeconds());
		start(lPurge, "PurgeExpiredTokens");
		mThreads.add(lPurge);

		if (!lSettings.getBooleanSetting("cmee.server.smtp.send-with-cron")) {
			CMEESMTPMailer lMailer = new CMEESMTPMailer();
			// the send interval is in minutes
			lMailer.setDelay(lSettings.getIntSetting("cmee.server.smtp.send-interval") * 60);
			start(lMailer, "SMTPMailer");
			mThreads.add(lMailer);
		}

		CheckEmailThread lCheck = new CheckEmailThread();
		start(lCheck, "CheckEmail");
		mThreads.add(lCheck);
	}

	private static void start(Thread pThread, String pName)
	{
		pThread.setName(pName);
		pThread.setDaemon(true);
		pThread.start();
	}

	public void contextDestroyed(ServletContextEvent pEvent)
	{
		for (Thread lThread : mThreads) {
			lThread.interrupt();
		}
		mThreads.clear();
	}
}
