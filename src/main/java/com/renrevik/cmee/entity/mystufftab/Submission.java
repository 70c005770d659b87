/*
 * Carries one asset's id, name, version and registration status for display, plus a flag saying
 * whether the submission is incomplete. The values are set only through the constructors and read
 * back through the getters. The status name is taken from the held RegistrationStatus, and the
 * display name appends the version only when there is one.
 */
package com.renrevik.cmee.entity.mystufftab;

import com.renrevik.cmee.entity.asset.RegistrationStatus;

public class Submission
{

  long id = -1;
  String name = "";
  String version = "";
  RegistrationStatus mRegStatus = null;
  boolean incomplete = false;

  public Submission()
  {
  }

  public Submission(long pId, String pName, String pVersion, RegistrationStatus pRegStatus)
  {
    id = pId;
    name = pName;
    version = pVersion;
    mRegStatus = pRegStatus;
  }

  public Submission(long pId, String pName, String pVersion, RegistrationStatus pRegStatus,
      boolean pIncomplete)
  {
    id = pId;
    name = pName;
    version = pVersion;
    mRegStatus = pRegStatus;
    incomplete = pIncomplete;
  }

  public long getID()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getVersion()
  {
    return version;
  }

  public String getStatus()
  {
    // Needs a registration status passed to a constructor; with the no-argument form mRegStatus is
    // null and this call throws.
    return mRegStatus.getName();
  }

  public RegistrationStatus getRegistrationStatus()
  {
    return mRegStatus;
  }

  public boolean isIncomplete()
  {
    return (incomplete);
  }

  /**
   * return the name and version string for display
   */
  public String getDisplayName()
  {
    // An empty version adds nothing: name "Widget" with version "2.1" gives "Widget (2.1)", and
    // with version "" gives just "Widget".
    return name + (version.equals("") ? "" : " (" + version + ")");
  }

}
