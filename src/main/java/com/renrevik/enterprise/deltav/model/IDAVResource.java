package com.renrevik.enterprise.deltav.model;

import java.util.Date;
import java.util.List;

/**
 * A resource with an href and named properties. In DAVResource the date properties are held as
 * formatted text: the Date setters format the value, and the Date getters parse it back, returning
 * null when the value is unset or cannot be parsed. The String date setters store their text
 * unchecked.
 */
public interface IDAVResource
{

  /**
   * Gets the HRef attribute of the DAVResource object
   *
   * @return The HRef value
   */
  String getHRef();

  /**
   * Gets the propertySet attribute of the DAVResource object
   *
   * @return The propertySet value
   */
  List getPropertySet();

  /**
   * Gets the namespace attribute of the DAVResource object
   *
   * @return The namespace value
   */
  String getNamespacePrefix();

  /**
   * Gets the namespaceURL attribute of the DAVResource object
   *
   * @return The namespaceURL value
   */
  String getNamespaceURL();

  /**
   * Gets the property attribute of the DAVResource object
   *
   * @param pName The property name
   * @return The property value
   */
  IDAVProperty getProperty(String pName);

  /**
   * Gets the propertyValue attribute of the DAVResource object
   *
   * @param pName The property name
   * @return The propertyValue value
   */
  String getPropertyValue(String pName);

  /**
   * Properties to create when missing. A null value stands for "use getDefaultPropertyValue".
   */
  IDAVPropertyMap getDefaultProperties();

  /**
   * In DAVResource this gives default text for a known property name, null for an unknown one, and
   * the current time for the two date properties.
   */
  String getDefaultPropertyValue(String pPropName);

  /**
   * Sets the supportedProperties attribute of the DAVResource object
   *
   * @param pReqPropList The new supportedProperties value
   */
  void setSupportedProperties(List pReqPropList);

  /**
   * Adds only the properties not yet set; existing values are kept.
   */
  void initProperties(IDAVPropertyMap pMap);

  /**
   * Sets the HRef attribute of the DAVResource object
   *
   * @param pHref The new HRef value
   */
  void setHRef(String pHref);

  /**
   * Sets the propertySet attribute of the DAVResource object
   *
   * @param pProps The new propertySet value
   */
  void setPropertySet(List pProps);

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param pProp The new property value
   */
  void setProperty(IDAVProperty pProp);

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param pName The new property value
   * @param pValue The new property value
   */
  void setProperty(String pName, String pValue);

  /**
   * Sets the property attribute of the DAVResource object
   *
   * @param pName The new property value
   * @param pRes The new property value
   */
  void setProperty(String pName, IDAVResource pRes);

  /**
   * Sets the namespace attribute of the DAVResource object
   *
   * @param pPrefix The new namespace value
   * @param pUrl The new namespace value
   */
  void setNamespace(String pPrefix, String pUrl);

  /**
   * Sets the resourceType attribute of the DAVResource object
   *
   * @param pResourceType The new resourceType value
   */
  void setResourceType(String pResourceType);

  /**
   * Sets the creationDate attribute of the DAVResource object
   *
   * @param pDate The new creationDate value
   */
  void setCreationDate(Date pDate);

  /**
   * Sets the creationDate attribute of the DAVResource object
   *
   * @param pDate The new creationDate value
   */
  void setCreationDate(String pDate);

  /**
   * Sets the displayName attribute of the DAVResource object
   *
   * @param pName The new displayName value
   */
  void setDisplayName(String pName);

  /**
   * Sets the getContentLanguage attribute of the DAVResource object
   *
   * @param pLanguage The new getContentLanguage value
   */
  void setGetContentLanguage(String pLanguage);

  /**
   * Sets the getContentType attribute of the DAVResource object
   *
   * @param pContentType The new getContentType value
   */
  void setGetContentType(String pContentType);

  /**
   * Sets the getContentLength attribute of the DAVResource object
   *
   * @param pContentLength The new getContentLength value
   */
  void setGetContentLength(String pContentLength);

  /**
   * Sets the getEtag attribute of the DAVResource object
   *
   * @param pEtag The new getEtag value
   */
  void setGetEtag(String pEtag);

  /**
   * Sets the getLockDiscovery attribute of the DAVResource object
   *
   * @param pLockDisc The new getLockDiscovery value
   */
  void setGetLockDiscovery(String pLockDisc);

  /**
   * Sets the getLastModified attribute of the DAVResource object
   *
   * @param pDate The new getLastModified value
   */
  void setGetLastModified(Date pDate);

  /**
   * Sets the getLastModified attribute of the DAVResource object
   *
   * @param pDate The new getLastModified value
   */
  void setGetLastModified(String pDate);

  /**
   * Sets the source attribute of the DAVResource object
   *
   * @param pSource The new source value
   */
  void setSource(String pSource);

  /**
   * Sets the supportedLock attribute of the DAVResource object
   *
   * @param pSupportedLock The new supportedLock value
   */
  void setSupportedLock(String pSupportedLock);

  /**
   * Gets the resourceType attribute of the DAVResource object
   *
   * @return The resourceType value
   */
  String getResourceType();

  /**
   * Gets the creationDate attribute of the DAVResource object
   *
   * @return The creationDate value
   */
  Date getCreationDate();

  /**
   * Gets the displayName attribute of the DAVResource object
   *
   * @return The displayName value
   */
  String getDisplayName();

  /**
   * Gets the getContentLanguage attribute of the DAVResource object
   *
   * @return The getContentLanguage value
   */
  String getGetContentLanguage();

  /**
   * Gets the getContentType attribute of the DAVResource object
   *
   * @return The getContentType value
   */
  String getGetContentType();

  /**
   * Gets the getContentLength attribute of the DAVResource object
   *
   * @return The getContentLength value
   */
  String getGetContentLength();

  /**
   * Gets the getEtag attribute of the DAVResource object
   *
   * @return The getEtag value
   */
  String getGetEtag();

  /**
   * Gets the getLockDiscovery attribute of the DAVResource object
   *
   * @return The getLockDiscovery value
   */
  String getGetLockDiscovery();

  /**
   * Gets the getLastModified attribute of the DAVResource object
   *
   * @return The getLastModified value
   */
  Date getGetLastModified();

  /**
   * Gets the source attribute of the DAVResource object
   *
   * @return The source value
   */
  String getSource();

  /**
   * Gets the supportedLock attribute of the DAVResource object
   *
   * @return The supportedLock value
   */
  String getSupportedLock();

}
