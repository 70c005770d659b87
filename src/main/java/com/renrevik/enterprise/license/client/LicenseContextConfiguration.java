/*
 * Holds the class names and host URL that decide which license context implementation is used, in
 * static fields shared through a single instance. Values are set at most once: the first run of
 * either load variant fills them, from built-in defaults or from a Properties object with defaults
 * for absent keys, and sets the initialized flag so that later loads change nothing. getInstance()
 * loads defaults on first creation, while getInstance(false) leaves loading to init.
 */
package com.renrevik.enterprise.license.client;

import com.renrevik.exception.LoggableException;

import java.util.Properties;

public class LicenseContextConfiguration
{
	private static LicenseContextConfiguration instance = null;
	/**
	 * Guards both load methods; once true, neither overwrites the static values, so whichever load
	 * runs first decides the configuration for the process.
	 */
	private static boolean initialized = false;

	private static String	clientLicenseContextClassname;
	private static String	clientLicenseContextHostURL;
	private static String	serverLicenseContextClassname;

	public static String	DEFAULT_CLIENT_CLASSNAME = "com.renrevik.enterprise.license.client.LicenseContext";
	public static String	DEFAULT_CLIENT_HOSTURL = "";
	public static String	DEFAULT_SERVER_CLASSNAME = "com.renrevik.enterprise.license.LicenseContext";

	private LicenseContextConfiguration() throws LoggableException
	{
	}

	private LicenseContextConfiguration(boolean initializeConfiguration) throws LoggableException
	{
		if (initializeConfiguration)
			load();
	}

	public static LicenseContextConfiguration getInstance() throws LoggableException
	{
		return getInstance(true);
	}

	public static synchronized LicenseContextConfiguration getInstance(boolean initializeConfiguration) throws LoggableException
	{
		// The flag only matters on the first call; after that the existing instance is returned
		// whether or not it was loaded, and its getters return null until some load runs.
		if (instance == null)
			instance = new LicenseContextConfiguration(initializeConfiguration);
		return instance;
	}

	public synchronized void init(String configurationFileName) throws LoggableException
	{
		load();
	}

	public synchronized void init(Properties properties)
	{
		load(properties);
	}

	public String getClientLicenseContextClassname()
	{
		return clientLicenseContextClassname;
	}

	public String getClientLicenseContextHostURL()
	{
		return clientLicenseContextHostURL;
	}

	public String getServerLicenseContextClassname()
	{
		return serverLicenseContextClassname;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	  * Sets the default configuration values.
	  */                                             

	public void load()
	{
		if (!initialized)
			{
			clientLicenseContextClassname = DEFAULT_CLIENT_CLASSNAME;
			clientLicenseContextHostURL = DEFAULT_CLIENT_HOSTURL;
			serverLicenseContextClassname = DEFAULT_SERVER_CLASSNAME;
			initialized = true;
			}
	}

	/**
	  * Accept properties from a source.
	  */                                             

	private void load(Properties properties)
	{
		if (!initialized)
			{
			// Example: properties that lack the server key still yield the default server class,
			// so the factory can still resolve SERVER_LICENSE_CONTEXT.
			clientLicenseContextClassname = properties.getProperty("enterprise.clients-servers.licensecontext.client-classname", DEFAULT_CLIENT_CLASSNAME);
			clientLicenseContextHostURL = properties.getProperty("enterprise.clients-servers.licensecontext.client-hosturl", DEFAULT_CLIENT_HOSTURL);
			serverLicenseContextClassname = properties.getProperty("enterprise.clients-servers.licensecontext.server-classname", DEFAULT_SERVER_CLASSNAME);
			initialized = true;
			}
	}


}
