package com.renrevik.enterprise.deltav.model;

import com.renrevik.enterprise.deltav.store.IStore;

import java.util.Map;

/**
 * Result of a store call: status, type, headers, the model object and the store that produced it.
 */
public interface IStoreResponse
{

  /**
   * Headers added here are read back through getHeaders.
   */
  void addHeader(String pName, String pValue);

  /**
   * Gets the headers attribute of the StoreResponse object
   *
   * @return The headers value
   */
  Map getHeaders();

  /**
   * Sets the model attribute of the StoreResponse object
   *
   * @param pModel The new model value
   */
  void setModel(Object pModel);

  /**
   * Gets the model attribute of the StoreResponse object
   *
   * @return The model value
   */
  Object getModel();

  /**
   * Gets the store attribute of the StoreResponse object
   *
   * @return The store value
   */
  IStore getStore();

  /**
   * Sets the store attribute of the StoreResponse object
   *
   * @param pStore The new store value
   */
  void setStore(IStore pStore);

  /**
   * Gets the type attribute of the StoreResponse object
   *
   * @return The type value
   */
  String getType();

  /**
   * Sets the type attribute of the StoreResponse object
   *
   * @param pType The new type value
   */
  void setType(String pType);

  /**
   * Gets the status attribute of the StoreResponse object
   *
   * @return The status value
   */
  int getStatus();

  /**
   * Sets the status attribute of the StoreResponse object
   *
   * @param pStatus The new status value
   */
  void setStatus(int pStatus);

}
