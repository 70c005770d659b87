package com.renrevik.cmee.entity.project;

import com.renrevik.cmee.secureuser.CMEESecUser;

import java.util.Date;

/**
 * The <code>ProjectUser</code> class manages the information about users of the project.
 * It tracks additional information such as whether the user is a leader on this project,
 * and the date on which the user was added to the project.
 */
public class ProjectUser extends CMEESecUser
  implements Comparable {

  /**
   * Defaults to false, so a user is not a project leader until setProjectLeader(true) is called.
   */
  boolean projectLeader;
  /**
   * Stays null until setProjectUserAddedDate is called.
   */
  Date addedDate;
  /**
   * Defaults to false, so a newly built user counts as active.
   */
  boolean inactive;


  /**
   * Constructs the object.
   */
  public ProjectUser() {
  }


  /**
   * Constructs the object with a given <code>CMEESecUser</code> object.
   * All of the existing data in the specified <code>CMEESecUser</code> are copied
   * to the newly created <code>ProjectUser</code> object.
   *
   * @param cMEESecUser  the user on which is this object based
   */
  public ProjectUser( CMEESecUser cMEESecUser ) {
    // Only the CMEESecUser data is taken over; the leader, added date and inactive fields start at
    // their defaults.
    super(cMEESecUser);
  }


  /**
   * Determines whether a user acts as a leader of the project.
   *
   * @return  <code>true</code> if the user acts as a leader of the project,
   *          otherwise <code>false</code>
   */
  public boolean isProjectLeader() {
    return projectLeader;
  }


  /**
   * Returns the date when the user was added to the project.
   *
   * @return  when the user was added to the project
   */
  public Date getProjectUserAddedDate() {
    return addedDate;
  }


  /**
   * Determines whether the user status is inactive.
   *
   * @return <code>true</code> if the user is inactive, otherwise <code>false</code>
   */
  public boolean isProjectUserInactive() {
    return inactive;
  }


  /**
   * Determines whether the user status is active.
   *
   * @return <code>true</code> if the user is active, otherwise <code>false</code>
   */
  public boolean isProjectUserActive() {
    return !inactive;
  }


  /**
   * Sets this user to be a leader of the project.
   *
   * @param pBoo   the user role (leader = <code>true</code>)
   */
  public void setProjectLeader( boolean pBoo ) {
    projectLeader = pBoo;
  }


  /**
   * Sets the date when this user was added to the project.
   *
   * @param pDate   the add date
   */
  public void setProjectUserAddedDate( Date pDate ) {
    addedDate = pDate;
  }


  /**
   * Sets the user status to be inactive.
   */
  public void setProjectUserInactive() {
    inactive = true;
  }


  /**
   * Sets the user status to be active.
   */
  public void setProjectUserActive() {
    inactive = false;
  }


  /**
   * Compares this object with the specified object for order.
   *
   * @param o  the object to be compared to this object
   * @return   the value <code>0</code> if this object is equal to the specified
   *           object. The value is less than <code>0</code>, if this object is
   *           less than the specified object. The value is greater than <code>0</code>,
   *           if this object is greater than the specified object.
   */
  public int compareTo( Object o ) {
    // Orders case-insensitively by display name, so "bob" sorts before "Carol". A non-ProjectUser
    // argument throws ClassCastException, and a null display name on either side throws
    // NullPointerException.
    return getDisplayName().toLowerCase().compareTo(((ProjectUser)o).getDisplayName().toLowerCase());
  }


  /**
   * Prints the user by display name, the same value compareTo orders on.
   */
  public String toString() {
    return super.getDisplayName();
  }
}
