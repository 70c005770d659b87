/*
 * Reads application.context once from cmee.properties at the classpath root into an eagerly
 * created singleton.
 */
package com.renrevik.cmee.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class CMEEProperties {
  static CMEEProperties instance = new CMEEProperties();
  public static CMEEProperties getInstance(){
    return instance;
  }

  public String APPLICATION_CONTEXT = null;

  private CMEEProperties(){
    try{
      Properties props = new Properties();
      URL url = this.getClass().getResource("/cmee.properties");
      if(url != null){
        try (InputStream in = url.openStream()) {
          props.load(in);
        }
      }
      // Stays null when the file or key is absent; a load error is only logged.
      APPLICATION_CONTEXT = props.getProperty("application.context");
    }catch(Exception e){
      com.renrevik.cmee.util.DebugLog.getInstance().log("unable to load properties file!");
    }
  }
}
