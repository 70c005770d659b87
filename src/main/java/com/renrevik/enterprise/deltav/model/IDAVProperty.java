/*
 * Contract for one property of a resource: its name, namespace prefix, value, status string,
 * hrefs, resources and response description.
 */
package com.renrevik.enterprise.deltav.model;

import java.util.List;

public interface IDAVProperty
{
  String getName();
  String getValue();
  List getResources();
  String getStatusString();
  List getHRefs();
  String getNamespace();
  String getNamespacePrefix();
  String getResponseDescription();
  /**
   * DAVProperty splits a prefixed name such as d:getetag into namespace d and name getetag.
   */
  void setName( String pName );
  void setValue(String pValue);
  void setHRefs(List pHRefs);
  void addHRef(String pHRef);
  void setResponseDescription(String pComment);
  void setNamespace(String pNamespace);
  void setStatus(int pStatus);
  void setResources(List pResources);
  void addResource(IDAVResource pResource);
}
