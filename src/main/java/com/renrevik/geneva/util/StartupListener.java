package com.renrevik.geneva.util;

import com.renrevik.cmee.util.CMEESMTPMailer;
import com.renrevik.enterprise.authentication.server.PurgeExpiredTokensThread;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.email.CheckEmailThread;
import com.renrevik.util.ResourceFactoryCache;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts what the web application runs once: the settings broker, the resource factories' servlet
 * context, the auth token purge, the internal mail queue sender (unless an external system sends,
 * cmee.server.smtp.send-with-cron) and the mail checker. The threads are daemons.
 */
public class StartupListener implements ServletContextListener
{
	public void contextInitialized(ServletContextEvent pEvent)
	{
		SettingsBroker lSettings = SettingsBroker.getInstance();
		ResourceFactoryCache.initializeFactoryCache(pEvent.getServletContext());

		PurgeExpiredTokensThread lPurge = new PurgeExpiredTokensThread();
		lPurge.setDelay(DefaultConfiguration.getInstance().getTokenPurgeFrequencySeconds());
		start(lPurge, "PurgeExpiredTokens");

		if (!lSettings.getBooleanSetting("cmee.server.smtp.send-with-cron")) {
			CMEESMTPMailer lMailer = new CMEESMTPMailer();
			// the send interval is in minutes
			lMailer.setDelay(lSettings.getIntSetting("cmee.server.smtp.send-interval") * 60);
			start(lMailer, "SMTPMailer");
		}

		start(new CheckEmailThread(), "CheckEmail");
	}

	private static void start(Thread pThread, String pName)
	{
		pThread.setName(pName);
		pThread.setDaemon(true);
		pThread.start();
	}

	public void contextDestroyed(ServletContextEvent pEvent)
	{
	}
}
