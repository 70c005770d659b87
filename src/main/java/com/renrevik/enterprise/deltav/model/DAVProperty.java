package com.renrevik.enterprise.deltav.model;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.helpers.HelperUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A named property with a value, a namespace prefix, a status string and optional href and
 * resource lists. Both lists stay null until the first add.
 */
public class DAVProperty
  implements IDAVProperty, DAVDefinitions
{
  private String mStatusString;
  private String mName = null;
  private String mValue = null;
  /**
   * Namespace prefix, "d" unless setName or setNamespace replaces it.
   */
  private String mNamespace = "d";
  private List mHRefs = null;
  private List mResources = null;
  private String mResponseDescription = null;

  /**
   * Constructor for the DAVProperty object
   */
  public DAVProperty ()
  {
    // Every property starts with status 200. setStatus keeps only the generated string, not the
    // numeric code.
    this.setStatus(200);
  }

  /**
   * Constructor for the DAVProperty object
   *
   * @param pName The property name
   */
  public DAVProperty (String pName)
  {
    this();
    // The name is stored as given. Unlike setName, the constructors split off no prefix, so "d:x"
    // keeps its colon.
    mName = pName;
  }

  /**
   * Constructor for the DAVProperty object
   *
   * @param pName The property name
   * @param pValue The property value
   */
  public DAVProperty (String pName, String pValue)
  {
    this();
    mName = pName;
    mValue = pValue;
  }

  /**
   * Adds a feature to the Resource attribute of the DAVProperty object
   *
   * @param r The feature to be added to the Resource attribute
   */
  public void addResource (IDAVResource r)
  {
    if (mResources == null)
    {
      mResources = new ArrayList();
    }
    mResources.add(r);
  }

  /**
   * Gets the HRefs attribute of the DAVProperty object
   *
   * @return The HRefs value
   */
  public List getHRefs ()
  {
    return this.mHRefs;
  }

  /**
   * Gets the name attribute of the DAVProperty object
   *
   * @return The name value
   */
  public String getName ()
  {
    return this.mName;
  }

  /**
   * Gets the resources attribute of the DAVProperty object
   *
   * @return The resources value
   */
  public List getResources ()
  {
    return this.mResources;
  }

  /**
   * Gets the statusString attribute of the DAVProperty object
   *
   * @return The statusString value
   */
  public String getStatusString ()
  {
    return this.mStatusString;
  }

  /**
   * Gets the value attribute of the DAVProperty object
   *
   * @return The value value
   */
  public String getValue ()
  {
    return this.mValue;
  }

  /**
   * Adds a feature to the HRef attribute of the DAVProperty object
   *
   * @param href The feature to be added to the HRef attribute
   */
  public void addHRef (String href)
  {
    if (mHRefs == null)
    {
      mHRefs = new ArrayList();
    }
    mHRefs.add(href);
  }

  /**
   * Sets the HRefs attribute of the DAVProperty object
   *
   * @param href The new HRefs value
   */
  public void setHRefs (List href)
  {
    // Always throws; hrefs can only be added one at a time through addHRef.
    throw new UnsupportedOperationException("setHRefs");
  }

  /**
   * Sets the name attribute of the DAVProperty object
   *
   * @param name The new name value
   */
  public void setName (String name)
  {
    mName = name;
    // Splits at the first colon, so "d:getetag" gives namespace "d" and name "getetag". Without a
    // colon the namespace is left unchanged. A null name throws NullPointerException.
    if (name.indexOf(':') != -1)
    {
      mNamespace = name.substring(0, name.indexOf(':'));
      mName = name.substring(name.indexOf(':') + 1);
    }
    else
    {
      mName = name;
    }
  }

  /**
   * Sets the resources attribute of the DAVProperty object
   *
   * @param resources The new resources value
   */
  public void setResources (List resources)
  {
    // Keeps the given list itself, so a later addResource adds to the caller's list.
    mResources = resources;
  }

  /**
   * Sets the status attribute of the DAVProperty object
   *
   * @param status The new status value
   */
  public void setStatus (int status)
  {
    this.mStatusString = HelperUtils.generateStatusString(status);
  }

  /**
   * Sets the value attribute of the DAVProperty object
   *
   * @param value The new value value
   */
  public void setValue (String value)
  {
    this.mValue = value;
  }

  /**
   * Gets the responseDescription attribute of the DAVProperty object
   *
   * @return The responseDescription value
   */
  public String getResponseDescription ()
  {
    return this.mResponseDescription;
  }

  /**
   * Sets the responseDescription attribute of the DAVProperty object
   *
   * @param comment The new responseDescription value
   */
  public void setResponseDescription (String comment)
  {
    this.mResponseDescription = comment;
  }

  /**
   * Gets the namespace attribute of the DAVProperty object
   *
   * @return The namespace value
   */
  public String getNamespace ()
  {
    return mNamespace;
  }

  /**
   * Gets the namespace attribute of the DAVProperty object
   *
   * @return The namespace value
   */
  public String getNamespacePrefix ()
  {
    // Reads the same field as getNamespace.
    return mNamespace;
  }

  /**
   * Sets the namespace attribute of the DAVProperty object
   *
   * @param namespace The new namespace value
   */
  public void setNamespace (String namespace)
  {
    mNamespace = namespace;
  }
}
