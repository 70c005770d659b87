/*
 * Contract for an enterprise user entity. On top of the IEntity fields it carries a login name,
 * the stored password digest, name parts, contact data, two password flags, the departments the
 * user belongs to and a status within the enterprise drawn from four constants. SecUser implements
 * all of these as plain properties.
 */
package com.renrevik.enterprise.secureuser;

import com.renrevik.enterprise.department.Department;
import com.renrevik.geneva.entity.IEntity;

/**
 * A user of the enterprise (table <code>entsecusers</code>), an entity of type "user".
 * The active status in the enterprise is one of {@link #STATUS_ACTIVE},
 * {@link #STATUS_UNAPPROVED}, {@link #STATUS_PASSWORD_LOCKED_OUT} and {@link #STATUS_INACTIVE}.
 */
public interface ISecUser extends IEntity {

  /**
   * The codes are 0, 10, 20 and 30. SecUser.getDisplayNameForStatus shows them as Active,
   * Unapproved, Locked and Inactive, and shows any other number as its digits.
   */
  public static final int STATUS_ACTIVE = 0;
  public static final int STATUS_UNAPPROVED = 10;
  public static final int STATUS_PASSWORD_LOCKED_OUT = 20;
  public static final int STATUS_INACTIVE = 30;

  public String getUserName();
  public void setUserName(String pUserName);

  /**
   * The password digest as stored.
   */
  public String getPassword();
  public void setPassword(String pPassword);

  public String getPrefix();
  public void setPrefix(String pPrefix);
  public String getFirstname();
  public void setFirstname(String pFirstname);
  public String getMiddlename();
  public void setMiddlename(String pMiddlename);
  public String getLastname();
  public void setLastname(String pLastname);
  public String getSuffix();
  public void setSuffix(String pSuffix);
  public String getFullName();
  public void setFullName(String pFullName);
  /**
   * Only the setter is declared here because the getter already comes from IEntity.getDisplayName.
   */
  public void setDisplayName(String pDisplayName);

  public String getEmailAddress();
  public void setEmailAddress(String pEmailAddress);
  public String getPhoneNumber();
  public void setPhoneNumber(String pPhoneNumber);

  /**
   * Kept apart from IEntity's active status; SecUser's getActiveStatus returns this value
   * unchanged.
   */
  public int getActiveStatusInEnterprise();
  public void setActiveStatusInEnterprise(int pStatus);

  public boolean isMustChangePassword();
  public void setMustChangePassword(boolean pMustChangePassword);
  public boolean isPasswordNeverExpires();
  public void setPasswordNeverExpires(boolean pPasswordNeverExpires);

  /**
   * The array may be null, since SecUser stores whatever is set.
   */
  public Department[] getDepartments();
  public void setDepartments(Department[] pDepartments);
}
