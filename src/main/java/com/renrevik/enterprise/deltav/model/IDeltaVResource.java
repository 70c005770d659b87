package com.renrevik.enterprise.deltav.model;

import java.util.List;

/**
 * Adds version and capability attributes to a resource. In DeltaVResource every getter here
 * returns null and the setters and add methods store nothing, so callers must expect null lists
 * and strings.
 */
public interface IDeltaVResource extends IDAVResource
{

  /**
   * Gets the successorSet attribute of the DeltaVResource object
   *
   * @return The successorSet value
   */
  List getSuccessorSet();

  /**
   * Gets the predeccessorSet attribute of the DeltaVResource object
   *
   * @return The predeccessorSet value
   */
  List getPredeccessorSet();

  /**
   * Gets the comment attribute of the DeltaVResource object
   *
   * @return The comment value
   */
  String getComment();

  /**
   * Gets the creatorDisplayName attribute of the DeltaVResource object
   *
   * @return The creatorDisplayName value
   */
  String getCreatorDisplayName();

  /**
   * Gets the supportedMethodSet attribute of the DeltaVResource object
   *
   * @return The supportedMethodSet value
   */
  List getSupportedMethodSet();

  /**
   * Gets the supportedLivePropertySet attribute of the DeltaVResource object
   *
   * @return The supportedLivePropertySet value
   */
  List getSupportedLivePropertySet();

  /**
   * Gets the supportedReportSet attribute of the DeltaVResource object
   *
   * @return The supportedReportSet value
   */
  List getSupportedReportSet();

  /**
   * Sets the comment attribute of the DeltaVResource object
   *
   * @param comment The new comment value
   */
  void setComment(String comment);

  /**
   * Sets the creatorDisplayName attribute of the DeltaVResource object
   *
   * @param name The new creatorDisplayName value
   */
  void setCreatorDisplayName(String name);

  /**
   * Sets the supportedMethodSet attribute of the DeltaVResource object
   *
   * @param methods The new supportedMethodSet value
   */
  void setSupportedMethodSet(List methods);

  /**
   * Sets the supportedLivePropertySet attribute of the DeltaVResource object
   *
   * @param props The new supportedLivePropertySet value
   */
  void setSupportedLivePropertySet(List props);

  /**
   * Sets the supportedReportSet attribute of the DeltaVResource object
   *
   * @param reports The new supportedReportSet value
   */
  void setSupportedReportSet(List reports);

  /**
   * Adds a feature to the SupportedMethod attribute of the DeltaVResource
   * object
   *
   * @param method The feature to be added to the SupportedMethod attribute
   */
  void addSupportedMethod(String method);

  /**
   * Adds a feature to the SupportedLiveProperty attribute of the DeltaVResource
   * object
   *
   * @param prop The feature to be added to the SupportedLiveProperty attribute
   */
  void addSupportedLiveProperty(String prop);

  /**
   * Adds a feature to the SupportedReport attribute of the DeltaVResource
   * object
   *
   * @param report The feature to be added to the SupportedReport attribute
   */
  void addSupportedReport(String report);

}
