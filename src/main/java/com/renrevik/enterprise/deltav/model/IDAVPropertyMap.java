package com.renrevik.enterprise.deltav.model;

import java.util.Map;

/**
 * Property map where put(IDAVProperty) keys each entry by the property's name.
 */
public interface IDAVPropertyMap extends Map
{
  /**
   * Adds a feature to the Property attribute of the DAVPropertyMap object
   *
   * @param pProp The feature to be added to the Property attribute
   */
  void put(IDAVProperty pProp);
}
