/*
 * Stores every ISecUser property in its own field, with getters and setters that neither check nor
 * convert values. The entity key is the numeric id as text. IEntity's active status reads and
 * writes the enterprise status, so in this class the two are one value. A copy constructor builds
 * a new user from any ISecUser, and getDisplayNameForStatus turns status codes into labels.
 */
package com.renrevik.enterprise.secureuser;

import com.renrevik.enterprise.department.Department;

import java.util.Date;

/**
 * Bean holding an enterprise user; this is what the SOAP facades send. As an entity its type is
 * "user" and its key is its id.
 */
public class SecUser implements ISecUser {

  private long id;
  private String userName;
  private String password;
  /**
   * Name parts, email and phone start as empty strings, while userName, password, fullName and
   * displayName start as null, so code reading those four must handle null.
   */
  private String prefix = "";
  private String firstname = "";
  private String middlename = "";
  private String lastname = "";
  private String suffix = "";
  private String fullName;
  private String displayName;
  private String emailAddress = "";
  private String phoneNumber = "";
  private int activeStatus = STATUS_ACTIVE;
  private boolean mustChangePassword;
  private boolean passwordNeverExpires;
  /**
   * Starts as an empty array, but setDepartments stores whatever it is given, null included.
   */
  private Department[] departments = new Department[0];
  private Date updatedDate;
  private boolean overWriteFlag;
  /**
   * The copy constructor never sets this, so a copy always starts with "user" whatever type the
   * source holds.
   */
  private String entityType = "user";

  public SecUser() {
  }

  /**
   * Copies every field of the given user except the password.
   */
  public SecUser(ISecUser pSecUser) {
    // The password is not copied, so it stays null in the new user until setPassword is called.
    setID(pSecUser.getID());
    setUserName(pSecUser.getUserName());
    setPrefix(pSecUser.getPrefix());
    setFirstname(pSecUser.getFirstname());
    setMiddlename(pSecUser.getMiddlename());
    setLastname(pSecUser.getLastname());
    setSuffix(pSecUser.getSuffix());
    setFullName(pSecUser.getFullName());
    setDisplayName(pSecUser.getDisplayName());
    setEmailAddress(pSecUser.getEmailAddress());
    setPhoneNumber(pSecUser.getPhoneNumber());
    setActiveStatusInEnterprise(pSecUser.getActiveStatusInEnterprise());
    setMustChangePassword(pSecUser.isMustChangePassword());
    setPasswordNeverExpires(pSecUser.isPasswordNeverExpires());
    Department[] lDepartments = pSecUser.getDepartments();
    // Cloning the array lets entries of the copy's array be replaced without touching the source's
    // array, but both arrays hold the same Department objects.
    setDepartments(lDepartments == null ? null : lDepartments.clone());
    // The same Date object is stored, not a clone, so changing it through one user changes it for
    // the other.
    setUpdatedDate(pSecUser.getUpdatedDate());
    setOverWriteFlag(pSecUser.getOverWriteFlag());
  }

  public long getID() { return id; }
  public void setID(long pID) { id = pID; }
  public String getUserName() { return userName; }
  public void setUserName(String pUserName) { userName = pUserName; }
  public String getPassword() { return password; }
  public void setPassword(String pPassword) { password = pPassword; }
  public String getPrefix() { return prefix; }
  public void setPrefix(String pPrefix) { prefix = pPrefix; }
  public String getFirstname() { return firstname; }
  public void setFirstname(String pFirstname) { firstname = pFirstname; }
  public String getMiddlename() { return middlename; }
  public void setMiddlename(String pMiddlename) { middlename = pMiddlename; }
  public String getLastname() { return lastname; }
  public void setLastname(String pLastname) { lastname = pLastname; }
  public String getSuffix() { return suffix; }
  public void setSuffix(String pSuffix) { suffix = pSuffix; }
  public String getFullName() { return fullName; }
  public void setFullName(String pFullName) { fullName = pFullName; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String pDisplayName) { displayName = pDisplayName; }
  public String getEmailAddress() { return emailAddress; }
  public void setEmailAddress(String pEmailAddress) { emailAddress = pEmailAddress; }
  public String getPhoneNumber() { return phoneNumber; }
  public void setPhoneNumber(String pPhoneNumber) { phoneNumber = pPhoneNumber; }
  public boolean isMustChangePassword() { return mustChangePassword; }
  public void setMustChangePassword(boolean pMustChangePassword) { mustChangePassword = pMustChangePassword; }
  public boolean isPasswordNeverExpires() { return passwordNeverExpires; }
  public void setPasswordNeverExpires(boolean pPasswordNeverExpires) { passwordNeverExpires = pPasswordNeverExpires; }
  public Department[] getDepartments() { return departments; }
  public void setDepartments(Department[] pDepartments) { departments = pDepartments; }
  public Date getUpdatedDate() { return updatedDate; }
  public void setUpdatedDate(Date pDate) { updatedDate = pDate; }
  public boolean getOverWriteFlag() { return overWriteFlag; }
  public void setOverWriteFlag(boolean pFlag) { overWriteFlag = pFlag; }
  public String getEntityType() { return entityType; }
  public void setEntityType(String pEntityType) { entityType = pEntityType; }
  /**
   * For id 42 the key is "42". setKey reverses this with Long.parseLong, which throws
   * NumberFormatException for text that is not a long, such as a username.
   */
  public String getKey() { return String.valueOf(getID()); }
  public void setKey(String pKey) { setID(Long.parseLong(pKey)); }

  /**
   * Here the same as the status in the enterprise; subclasses combine it with their own.
   */
  public int getActiveStatus() { return getActiveStatusInEnterprise(); }

  /**
   * Sets the status in the enterprise.
   */
  public void setActiveStatus(int pStatus) { setActiveStatusInEnterprise(pStatus); }

  public int getActiveStatusInEnterprise() { return activeStatus; }
  public void setActiveStatusInEnterprise(int pStatus) { activeStatus = pStatus; }

  /**
   * Shortcuts that set the enterprise status to 0 or 30, which getActiveStatus then also returns.
   */
  public void setStatusActiveInEnterprise() { setActiveStatusInEnterprise(STATUS_ACTIVE); }
  public void setStatusInactiveInEnterprise() { setActiveStatusInEnterprise(STATUS_INACTIVE); }

  /**
   * Returns the name shown for a status code, or the code itself when it is none of the four.
   */
  public String getDisplayNameForStatus(int pStatus) {
    // For example, 20 gives "Locked", while 15 matches no case and gives "15".
    switch (pStatus) {
      case STATUS_ACTIVE: return "Active";
      case STATUS_UNAPPROVED: return "Unapproved";
      case STATUS_PASSWORD_LOCKED_OUT: return "Locked";
      case STATUS_INACTIVE: return "Inactive";
      default: return String.valueOf(pStatus);
    }
  }
}
