package com.renrevik.enterprise.deltav.model;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A resource with an href and named properties. One map holds the properties, so each key has at
 * most one property.
 */
public class DAVResource
  implements IDAVResource, DAVDefinitions
{
  protected String mHref = null;
  /**
   * The key is the string used when setting; see the setProperty overloads.
   */
  protected Map mProperties = new HashMap();
  private String mNamespacePrefix = "d";
  private String mNamespaceURL = null;

  /**
   * Constructor for the DAVResource object
   */
  public DAVResource ()
  {}

  /**
   * Constructor for the DAVResource object
   *
   * @param pHref The href of the resource
   */
  public DAVResource (String pHref)
  {
    this.mHref = pHref;
  }

  /**
   * Constructor for the DAVResource object; the request URI is used as the
   * href
   *
   * @param pRequest The current servlet request
   */
  public DAVResource (HttpServletRequest pRequest)
  {
    this();
    this.setHRef(pRequest.getRequestURI());
  }

  /**
   * Gets the HRef attribute of the DAVResource object
   *
   * @return The HRef value
   */
  public String getHRef ()
  {
    return this.mHref;
  }

  /**
   * Gets the propertySet attribute of the DAVResource object
   *
   * @return The propertySet value
   */
  public List getPropertySet ()
  {
    // Returns a new list; changing it does not change the properties.
    List lProps = new ArrayList();
    Collection lCol = mProperties.values();
    lProps.addAll(lCol);
    return lProps;
  }

  /**
   * Sets the HRef attribute of the DAVResource object
   *
   * @param href The new HRef value
   */
  public void setHRef (String href)
  {
    this.mHref = href;
  }

  /**
   * Sets the propertySet attribute of the DAVResource object
   *
   * @param props The new propertySet value
   */
  public void setPropertySet (List props)
  {
    // Adds to the existing properties without clearing them. Each element must be an IDAVProperty
    // or the cast fails.
    Iterator lIter = props.iterator();
    IDAVProperty lProp = null;
    while(lIter.hasNext())
    {
      lProp = (IDAVProperty)lIter.next();
      mProperties.put(lProp.getName(), lProp);
    }
  }

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param prop The new property value
   */
  public void setProperty (IDAVProperty prop)
  {
    // Keyed by the property's own name, which setName has already stripped of any prefix.
    mProperties.put(prop.getName(), prop);
  }

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param name The new property value
   * @param value The new property value
   */
  public void setProperty (String name, String value)
  {
    IDAVProperty lProp = new DAVProperty();
    // setName strips any prefix from the property's name, but the map key below is the name as
    // passed, prefix included. Lookups must use that same string.
    lProp.setName(name);
    lProp.setValue(value);
    mProperties.put(name, lProp);
  }

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param pName The new property value
   * @param pRes The new property value
   */
  public void setProperty (String pName, IDAVResource pRes)
  {
    IDAVProperty lProp = new DAVProperty();
    // Same keying as the String overload: the key keeps any prefix, the property's name does not.
    lProp.setName(pName);
    lProp.addResource(pRes);
    mProperties.put(pName, lProp);
  }

  /**
   * Gets the resourceType attribute of the DAVResource object
   *
   * @return The resourceType value
   */
  public String getResourceType ()
  {
    return this.getPropertyValue("resourcetype");
  }

  /**
   * Sets the resourceType attribute of the DAVResource object
   *
   * @param pResourceType The new resourceType value
   */
  public void setResourceType (String pResourceType)
  {
    this.setProperty("resourcetype", pResourceType);
  }

  /**
   * Gets the namespace attribute of the DAVResource object
   *
   * @return The namespace value
   */
  public String getNamespacePrefix ()
  {
    return mNamespacePrefix;
  }

  /**
   * Gets the namespaceURL attribute of the DAVResource object
   *
   * @return The namespaceURL value
   */
  public String getNamespaceURL ()
  {
    return mNamespaceURL;
  }

  /**
   * Sets the namespace attribute of the DAVResource object
   *
   * @param prefix The new namespace value
   * @param url The new namespace value
   */
  public void setNamespace (String prefix, String url)
  {
    mNamespacePrefix = prefix;
    mNamespaceURL = url;
  }

  /**
   * Gets the creationDate attribute of the DAVResource object
   *
   * @return The creationDate value
   */
  public Date getCreationDate ()
  {
    Date lRet = null;
    String lProp = null;
    // A missing or unparsable value gives null instead of an exception. The format comes from
    // DAVDefinitions.
    lProp = this.getPropertyValue("creationdate");
    if (lProp != null)
    {
      try
      {
        lRet = FORMAT_CREATION_DATE_ISO.parse(lProp);
      }
      catch (Exception e)
      {
        ;
      }
    }
    return lRet;
  }

  /**
   * Gets the displayName attribute of the DAVResource object
   *
   * @return The displayName value
   */
  public String getDisplayName ()
  {
    return this.getPropertyValue("displayname");
  }

  /**
   * Gets the getContentLanguage attribute of the DAVResource object
   *
   * @return The getContentLanguage value
   */
  public String getGetContentLanguage ()
  {
    return this.getPropertyValue("getcontentlanguage");
  }

  /**
   * Gets the getContentType attribute of the DAVResource object
   *
   * @return The getContentType value
   */
  public String getGetContentType ()
  {
    return this.getPropertyValue("getcontenttype");
  }

  /**
   * Gets the getEtag attribute of the DAVResource object
   *
   * @return The getEtag value
   */
  public String getGetEtag ()
  {
    return this.getPropertyValue("getetag");
  }

  /**
   * Gets the getLockDiscovery attribute of the DAVResource object
   *
   * @return The getLockDiscovery value
   */
  public String getGetLockDiscovery ()
  {
    return this.getPropertyValue("getlockdiscovery");
  }

  /**
   * Gets the source attribute of the DAVResource object
   *
   * @return The source value
   */
  public String getSource ()
  {
    return this.getPropertyValue("source");
  }

  /**
   * Gets the supportedLock attribute of the DAVResource object
   *
   * @return The supportedLock value
   */
  public String getSupportedLock ()
  {
    return this.getPropertyValue("supportedlock");
  }

  /**
   * Sets the creationDate attribute of the DAVResource object
   *
   * @param pDate The new creationDate value
   */
  public void setCreationDate (Date pDate)
  {
    // Stored as text in the same format that getCreationDate parses.
    this.setProperty("creationdate",
      FORMAT_CREATION_DATE_ISO.format(pDate));
  }

  /**
   * Sets the creationDate attribute of the DAVResource object
   *
   * @param pDate The new creationDate value
   */
  public void setCreationDate (String pDate)
  {
    this.setProperty("creationdate", pDate);
  }

  /**
   * Sets the displayName attribute of the DAVResource object
   *
   * @param pName The new displayName value
   */
  public void setDisplayName (String pName)
  {
    this.setProperty("displayname", pName);
  }

  /**
   * Sets the getContentLanguage attribute of the DAVResource object
   *
   * @param pLanguage The new getContentLanguage value
   */
  public void setGetContentLanguage (String pLanguage)
  {
    this.setProperty("getcontentlanguage", pLanguage);
  }

  /**
   * Sets the getContentType attribute of the DAVResource object
   *
   * @param pContentType The new getContentType value
   */
  public void setGetContentType (String pContentType)
  {
    this.setProperty("getcontenttype", pContentType);
  }

  /**
   * Sets the getEtag attribute of the DAVResource object
   *
   * @param pEtag The new getEtag value
   */
  public void setGetEtag (String pEtag)
  {
    this.setProperty("getetag", pEtag);
  }

  /**
   * Sets the getLockDiscovery attribute of the DAVResource object
   *
   * @param pLockDisc The new getLockDiscovery value
   */
  public void setGetLockDiscovery (String pLockDisc)
  {
    this.setProperty("getlockdiscovery", pLockDisc);
  }

  /**
   * Sets the source attribute of the DAVResource object
   *
   * @param pSource The new source value
   */
  public void setSource (String pSource)
  {
    this.setProperty("source", pSource);
  }

  /**
   * Sets the supportedLock attribute of the DAVResource object
   *
   * @param pSupportedLock The new supportedLock value
   */
  public void setSupportedLock (String pSupportedLock)
  {
    this.setProperty("supportedlock", pSupportedLock);
  }

  /**
   * Gets the getContentLength attribute of the DAVResource object
   *
   * @return The getContentLength value
   */
  public String getGetContentLength ()
  {
    return this.getPropertyValue("getcontentlength");
  }

  /**
   * Sets the getContentLength attribute of the DAVResource object
   *
   * @param pContentLength The new getContentLength value
   */
  public void setGetContentLength (String pContentLength)
  {
    this.setProperty("getcontentlength", pContentLength);
  }

  /**
   * Gets the property attribute of the DAVResource object
   *
   * @param pName The property name
   * @return The property value
   */
  public IDAVProperty getProperty (String pName)
  {
    // Returns null when no property is stored under that exact key.
    return (IDAVProperty) mProperties.get(pName);
  }

  /**
   * Gets the propertyValue attribute of the DAVResource object
   *
   * @param pName The property name
   * @return The propertyValue value
   */
  public String getPropertyValue (String pName)
  {
    String lRet = null;
    IDAVProperty lProp = null;
    // Returns null both when the property is missing and when its value is null.
    lProp = (IDAVProperty) mProperties.get(pName);
    if (lProp != null)
    {
      lRet = lProp.getValue();
    }
    return lRet;
  }

  /**
   * Gets the getLastModified attribute of the DAVResource object
   *
   * @return The getLastModified value
   */
  public Date getGetLastModified ()
  {
    Date lRet = null;
    String lProp = null;
    // A missing or unparsable value gives null. The HTTP date format comes from DAVDefinitions.
    lProp = this.getPropertyValue("getlastmodified");
    if (lProp != null)
    {
      try
      {
        lRet = FORMAT_HTTP_DATE.parse(lProp);
      }
      catch (Exception e)
      {
        ;
      }
    }
    return lRet;
  }

  /**
   * Sets the getLastModified attribute of the DAVResource object
   *
   * @param pDate The new getLastModified value
   */
  public void setGetLastModified (Date pDate)
  {
    // Stored as text in the same format that getGetLastModified parses.
    this.setProperty("getlastmodified",
      FORMAT_HTTP_DATE.format(pDate));
  }

  /**
   * Sets the getLastModified attribute of the DAVResource object
   *
   * @param pDate The new getLastModified value
   */
  public void setGetLastModified (String pDate)
  {
    this.setProperty("getlastmodified", pDate);
  }

  public IDAVPropertyMap getDefaultProperties()
  {
    // A new map on each call, so callers may change it. All values are null, so initProperties
    // takes each value from getDefaultPropertyValue. The defaults leave out source and
    // supportedlock.
    IDAVPropertyMap lMap=new DAVPropertyMap();
    String lVal = null;
    lMap.put(new DAVProperty("creationdate", null));
    lMap.put(new DAVProperty("displayname", null));
    lMap.put(new DAVProperty("getcontentlength", null));
    lMap.put(new DAVProperty("getcontentlanguage", null));
    lMap.put(new DAVProperty("getcontenttype", null));
    lMap.put(new DAVProperty("getetag", null));
    lMap.put(new DAVProperty("getlastmodified", null));
    lMap.put(new DAVProperty("getlockdiscovery", null));
    lMap.put(new DAVProperty("resourcetype", null));
    return lMap;
  }

  public String getDefaultPropertyValue(String pPropName)
  {
    // creationdate and getlastmodified default to the time of this call. The other known names
    // default to an empty string, and unknown names return null. A null name throws
    // NullPointerException.
    if(pPropName.equals("creationdate"))
      return FORMAT_CREATION_DATE_ISO.format(new Date());
    if(pPropName.equals("displayname"))
      return "";
    if(pPropName.equals("getcontentlength"))
      return "";
    if(pPropName.equals("getcontentlanguage"))
      return "";
    if(pPropName.equals("getcontenttype"))
      return "";
    if(pPropName.equals("getetag"))
      return "";
    if(pPropName.equals("getlastmodified"))
      return FORMAT_HTTP_DATE.format(new Date());
    if(pPropName.equals("getlockdiscovery"))
      return "";
    if(pPropName.equals("resourcetype"))
      return "";
    return null;
  }

  /**
   * Sets the supportedProperties attribute of the DAVResource object
   *
   * @param pReqPropList The new supportedProperties value
   */
  public void setSupportedProperties (List pReqPropList)
  {}

  /**
   * Adds every property of the given map that is not yet set, using the
   * default value where the map holds none
   */
  public void initProperties (IDAVPropertyMap pMap)
  {
    Iterator lIter = null;
    IDAVProperty lProp = null;
    // initialize properties
    lIter = pMap.values().iterator();
    while (lIter.hasNext())
    {
      lProp = (IDAVProperty) lIter.next();
      // Properties that are already set keep their values; only missing names are added.
      if(mProperties.get(lProp.getName())==null)
      {
        // A null value means the default is used. For a name without a default this stores a
        // property whose value is null.
        if(lProp.getValue()==null)
          setProperty(lProp.getName(), getDefaultPropertyValue(lProp.getName()));
        else
          setProperty(lProp);
      }
    }
  }

}
