package com.renrevik.geneva.config;

/**
 * A named resource prefix of a portlet definition: resources are looked for under its url.
 */
public class PortletResourceDef {
  private String mName;
  private String mUrl;

  public PortletResourceDef(String pName, String pUrl) {
    mName = pName;
    mUrl = pUrl;
  }

  public String getUrl() {
    return mUrl;
  }
}
