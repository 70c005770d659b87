package com.renrevik.enterprise.deltav.model;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the servlet request, depth and requested property names of one store call. An
 * IAllPropertyNames entry among the names makes hasAllProps return true.
 */
public interface IStoreRequest
{
  /**
   * Gets the properties attribute of the StoreRequest object
   *
   * @return The properties value
   */
  IPropertyNameMap getRequestedPropertyNames();

  /**
   * Sets the properties attribute of the StoreRequest object
   *
   * @param pNames The new properties value
   */
  void setRequestedPropertyNames(IPropertyNameMap pNames);

  /**
   * Gets the depth attribute of the StoreRequest object
   *
   * @return The depth value
   */
  int getDepth();

  /**
   * Sets the depth attribute of the StoreRequest object
   *
   * @param pDepth The new depth value
   */
  void setDepth(int pDepth);

  /**
   * Gets the servletRequest attribute of the StoreRequest object
   *
   * @return The servletRequest value
   */
  HttpServletRequest getServletRequest();

  /**
   * Sets the servletRequest attribute of the StoreRequest object
   *
   * @param pRequest The new servletRequest value
   */
  void setServletRequest(HttpServletRequest pRequest);

}
