/*
 * Declares a broker that loads, saves and deletes one named configuration, holds the configuration
 * it works on, and accepts string parameters that an implementation may read.
 */
package com.renrevik.enterprise.configuration.brokers;

import com.renrevik.enterprise.configuration.IConfiguration;

public interface IConfigurationBroker {
    public IConfiguration loadConfiguration();
    public IConfiguration getConfiguration();
    public void setConfiguration(IConfiguration pConfiguration);
    public void setConfigurationName(String pConfigurationName);
    public String getConfigurationName();
    public void saveConfiguration();
    public void deleteConfiguration();

    public void setParameter(String pName, String pValue);
    public String getParameter(String pName);
}
