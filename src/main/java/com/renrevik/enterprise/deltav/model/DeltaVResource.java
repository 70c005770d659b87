package com.renrevik.enterprise.deltav.model;

import java.util.List;

/**
 * Every getter here returns null, and every setter and add method ignores its argument. Only the
 * inherited DAVResource properties hold state.
 */
public class DeltaVResource extends DAVResource
  implements IDeltaVResource
{

  /**
   * Returns null, not an empty list, so callers must check for null.
   */
  public List getSuccessorSet()
  {
    return null;
  }


  public List getPredeccessorSet()
  {
    return null;
  }


  /**
   * Gets the comment attribute of the DeltaVResource object
   *
   * @return The comment value
   */
  public String getComment()
  {
    return null;
  }


  /**
   * Gets the creatorDisplayName attribute of the DeltaVResource object
   *
   * @return The creatorDisplayName value
   */
  public String getCreatorDisplayName()
  {
    return null;
  }


  /**
   * Gets the supportedMethodSet attribute of the DeltaVResource object
   *
   * @return The supportedMethodSet value
   */
  public List getSupportedMethodSet()
  {
    return null;
  }


  /**
   * Gets the supportedLivePropertySet attribute of the DeltaVResource object
   *
   * @return The supportedLivePropertySet value
   */
  public List getSupportedLivePropertySet()
  {
    return null;
  }


  /**
   * Gets the supportedReportSet attribute of the DeltaVResource object
   *
   * @return The supportedReportSet value
   */
  public List getSupportedReportSet()
  {
    return null;
  }


  /**
   * Sets the comment attribute of the DeltaVResource object
   *
   * @param comment The new comment value
   */
  public void setComment(String comment)
  {}


  /**
   * Sets the creatorDisplayName attribute of the DeltaVResource object
   *
   * @param name The new creatorDisplayName value
   */
  public void setCreatorDisplayName(String name)
  {}


  /**
   * Sets the supportedMethodSet attribute of the DeltaVResource object
   *
   * @param methods The new supportedMethodSet value
   */
  public void setSupportedMethodSet(List methods)
  {}


  /**
   * Sets the supportedLivePropertySet attribute of the DeltaVResource object
   *
   * @param props The new supportedLivePropertySet value
   */
  public void setSupportedLivePropertySet(List props)
  {}


  /**
   * Sets the supportedReportSet attribute of the DeltaVResource object
   *
   * @param reports The new supportedReportSet value
   */
  public void setSupportedReportSet(List reports)
  {}


  /**
   * Adds a feature to the SupportedMethod attribute of the DeltaVResource
   * object
   *
   * @param method The feature to be added to the SupportedMethod attribute
   */
  public void addSupportedMethod(String method)
  {}


  /**
   * Adds a feature to the SupportedLiveProperty attribute of the DeltaVResource
   * object
   *
   * @param prop The feature to be added to the SupportedLiveProperty attribute
   */
  public void addSupportedLiveProperty(String prop)
  {}


  /**
   * Adds a feature to the SupportedReport attribute of the DeltaVResource
   * object
   *
   * @param report The feature to be added to the SupportedReport attribute
   */
  public void addSupportedReport(String report)
  {}

  /**
   * Gets the statusString attribute of the DeltaVResource object
   *
   * @return The statusString value
   */
  public String getStatusString()
  {
    // Always null; setStatus below stores nothing.
    return null;
  }

  /**
   * Sets the status attribute of the DeltaVResource object
   *
   * @param status The new status value
   */
  public void setStatus(int status)
  {}

}
