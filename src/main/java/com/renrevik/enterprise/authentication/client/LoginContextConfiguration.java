/*
 * Holds the client and server login-context class names and the client host URL in static fields
 * behind a lazily created singleton. getInstance creates the instance once and by default fills
 * the fields with built-in defaults. The initialized flag lets only the first load take effect, so
 * properties apply only after getInstance(false) followed by init(Properties). setMockInstance
 * swaps in another implementation and marks the configuration as loaded.
 */
package com.renrevik.enterprise.authentication.client;

import com.renrevik.exception.LoggableException;

import java.util.Properties;

public class LoginContextConfiguration implements ILoginContextConfiguration
{
    private static ILoginContextConfiguration instance;
    /**
     * The first successful load sets this flag, and any later load call leaves the fields
     * unchanged.
     */
    private static boolean initialized;
    
    private static String clientLoginContextClassname;
	private static String clientLoginContextHostURL;
	private static String serverLoginContextClassname;
	
	/**
	 * These are public and non-final and are read at load time, so changing them before the first
	 * load changes the loaded values.
	 */
	public static String DEFAULT_CLIENT_CLASSNAME	= "com.renrevik.enterprise.authentication.client.LoginContext";
	public static String DEFAULT_CLIENT_HOSTURL		= "";
	public static String DEFAULT_SERVER_CLASSNAME = "com.renrevik.enterprise.authentication.server.LoginContext";
	
	private LoginContextConfiguration() throws LoggableException 
	{
	}
	
	private LoginContextConfiguration(boolean initializeConfiguration) throws LoggableException
	{
		if(initializeConfiguration)
			load();
	}
	
	public static ILoginContextConfiguration getInstance() throws LoggableException
	{
		return getInstance(true);
	}
	
	/**
	 * Synchronized so concurrent first calls create one instance; the flag matters only on that
	 * first call.
	 */
	public synchronized static ILoginContextConfiguration getInstance(boolean initializeConfiguration) throws LoggableException
	{
		if(instance==null)
		{
			instance = new LoginContextConfiguration(initializeConfiguration);
		}
		return instance;
	}
	
	public synchronized void init(String configurationFileName)
		throws LoggableException
	{
		// Calls load(), so the result is the defaults unless the fields are already loaded.
		load();
	}
	
	public synchronized void init(Properties properties) 
	{
		load(properties);
	}
	
	public String getClientLoginContextClassname()
	{
		return clientLoginContextClassname;
	}

	public String getClientLoginContextHostURL()
	{
		return clientLoginContextHostURL;
	}

	public String getServerLoginContextClassname()
	{
		return serverLoginContextClassname;
	}

    public static boolean isInitialized()
    {
        return initialized;
    }

	public void load()
	{
		if(!initialized)
		{
			clientLoginContextClassname 	= LoginContextConfiguration.DEFAULT_CLIENT_CLASSNAME;
			clientLoginContextHostURL 		= LoginContextConfiguration.DEFAULT_CLIENT_HOSTURL;
			serverLoginContextClassname 	= LoginContextConfiguration.DEFAULT_SERVER_CLASSNAME;
			initialized = true;
		}
	}
	
	private void load(Properties properties)
	{
		if(!initialized)
		{
			// A missing key falls back to the matching default.
			clientLoginContextClassname 	= properties.getProperty("enterprise.clients-servers.logincontext.client-classname" , 	LoginContextConfiguration.DEFAULT_CLIENT_CLASSNAME);
			clientLoginContextHostURL		= properties.getProperty("enterprise.clients-servers.logincontext.client-hosturl"	  , 	LoginContextConfiguration.DEFAULT_CLIENT_HOSTURL);
			serverLoginContextClassname		= properties.getProperty("enterprise.clients-servers.logincontext.server-classname", 	LoginContextConfiguration.DEFAULT_SERVER_CLASSNAME);
			initialized = true;
		}
	}
    
    public static void setMockInstance(ILoginContextConfiguration configuration)
    {
        instance = configuration;
        // Later load calls will not fill the static fields, which keep their earlier values or
        // null.
        initialized = true;
    }
}
