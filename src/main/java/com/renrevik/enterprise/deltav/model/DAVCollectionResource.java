package com.renrevik.enterprise.deltav.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A resource whose members are kept in a map keyed by href. The map is created on the first add.
 */
public class DAVCollectionResource extends DAVResource
  implements IDAVCollectionResource
{
  @Override
  public IDAVPropertyMap getDefaultProperties() {
    // This uses the same key as the base entry, so it replaces that entry instead of adding a
    // second one. Its null value makes initProperties take the value from getDefaultPropertyValue.
    IDAVPropertyMap lMap=super.getDefaultProperties();
    String lVal = null;
    lMap.put(new DAVProperty("resourcetype", null));
    return lMap;
  }

  protected Map mInternalResources = null;

  /**
   * Constructor for the DAVCollectionResource object
   */
  public DAVCollectionResource ()
  {
  }

  /**
   * Constructor for the DAVCollectionResource object; the request URI is
   * used as the href, with a trailing slash added if missing
   *
   * @param pRequest The current servlet request
   */
  public DAVCollectionResource (HttpServletRequest pRequest)
  {
    this();
    String lPath=pRequest.getRequestURI();
    // Collection hrefs end in a slash, so /files/docs becomes /files/docs/. The String constructor
    // adds no slash.
    if(!lPath.endsWith("/"))
    	lPath+="/";
    setHRef(lPath);
  }

  /**
   * Constructor for the DAVCollectionResource object
   *
   * @param pHref The href of the collection
   */
  public DAVCollectionResource (String pHref)
  {
    mHref = pHref;
  }

  /**
   * Adds a feature to the Resource attribute of the DAVCollectionResource
   * object
   *
   * @param pResource The feature to be added to the Resource attribute
   */
  public void addResource (IDAVResource pResource)
  {
    Map lInternalResources = getInternalResourcesMap();
    // A member with the same href replaces the earlier one.
    lInternalResources.put(pResource.getHRef(), pResource);
  }

  /**
   * Gets the resources attribute of the DAVCollectionResource object
   *
   * @return The resources value
   */
  public Iterator getResources ()
  {
    Iterator lRet = null;
    // Returns null, not an empty iterator, until a member has been added.
    if (mInternalResources != null)
    {
      lRet = mInternalResources.values().iterator();
    }
    return lRet;
  }

  /**
   * Sets the resourceList attribute of the DAVCollectionResource object
   *
   * @param pList The new resourceList value
   */
  public void setResourceList (List pList)
  {
    Iterator lIter = pList.iterator();
    IDAVResource lRes = null;
    // Adds to the existing members without clearing them. When hrefs repeat, the last one in the
    // list wins.
    Map lInternalResources = getInternalResourcesMap();
    while (lIter.hasNext())
    {
      lRes = (IDAVResource) lIter.next();
      lInternalResources.put(lRes.getHRef(), lRes);
    }
  }

  /**
   * Gets the resourceList attribute of the DAVCollectionResource object
   *
   * @return The resourceList value
   */
  public List getResourceList ()
  {
    List lRet = null;
    if (mInternalResources != null)
    {
      // Returns a copy, so changing the list does not change the members. Returns null when no
      // member was ever added.
      lRet = new ArrayList(mInternalResources.values());
    }
    return lRet;
  }

  /**
   * Gets the resource attribute of the DAVCollectionResource object
   *
   * @param pResourceName The href of the resource
   * @return The resource value
   */
  public IDAVResource getResource (String pResourceName)
  {
    IDAVResource lRet = null;
    if (mInternalResources != null)
    {
      lRet = (DAVResource) mInternalResources.get(pResourceName);
    }
    return lRet;
  }

  /**
   * Gets the resourceMap attribute of the DAVCollectionResource object
   *
   * @return The resourceMap value
   */
  public Map getResourceMap ()
  {
    // Returns the live member map, or null before the first member is added.
    return mInternalResources;
  }

  @Override
	public String getDefaultPropertyValue(String pPropName) {
    // A null name throws NullPointerException. Names other than resourcetype fall through to the
    // base defaults.
    if(pPropName.equals("resourcetype"))
      return "<d:collection/>";
		return super.getDefaultPropertyValue(pPropName);
	}

  private Map getInternalResourcesMap ()
  {
    // Created lazily so that collections without members keep a null map.
    if (mInternalResources == null)
    {
      mInternalResources = new HashMap();
    }
    return mInternalResources;
  }
}
