package com.renrevik.geneva.cache.base;

import com.renrevik.geneva.cache.cluster.command.ServletComm;
import com.renrevik.log4j.Category;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CacheFactory {

  /**
   * Prefixes any system properties.
   */
  public static final String PROP_SYSTEM_PREFIX = "cmee.";

  /**
   * The name of the property used to look for the cache synchronization URL.
   */
  public static final String PROP_CACHESYNCURL = "cachesyncurl";

  /**
   * The name of the property used to look for an automatic timeout (in seconds).  If a property is not provided
   * no automatic expiration will occur.
   */
  public static final String PROP_ELEMENTTIMEOUTINTERVAL = "elementTimeoutIntervalSeconds";

  /**
   * The name of the property used to state whether or not a cache should be used.  By default
   * a cache is used unless this property is set to false.
   */
  public static final String PROP_ENABLED = "enabled";

  /**
   * The name of the property used to define the server timeout interval (in seconds) when clustered.
   */
  public static final String PROP_SERVERTIMEOUTINTERVAL = "serverTimeoutIntervalSeconds";

  /**
   * The name of the property used to state whether or not a cache will always add to an element
   * containing the same key (default) or replace it.
   */
  public static final String PROP_ALWAYSADDITIVE = "alwaysAdditive";

  /**
   * The name of the property used to limit the size of elements within this cache.  This property needs to be
   * set for each individual cache that needs to place limits on its elements size.  Just set the property to
   * the number of each element you want in this cache.
   */
  public static final String PROP_ELEMENTSIZELIMIT = "elementSizeLimit";

  /**
   * This token represents the default timeout interval.
   */
  public static final long DFLT_SERVERTIMEOUTINTERVAL = 10 * 60;

  protected Map cachelist = null;

  protected Map mListeners = null;

  /**
   * Created eagerly at class load. The constructor already reads cluster.properties and asks
   * ServletComm whether it is clustered.
   */
  protected static CacheFactory instance = new CacheFactory();

  protected Category log = Category.getInstance(CacheFactory.class);

  protected long lastUpdated = System.currentTimeMillis();

  /**
   * 10 * 60 = 600 seconds. It is replaced only when a clustered loadProperties finds a valid plain
   * serverTimeoutIntervalSeconds key.
   */
  protected long serverTimeoutIntervalSeconds = DFLT_SERVERTIMEOUTINTERVAL;

  protected boolean mCacheEnabled = true;

  protected ICacheListener listener = null;

  protected Map mProperties = null;

  public void updateServerInterval() {
    lastUpdated = System.currentTimeMillis();
  }

  /**
   * Reads serverContactIntervalSeconds from the ServletComm properties, not from this factory's
   * properties. A missing or empty value becomes "600", and the result is multiplied by 1000: 600
   * gives 600000. An unparsable value also yields 600000.
   */
  public static long getServerTimeoutIntervalSeconds() {
    long lTimeoutMSeconds = 0;
    Map lParameters = ServletComm.getProperties();
    String secs = (String) lParameters.get("serverContactIntervalSeconds");
    if(secs == null || secs.length() == 0) secs = "600";
    try {
      lTimeoutMSeconds = Long.parseLong(secs) * 1000;
    } catch (Exception e) {
      lTimeoutMSeconds = 600000;
    }

    return lTimeoutMSeconds;
  }

  public long getUpdateServerIntervalSeconds() {
    // Whole seconds since the last updateServerInterval call, truncated. For example, 1999 ms
    // gives 1.
    return (System.currentTimeMillis() - lastUpdated) / 1000;
  }

  public boolean isCachingEnabled() {
    boolean commOk = true;

    // When not clustered this returns true even if mCacheEnabled was turned off.
    if (!isClustered()) {
      return commOk;
    }

    commOk = getUpdateServerIntervalSeconds() <= getServerTimeoutIntervalSeconds() / 1000;

    if (!commOk) {
      // This sticks: later calls return false until setAllEnabled(true) resets the flag.
      mCacheEnabled = false;
      System.err.println("time is " + getUpdateServerIntervalSeconds());
    }

    if (!mCacheEnabled) {
      return false;
    }

    return commOk;
  }

  /**
   * Loads the cluster.properties file and populates a setting of values for
   * the clustering implementation.  Keys are either <attributename> (a default
   * for all caches) or <cachename>.<attributename> for a specific cache.  If a
   * value is missing for a specific cache the default value is used.
   *
   * @return
   */
  public Map loadProperties() {
    try {
      // Each call replaces the map. A missing file leaves it empty, and an IOException leaves
      // whatever was copied before the failure.
      mProperties = new HashMap();
      Properties props = new Properties();
      URL url = getClass().getResource("/cluster.properties");
      if (url != null) {
        InputStream in = url.openStream();
        try {
          props.load(in);
        } finally {
          in.close();
        }
      }
      Enumeration en = props.propertyNames();
      while (en.hasMoreElements()) {
        String key = (String) en.nextElement();
        mProperties.put(key, props.getProperty(key));
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    // Grab the serverTimeoutInterval if it exists and we are clustered.
    if (isClustered()) {
      // Only the plain key is read; a per-cache prefix is not consulted here.
      String lServerTimeoutInterval = (String) mProperties.get(PROP_SERVERTIMEOUTINTERVAL);
      if (lServerTimeoutInterval != null) {
        try {
          serverTimeoutIntervalSeconds = Long.parseLong(lServerTimeoutInterval);
        } catch (NumberFormatException nfe) {
          log.error(PROP_SERVERTIMEOUTINTERVAL + " did not contain a valid value.  "
                  + "Please use a numerical value indicating the number of seconds.");
          serverTimeoutIntervalSeconds = DFLT_SERVERTIMEOUTINTERVAL;
        }
      }
    }

    return mProperties;
  }

  /**
   * Returns true if we are currently in a clustered environment.
   *
   * @return
   */
  public boolean isClustered() {
    return ServletComm.isClustered();
  }

  /**
   * Returns the specific value for a given property.  The value will be returned in this order.  First,
   * the value for cacheName.pPropName.  Second, pPropName (the default value).  If a value
   * isn't found in #2 then pDefaultValue is returned.
   *
   * @param cacheName     The name of the cache that the property is being searched on, or null for the default.
   * @param pPropName     The name of the property to search for a value.
   * @param pDefaultValue A default value to use if there is no value found.
   *
   * @return
   */
  public String getProperty(String cacheName, String pPropName, String pDefaultValue) {
    String lValue = null;
    String lPropName = null;
    // First look for a specific cache name, if one is given.
    if (cacheName != null) {
      lPropName = cacheName + "." + pPropName;
    } else {
      lPropName = pPropName;
    }

    // Lookup order for cache "users" and property "enabled": "users.enabled", then "enabled", then
    // pDefaultValue. The recursion passes a null name, so it stops after one level.
    lValue = (String) mProperties.get(lPropName);
    if (lValue == null) {
      // Couldn't find a specific value, go for the default.
      if (cacheName != null) {
        lValue = getProperty(null, pPropName, pDefaultValue);
      } else {
        lValue = pDefaultValue;
      }

    }

    return lValue;
  }

  public Map getProperties() {
    return mProperties;
  }

  /**
   * Finds or creates a listener and returns it for use.
   *
   * @return
   */
  protected ICacheListener getListener(String pListenerName, String pListenerClass) {
    ICacheListener lListener = null;


    // Listeners are shared by name, so caches naming the same listener get one instance.
    if (pListenerName != null && pListenerClass != null) {
      // Create the listener if it doesn't exist yet.
      if (!mListeners.containsKey(pListenerName)) {
        Class cls = null;
        try {
          cls = Class.forName(pListenerClass);
          lListener = (ICacheListener) cls.newInstance();
          // Stored only if instantiation succeeds. After a failure the name stays unregistered,
          // null is returned, and the next call tries again.
          mListeners.put(pListenerName, lListener);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Find a listener if it exists already.
      lListener = (ICacheListener) mListeners.get(pListenerName);
    }

    return lListener;
  }

  /**
   * Default constructor is protected to prevent instantiation.
   *
   */
  protected CacheFactory() {
    cachelist = new HashMap();
    mListeners = new HashMap();
    // Preload our properties when it is created.
    loadProperties();
  }


  /**
   * Returns the instance of this factory
   */
  public static CacheFactory getInstance() {
    return instance;
  }


  /**
   * Returns a reference to a synchronized cache.  Based upon the name you request if the cache exists (or not)
   * a new one will be returned.  The timeout interval is taken from the properties.
   *
   * @param cacheName
   */
  public ICache getSynchronizedCache(String cacheName) {
    // if a timeout interval exists then use it otherwise set it to zero
    // so that all elements live forever.
    String secs = getProperty(cacheName, PROP_ELEMENTTIMEOUTINTERVAL, "0");
    long numSecs;
    try {
      numSecs = Long.parseLong(secs);
    } catch (Exception e) {
      // just use the default of never timeout.
      numSecs = 0;
    }
    return getNewCache(cacheName, numSecs, true);
  }

  /**
   * Returns a reference to a synchronized cache.  Based upon the name you request if the cache exists (or not)
   * a new one will be returned.  The timeoutInterval overrides the timeout set within the cluster.properties.
   *
   * @param cacheName
   * @param timeoutInterval The timeout value in seconds.  If the timeout value is zero then no elements will
   *                        ever be timed out of the cache.
   */
  public ICache getSynchronizedCache(String cacheName, long timeoutInterval) {
    return getNewCache(cacheName, timeoutInterval, true);
  }

  /**
   * Returns a reference to a clustered cache.  Based upon the name you request if the cache exists (or not)
   * a new one will be returned.
   *
   * @param cacheName
   */
  public ICache getNewCache(String cacheName) {
    // if a timeout interval exists then use it otherwise set it to zero
    // so that all elements live forever.
    String secs = getProperty(cacheName, PROP_ELEMENTTIMEOUTINTERVAL, "0");
    long numSecs;
    try {
      numSecs = Long.parseLong(secs);
    } catch (Exception e) {
      // just use the default of never timeout.
      numSecs = 0;
    }
    return getNewCache(cacheName, numSecs);
  }

  /**
   * Returns a reference to a clustered cache.  Based upon the name you request if the cache exists (or not)
   * a new one will be returned.  The timeoutInterval overrides the timeout set within the cluster.properties.
   *
   * @param cacheName
   * @param timeoutInterval The timeout value in seconds.  If the timeout value is zero then no elements will
   *                        ever be timed out of the cache.
   */
  public ICache getNewCache(String cacheName, long timeoutInterval) {
    return getNewCache(cacheName, timeoutInterval, false);
  }

  /**
   * Returns the registered cache of this name, or creates and configures a new one from the properties.
   *
   * @param cacheName
   * @param timeoutInterval
   * @param pSynchronized Whether a synchronized cache implementation is created.
   */
  public ICache getNewCache(String cacheName, long timeoutInterval, boolean pSynchronized) {
    // An already registered cache is returned untouched. The timeout, the synchronized flag and
    // the properties are not reapplied, so a synchronized request can return a plain cache created
    // earlier under this name.
    ICache cache = (ICache) cachelist.get(cacheName);

    // If we already have this cache registered in the list, return it.
    if (cache != null) {
      return cache;
    } else {
      if (pSynchronized) {
        cache = new SynchronizedCacheImpl();
        log.info("Synchronized cache (" + cacheName + ") created.");
      } else {
        cache = new CacheImpl();
        log.info("Cache (" + cacheName + ") created.");
      }
    }

    // Now continue configuring our cache that we are about to pass back.
    cache.setCacheName(cacheName);
    // Only a case-insensitive "true" enables the cache. Any other text disables it.
    cache.setEnabled(getProperty(cacheName, PROP_ENABLED, getProperty(null, PROP_ENABLED, "true")).equalsIgnoreCase("true"));
    cache.setAlwaysAdditive(getProperty(cacheName, PROP_ALWAYSADDITIVE, getProperty(null, PROP_ALWAYSADDITIVE, "false")).equalsIgnoreCase("true"));
    try {
      // On a missing or unparsable limit the cache keeps its own default, and only a debug line is
      // logged.
      cache.setElementSizeLimit(Integer.parseInt(getProperty(cacheName, PROP_ELEMENTSIZELIMIT, getProperty(null, PROP_ELEMENTSIZELIMIT, "0"))));
    } catch (Throwable t) {
      log.debug("Can't set the element size limit.", t);
    }

    // We need to find the listener associated with the cache, else use the default one.
    String listenerName = null;
    String listenerClassName = null;
    // The default listener name doubles as its class name unless listenerClassName is set. Both
    // lookups fall back to the plain key.
    listenerName = getProperty(cacheName, "listenerName", "com.renrevik.geneva.cache.cluster.CacheClusterListener");
    listenerClassName = getProperty(cacheName, "listenerClassName", listenerName);
    ICacheListener listener = getListener(listenerName, listenerClassName);

    // Attach the proper listener to the cache.
    if (listener != null) {
      cache.addCacheListener(listener);
      log.info(listener + " listener added to cache " + cacheName);
    } else {
      log.info(cacheName + " doesn't have a listener attached.");
    }

    // Apply the requested timeout interval.
    cache.setTimeoutSeconds(timeoutInterval);

    // Save the cache.
    cachelist.put(cacheName, cache);

    // Returning through getExistingCache runs the caching-enabled check. A cache created while
    // communication has lapsed comes back already disabled.
    return getExistingCache(cacheName);
  }

  /**
   * This gets an already existing cache (which has already been registered).
   *
   * @param cacheName The name of the cache you want to retrieve.  You cannot request a cache that hasn't
   *                  been initialized through one of the getNewCache methods.
   * @return
   */
  public ICache getExistingCache(String cacheName) {
    ICache cache = null;

    // If we determined that we are not able to use any cached commands,
    // disable all of them.
    if (!isCachingEnabled()) {
      // This disables every registered cache and clears the factory flag, so the check keeps
      // failing in clustered mode until setAllEnabled(true).
      setAllEnabled(false);
    }

    if (exists(cacheName)) {
      cache = (ICache) cachelist.get(cacheName);
    }

    return (cache);
  }

  /**
   * Return an iterator of all caches
   */
  public Iterator getCacheList() {
    // Iterates the live key set. Adding or removing caches during iteration makes the HashMap
    // iterator throw ConcurrentModificationException.
    return cachelist.keySet().iterator();
  }

  /**
   * Check to see if a named cache exists.
   */
  public boolean exists(String cacheName) {
    return cachelist.containsKey(cacheName);
  }

  /**
   * Remove a named cache.
   */
  public void remove(String cacheName) {
    // Only unregisters the cache. A later getNewCache with this name builds and configures a fresh
    // one.
    cachelist.remove(cacheName);
  }

  /**
   * Allows all caches to be turned on or off at once.
   *
   * @param pEnabled
   */
  public void setAllEnabled(boolean pEnabled) {
    // Resetting this flag is what lets isCachingEnabled return true again after a communication
    // timeout.
    mCacheEnabled = pEnabled;

    if (this.cachelist != null) {
      Iterator lKeys = cachelist.keySet().iterator();
      while (lKeys.hasNext()) {
        ICache lCache = (ICache) cachelist.get(lKeys.next());
        lCache.setEnabled(pEnabled);
      }
    }
  }

  /**
   * Marks all caches to get the same behavior on all adds and mods.
   *
   * @param pAdditive
   */
  public void setAllAdditive(boolean pAdditive) {
    // Only caches registered at call time are changed. Caches created later are configured from
    // the properties instead.
    if (this.cachelist != null) {
      Iterator lKeys = cachelist.keySet().iterator();
      while (lKeys.hasNext()) {
        ICache lCache = (ICache) cachelist.get(lKeys.next());
        lCache.setAdditive(pAdditive);
      }
    }
  }

}
