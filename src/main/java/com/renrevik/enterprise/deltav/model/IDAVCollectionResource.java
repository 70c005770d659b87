package com.renrevik.enterprise.deltav.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A resource with members keyed by href. In DAVCollectionResource the member getters return null,
 * not empty results, until a member is added.
 */
public interface IDAVCollectionResource extends IDAVResource
{
  /**
   * Gets the resources attribute of the DAVCollectionResource object
   *
   * @return The resources value
   */
  Iterator getResources();

  /**
   * Gets the resource attribute of the DAVCollectionResource object
   *
   * @param pResourceName The href of the resource
   * @return The resource value
   */
  IDAVResource getResource(String pResourceName);

  /**
   * Adds a feature to the Resource attribute of the DAVCollectionResource
   * object
   *
   * @param pResource The feature to be added to the Resource attribute
   */
  void addResource(IDAVResource pResource);

  /**
   * Gets the resourceList attribute of the DAVCollectionResource object
   *
   * @return The resourceList value
   */
  List getResourceList();

  /**
   * Gets the resourceMap attribute of the DAVCollectionResource object
   *
   * @return The resourceMap value
   */
  Map getResourceMap();

  /**
   * Sets the resourceList attribute of the DAVCollectionResource object
   *
   * @param pList The new resourceList value
   */
  void setResourceList(List pList);

}
