/*
 * Holds the state every broker shares: the configuration name that load, save and delete require,
 * the configuration last loaded or set, and a map of named string parameters, where setting a name
 * again replaces its value and an unset name reads as null.
 */
package com.renrevik.enterprise.configuration.brokers;

import com.renrevik.enterprise.configuration.IConfiguration;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractConfigurationBroker implements IConfigurationBroker {
   
   protected IConfiguration mConfiguration = null;
   protected String mConfigurationName = null;
   protected Map mParameters = new HashMap();
   
   public void setParameter(String pName, String pValue) {
      mParameters.put(pName, pValue);
   }

   public String getParameter(String pName) {
      return (String) mParameters.get(pName);
   }
   
   
   public IConfiguration getConfiguration() {
      return mConfiguration;
   }

   
   public void setConfiguration(IConfiguration pConfiguration) {
      mConfiguration = pConfiguration;
   }

   
   public String getConfigurationName() {
      return mConfigurationName;
   }

   
   public void setConfigurationName(String pConfigurationName) {
      mConfigurationName = pConfigurationName;
   }

   
}
