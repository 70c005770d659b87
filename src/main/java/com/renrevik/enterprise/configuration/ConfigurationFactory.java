/*
 * Singleton that hands out configurations by name through pluggable broker classes. On creation it
 * merges /configuration.properties into the system properties. The first lookup builds a bootstrap
 * broker from the broker.bootstrap system properties and loads the bootstrap configuration. From
 * that configuration it reads a map of configuration names to broker instances, plus the name of a
 * default mapping. loadConfiguration, saveConfiguration and deleteConfiguration all go through
 * resolveBroker, which returns the mapped broker or, for an unmapped name, the shared default
 * broker renamed to the requested name. The cached bootstrap configuration decides when that
 * mapping is rebuilt.
 */
package com.renrevik.enterprise.configuration;

import com.renrevik.enterprise.configuration.brokers.IConfigurationBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ConfigurationFactory
{

    private static ConfigurationFactory mInstance = null;
    public static final String CACHE_CONFIGURATION_NAME = "com.renrevik.enterprise.configuration.ConfigurationCache";
    public static final String CONFIG_BOOTSTRAP = "renrevik-bootstrap";
    /**
     * Holds the bootstrap configuration under its own name. resolveBroker looks it up by
     * CONFIG_BOOTSTRAP, and while that entry is absent every resolve reparses the broker mappings.
     */
    protected ICache mConfigurationCache =
        CacheFactory.getInstance().getNewCache(CACHE_CONFIGURATION_NAME);
    /**
     * Maps configuration name to broker instance. It is replaced as a whole, with new broker
     * objects, each time parseBrokerMappings completes.
     */
    protected Map mBrokerMappings = new HashMap();
    /**
     * Key of the default mapping, taken from the bootstrap default element; stays null until a
     * parse reaches that element.
     */
    protected String mDefaultConfigName = null;
    protected IConfigurationBroker mBootstrapBroker = null;


    protected ConfigurationFactory()
    {
        // Boolean.getBoolean is true only when the system property holds the text true in any
        // case, so the file is read unless that is set.
        boolean          lIgnoreConfigFile = Boolean.getBoolean("broker.bootstrap.ignoreconfigfile");
        // This is the live system properties object, so entries loaded from the file become system
        // properties and overwrite any with the same key; initBroker later reads broker settings
        // from there.
        Properties       lProps = System.getProperties();
        URL              lUrl = getClass().getResource("/configuration.properties");

        if ((lUrl != null) && (!lIgnoreConfigFile))
        {
            try
            {
                InputStream lIn = lUrl.openStream();
                try
                {
                    lProps.load(lIn);
                }
                finally
                {
                    // Closed in finally so the stream is released even when load fails.
                    lIn.close();
                }
            }
            catch (IOException ioe)
            {
                // A read failure is only printed; the factory is still built with whatever
                // properties were loaded before it.
                ioe.printStackTrace();
            }
        }
        else
        {
            // Printed both when the file is missing and when the ignore flag is set.
            System.err.println("WARNING:  Can't find property file [/configuration.properties].");
        }
    }


    /**
     * Turns the class name stored under pPropName into a Class. It returns null when the property
     * is absent, empty or names no loadable class, and initBroker then returns null as well.
     */
    protected Class getBroker(Properties pProps, String pPropName)
    {
        String          lProp = null;
        Class           lRet = null;

        lProp = pProps.getProperty(pPropName);
        if (lProp != null && !lProp.equals(""))
        {
            try
            {
                lRet = Class.forName(lProp);
            }
            catch(Exception e)
            {
                System.err.println("Unable to instantiate specified configuration broker [" +
                                   lProp +
                                   "].");
                e.printStackTrace();
            }
        }

        return lRet;
    }


    protected IConfigurationBroker resolveBroker(String pConfigName)
    {
        return this.resolveBroker(pConfigName, true);
    }
    
    /**
     * Brokers are shared, one instance per mapped name. A mapped broker loads its configuration
     * only while it holds none, so later calls return what it already has. The default broker
     * reloads for each name that falls back to it. With pLoad false the broker is named but
     * nothing is loaded.
     */
    protected synchronized IConfigurationBroker resolveBroker(String pConfigName, boolean pLoad)
    {
        IConfiguration          lConfig = (IConfiguration)mConfigurationCache.get(null, CONFIG_BOOTSTRAP);
        IConfigurationBroker    lRet = null;

        // A missing bootstrap entry, on the first call or after the cache is cleared, rebuilds the
        // mapping, which replaces every broker with a fresh one that holds no configuration.
        if (lConfig == null)
        {
            mBrokerMappings = parseBrokerMappings();
        }
        lRet = (IConfigurationBroker)mBrokerMappings.get(pConfigName);
        // Unmapped names fall back to the default only when the default key is itself mapped;
        // otherwise the call throws.
        if (lRet == null && mBrokerMappings.containsKey(mDefaultConfigName))
        {
            // getDefaultBroker re-enters this method with pLoad false, which works because the
            // instance monitor is reentrant.
            lRet = this.getDefaultBroker(pConfigName);                           
            // The shared default broker may still hold another name's configuration, so it reloads.
            lRet.setConfiguration(null);
            if (pLoad)
            {
                lRet.loadConfiguration();
            }
        }
        else if (lRet == null)
        {
            throw new RuntimeException("No broker mapped for configuration [" + pConfigName + "].");
        }
        else if (lRet.getConfiguration() == null)
        {
            lRet.setConfigurationName(pConfigName);
            if (pLoad)
            {
                lRet.loadConfiguration();
            }
        }

        return lRet;
    }


    /**
     * Each early return yields an empty map, after which resolveBroker throws for every name.
     */
    protected Map parseBrokerMappings()
    {
        IConfiguration              lConfig = null;
        Map                         lRet = new HashMap();
        IElement                    lRoot = null;
        IElement                    lMapping = null;
        String                      lConfigName = null;
        String                      lBrokerName = null;
        IConfigurationBroker        lBroker = null;
        Iterator                    lMappingIter = null;
        Iterator                    lParamIter = null;
        IElement                    lParam = null;

        // Built from system properties: broker.bootstrap names the class, and
        // broker.bootstrap.param.name.N with broker.bootstrap.param.value.N supply its parameters.
        mBootstrapBroker = initBroker("broker.bootstrap");
        if (mBootstrapBroker == null)
        {
            System.err.println(">>> Bootstrap configuration broker could not be created.");
            return lRet;
        }
        mBootstrapBroker.setConfigurationName(CONFIG_BOOTSTRAP);
        lConfig = mBootstrapBroker.loadConfiguration();

        if (lConfig != null)
        {
            // Cached under the loaded configuration's own name, so resolveBroker finds it only if
            // that name equals CONFIG_BOOTSTRAP.
            mConfigurationCache.put(null, lConfig.getName(), lConfig);
        }

        if (lConfig == null)
        {
            return lRet;
        }

        lRoot = lConfig.getRootElement();
        if (lRoot == null)
        {
            System.err.println(">>> Bootstrap configuration root element is null.");
            return lRet;
        }

        if (!lRoot.getName().equals("configurations"))
        {
            System.err.println(">>> Bootstrap configuration root element invalid.  Expected name" +
                               " of [configurations] but found [" +
                               lRoot.getName() +
                               "] instead.");
            return lRet;
        }

        // Expected shape: a configurations root holding configuration entries with name and
        // brokerclass attributes and param children with name and value attributes, plus one
        // default element whose text names the fallback mapping.
        lMappingIter = lRoot.getElements("configuration").iterator();

        while (lMappingIter.hasNext())
        {
            lMapping = (IElement)lMappingIter.next();
            lConfigName = lMapping.getAttributeValue("name");
            lBrokerName = lMapping.getAttributeValue("brokerclass");
            try
            {
                lBroker = (IConfigurationBroker)Class.forName(lBrokerName).newInstance();
                // The broker is mapped before its params are set, so a failure while setting them
                // still leaves it mapped; a failure before this line skips only that entry.
                lRet.put(lConfigName, lBroker);

                lParamIter = lMapping.getElements("param").iterator();
                while (lParamIter.hasNext())
                {
                    lParam = (IElement)lParamIter.next();

                    lBroker.setParameter(lParam.getAttributeValue("name"),
                                         lParam.getAttributeValue("value"));
                }
            }
            catch (Exception e)
            {
                System.err.println(">>> Error adding broker mapping for Configuration [" +
                                   lConfigName +
                                   "] mapped to [" +
                                   lBrokerName +
                                   "].");
                e.printStackTrace();
            }
        }
        
        IElement lDef = lRoot.getElement("default");
        if (lDef != null) {
           // The text must match a configuration name mapped above, or unmapped names will not
           // fall back to it.
           mDefaultConfigName = lDef.getValue();
        }
        else {
           // Thrown after the bootstrap configuration was cached, so mBrokerMappings keeps its
           // previous value, and later resolves do not retry the parse while that cache entry is
           // found.
           throw new RuntimeException("No default broker specified!");
        }
        
        
        return lRet;
    }


    public static synchronized ConfigurationFactory getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ConfigurationFactory();
        }

        return mInstance;
    }


    public static synchronized void resetInstance()
    {
        if (mInstance != null)
        {
            // Clearing the cache makes a factory that is still referenced reparse its mappings on
            // its next resolve. The next getInstance builds a new factory that rereads the
            // properties file.
            mInstance.mConfigurationCache.clear();
        }

        mInstance = null;
    }


    public synchronized void deleteConfiguration(String pConfigName)
    {
        // Resolving loads the configuration first, and a missing mapping throws out of this method
        // instead of being printed.
        IConfigurationBroker lBroker = this.resolveBroker(pConfigName);
        
        try {
           lBroker.deleteConfiguration();
           // Removing the entry named CONFIG_BOOTSTRAP makes the next resolve reparse the
           // mappings.
           mConfigurationCache.remove(null, pConfigName);
        }
        catch (Exception e)
        {
            System.err.println("Configuration [" +
                                pConfigName +
                                "] was NOT deleted." );
            e.printStackTrace();
        }        
    }


    public void deleteElement(IConfiguration pConfig, String pElemName)
    {
    }


    public synchronized IConfiguration loadConfiguration(String pConfigName)
    {
        // Mapped brokers load only while empty, so repeated calls return the configuration they
        // already hold; unmapped names reload through the default broker every time.
        IConfigurationBroker lBroker = this.resolveBroker(pConfigName);
        return lBroker.getConfiguration();
    }


    public IElement loadElement(IConfiguration pConfig, String pElemName)
    {
        return null;
    }


    public synchronized void saveConfiguration(IConfiguration pConfiguration)
    {
        // Resolving with loading on means the stored configuration may be read before
        // pConfiguration replaces it.
        IConfigurationBroker lBroker = this.resolveBroker(pConfiguration.getName());
        lBroker.setConfiguration(pConfiguration);
        lBroker.saveConfiguration();
    }


    protected synchronized IConfigurationBroker initBroker(String pBrokerName)
    {
        IConfigurationBroker lRet = null;
        String lParmName = null;
        String lParmValue = null;
        int lParmIndex = 0;

        try
        {
            // If the class is missing or cannot be loaded, getBroker returns null and the
            // resulting NullPointerException is caught below, so this method returns null.
            lRet = (IConfigurationBroker) getBroker(System.getProperties(), pBrokerName).newInstance();

            // Parameters are numbered from 0 and read until the first missing name, so with name.0
            // and name.2 set only name.0 is applied; a missing value is passed on as null.
            lParmName = System.getProperties().getProperty(pBrokerName + ".param.name." + lParmIndex);

            while (lParmName != null)
            {
                lParmValue = System.getProperties().getProperty(pBrokerName + ".param.value." + lParmIndex);
                lRet.setParameter(lParmName, lParmValue);
                lParmIndex++;
                lParmName = System.getProperties().getProperty(pBrokerName + ".param.name." + lParmIndex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return lRet;
    }
    
    /**
     * The default broker is one shared instance, so the name set here holds only until the next
     * unmapped name arrives.
     */
    public IConfigurationBroker getDefaultBroker(String pConfigName) {
        IConfigurationBroker lRet = this.resolveBroker(mDefaultConfigName, false);
        lRet.setConfigurationName(pConfigName);        
        return lRet;
    }
}
