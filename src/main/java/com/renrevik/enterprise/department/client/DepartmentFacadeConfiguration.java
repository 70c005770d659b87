package com.renrevik.enterprise.department.client;

import com.renrevik.exception.LoggableException;

import java.util.Properties;

/**
 * The class holding the configuration for the DepartmentFacade.
 */
public class DepartmentFacadeConfiguration {

  /** The instance of the singleton Configuration */
  private static DepartmentFacadeConfiguration instance;

  /** Indicate whether this class has been initialized yet */
  private static boolean initialized = false;
  /** the maximum number of remote attempts to connect to the remote service */
  private static int maxAttempts;
  /** the interval between each remote service call attempt */
  private static int attemptsInterval;

  /** The name of the class used to implement the DepartmentFacade for the remote client. */
  private static String clientDepartmentFacadeClassname;
  /** The url to the server that has the remote department information. */
  private static String clientDepartmentFacadeHostURL;

  /** The name of the class used to implement the DepartmentFacade for the server. */
  private static String serverDepartmentFacadeClassname;

  // DEFAULTS
  public static String DEFAULT_CLIENT_CLASSNAME  = 
                       "com.renrevik.enterprise.department.client.DepartmentFacade";
  public static String DEFAULT_CLIENT_HOSTURL    = "";
  public static String DEFAULT_SERVER_CLASSNAME  = 
                       "com.renrevik.enterprise.department.DepartmentFacade";



  /*
   * This class is implemented as a Singleton, so only a private constructor is defined.
   */
  private DepartmentFacadeConfiguration() throws LoggableException {
    // doesn't load the configuration
  }

  /*
   * This class is implemented as a Singleton, so only a private constructor is defined.
   */
  private DepartmentFacadeConfiguration(boolean initializeConfiguration) throws LoggableException { 
    // When the flag is false, the static fields stay null and isInitialized() stays false until
    // init(...) or load() runs.
    if (initializeConfiguration)
      load();
  }

  /**
   * This class is implemented as a Singleton, so we need a static factory method to get the instance of
   * the configuration.
   * <BR><BR>If the singleton has not been created yet, it is created and the default configuration
   * is loaded.
   */
  public static DepartmentFacadeConfiguration getInstance() throws LoggableException {
    // This loads the defaults on first creation. After that, init(Properties) has no effect,
    // because the first load of either kind wins.
    return getInstance(true);
  }

  /**
   * This class is implemented as a Singleton, so we need a static factory method to get the instance of
   * the configuration.
   * <BR><BR>This method allows the caller to specify whether they want the configuration to be loaded on 
   * creation of the singleton or not.
   * 
   * @param initializeConfiguration indicates whether the configuration should be loaded on 
   *                                creation of the singleton.
   *                                If this parameter is false the configuration has to be loaded
   *                                later through one of the init methods.
   */

  public static synchronized DepartmentFacadeConfiguration 
                             getInstance(boolean initializeConfiguration)
                             throws LoggableException {
    // Synchronized so that only one instance is ever created. The flag matters only on the first
    // call; later calls return the existing instance whatever they pass. So getInstance(false)
    // after getInstance() still gives a configuration loaded with the defaults.
    if (instance == null)
      instance = new DepartmentFacadeConfiguration(initializeConfiguration);
    return instance;
  }


  /**
   * Loads the default configuration; the given file name is not used.
   */
  public synchronized void init(String configurationFileName) throws LoggableException {
    // The file name is ignored. This only loads the defaults, and does nothing if any load has
    // already run.
    load();
  }

  /**
   * Initializes the configuration from the given properties.
   */
  public synchronized void init(Properties properties) throws LoggableException {
    load(properties);
  }

  /**
   * @return The name of the class used to implement the DepartmentFacade for the remote client.
   */
  public String getClientDepartmentFacadeClassname() {
    return clientDepartmentFacadeClassname;
  }
   
  /**
   * @return The url to the server that has the remote department information.
   */
  public String getClientDepartmentFacadeHostURL(){
    return clientDepartmentFacadeHostURL;
  }

  /**
   * @return The name of the class used to implement the DepartmentFacade for the server.
   */
  public String getServerDepartmentFacadeClassname(){
    return serverDepartmentFacadeClassname;
  }
   
  /**
   * Static because all configuration state lives in static fields shared by every caller.
   */
  public static boolean isInitialized(){
    return initialized;
  }

  public void load() {
    // Once initialized is true, both load methods return without change. Values cannot be reloaded
    // in this process, and whichever load runs first decides them.
    if ( !initialized ){
      // load default values:
      clientDepartmentFacadeClassname = DEFAULT_CLIENT_CLASSNAME;
      clientDepartmentFacadeHostURL   = DEFAULT_CLIENT_HOSTURL;
      serverDepartmentFacadeClassname = DEFAULT_SERVER_CLASSNAME;
      initialized = true;
    }
  }

  /**
   * A null properties object throws NullPointerException, but only if no load has run yet.
   */
  private void load(Properties properties) throws LoggableException {
    if ( !initialized ){
      // Keys are read exactly as written here, including the authentication segment. A missing key
      // takes the matching DEFAULT_ value.
      clientDepartmentFacadeClassname = properties.getProperty
                        ("com.renrevik.enterprise.authentication.departmentfacade-client-classname",DEFAULT_CLIENT_CLASSNAME);
      clientDepartmentFacadeHostURL   = properties.getProperty
                        ("com.renrevik.enterprise.authentication.departmentfacade-client-hosturl",DEFAULT_CLIENT_HOSTURL);
      serverDepartmentFacadeClassname = properties.getProperty
                        ("com.renrevik.enterprise.authentication.departmentfacade-server-classname",DEFAULT_SERVER_CLASSNAME);
      initialized = true;
    }
  }
}
