/*
 * Holds the secure-user facade settings as static fields behind a lazily created singleton: client
 * class name, client host URL and server class name. The values are set once, either to the
 * defaults by `load()` or from a `Properties` object by `init(Properties)`, whichever runs first.
 * The `initialized` flag makes every later load a no-op. `getInstance()` loads the defaults when
 * it creates the instance. `getInstance(false)` creates the instance without loading, so that
 * `init(Properties)` can supply the values.
 */
package com.renrevik.enterprise.secureuser.client;

import com.renrevik.exception.LoggableException;

import java.util.Properties;

/**
 * Holds the configuration of the SecUser facade.
 */
public class SecUserFacadeConfiguration
{
    /**
     * Created on the first `getInstance` call and never replaced afterwards.
     */
    private static  SecUserFacadeConfiguration  instance;
    /**
     * Set by whichever load runs first; it stays true for the life of the class.
     */
    private static  boolean             initialized;

    private static  int                 maxAttempts;
    private static  int                 attemptsInterval;
    private static  String              clientSecUserFacadeClassname;
    private static  String              clientSecUserFacadeHostURL;
    private static  String              serverSecUserFacadeClassname;


    public static String DEFAULT_CLIENT_CLASSNAME = "com.renrevik.enterprise.secureuser.client.SecUserFacade";
    public static String DEFAULT_CLIENT_HOSTURL = "";
    public static String DEFAULT_SERVER_CLASSNAME = "com.renrevik.enterprise.secureuser.SecUserFacade";

    /**
     * Creates new SecUserFacadeConfiguration
     */
    private SecUserFacadeConfiguration() throws LoggableException
    {
    }

    private SecUserFacadeConfiguration(boolean initializeConfiguration) throws LoggableException
    {
        if ( initializeConfiguration ) {
            load();
        }
    }

    /**
     * Loads defaults only if this call is the one that creates the instance.
     */
    public static SecUserFacadeConfiguration getInstance() throws LoggableException
    {
        return getInstance(true);
    }

    public static synchronized SecUserFacadeConfiguration getInstance(boolean
        initializeConfiguration) throws LoggableException
    {
        // The flag matters only on the first call. If `getInstance(false)` runs first, a later
        // `getInstance()` returns the unloaded instance, and the getters return null until `init`
        // is called.
        if (instance == null)
        {
            instance = new SecUserFacadeConfiguration(initializeConfiguration);
        }

        return instance;
    }

    /**
     *  This is not implemented for the SecUserFacadeConfiguration since the
     *  getInstance() method can be used with the
     *  initializeConfiguration<i>=false</i> and then the config properties
     *  can be loaded with <code>init(Properties)</code>.
     *
     *  Calling this method calls the <code>load()</code> method.
     *
     *  @param  configurationFileName  Ignored.
     */
    public synchronized void init(String configurationFileName) throws LoggableException
    {
        load();
    }

    public synchronized void init(Properties properties) throws LoggableException
    {
        load(properties);
    }

    public String getClientSecUserFacadeClassname()
    {
        // The getters read static fields through the instance. Every instance therefore sees the
        // same values, which are null before any load.
        return SecUserFacadeConfiguration.clientSecUserFacadeClassname;
    }
    public String getClientSecUserFacadeHostURL()
    {
        return SecUserFacadeConfiguration.clientSecUserFacadeHostURL;
    }
    public String getServerSecUserFacadeClassname()
    {
        return SecUserFacadeConfiguration.serverSecUserFacadeClassname;
    }

    public static boolean isInitialized()
    {
        return SecUserFacadeConfiguration.initialized;
    }

    public void load()
    {
        // The guard makes the first load win. After defaults are loaded here, a later
        // `init(Properties)` changes nothing.
        if ( !SecUserFacadeConfiguration.initialized )
        {
            SecUserFacadeConfiguration.clientSecUserFacadeClassname = DEFAULT_CLIENT_CLASSNAME;
            SecUserFacadeConfiguration.clientSecUserFacadeHostURL = DEFAULT_CLIENT_HOSTURL;
            SecUserFacadeConfiguration.serverSecUserFacadeClassname = DEFAULT_SERVER_CLASSNAME;
            SecUserFacadeConfiguration.initialized = true;

        }
    }

    private void load(Properties    properties) throws LoggableException
    {
        if ( !SecUserFacadeConfiguration.initialized )
        {
            // Each key missing from the properties falls back to its default. Values are stored
            // exactly as given.
            SecUserFacadeConfiguration.clientSecUserFacadeClassname = properties.getProperty("com.renrevik.enterprise.authentication.secuserfacade-client-classname", DEFAULT_CLIENT_CLASSNAME);
            SecUserFacadeConfiguration.clientSecUserFacadeHostURL = properties.getProperty("com.renrevik.enterprise.authentication.secuserfacade-client-hosturl", DEFAULT_CLIENT_HOSTURL);
            SecUserFacadeConfiguration.serverSecUserFacadeClassname = properties.getProperty("com.renrevik.enterprise.authentication.secuserfacade-server-classname", DEFAULT_SERVER_CLASSNAME);
         
            SecUserFacadeConfiguration.initialized = true;
        }
    }
}
