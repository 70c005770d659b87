package com.renrevik.cmee.secureuser;

import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;

import java.util.Date;

/**
 * This class is primarily for the web application to get user information into
 * a sub-hierarchy.
 */
public class CMEESecUser extends SecUser 
			implements Comparable, ISecUser 
{
	// the active status explicitely in CMEE 
	private int activeStatus;

	// the date the admin was notified about this user
	private Date adminNotifyDate;

	// default contructor
	public CMEESecUser() {}
	
	/**
	 * Constructor
	 * @param secUser
	 */
	public CMEESecUser(ISecUser secUser) 
	{
		super(secUser);
		this.setPassword(secUser.getPassword());
	}

	/**
	 * Returns the adminNotifyDate.
	 * @return the admin notify date
	 */
	public Date getAdminNotifyDate() 
	{
		return adminNotifyDate;
	}
	
	/**
	 * Get the active user status in CMEE (if any)
	 * @return
	 */
	protected int getActiveStatusInCMEE() 
	{
		return activeStatus;
	}

	/**
	 * Get the active user status
	 * @return
	 */
	public int getActiveStatus() 
	{
		// The effective status is the higher of the CMEE and enterprise codes, so the later code
		// in the 0, 10, 20, 30 sequence wins. CMEE 0 with enterprise 30 yields 30, which is
		// inactive.
		return getActiveStatusInCMEE() > getActiveStatusInEnterprise() ?
				getActiveStatusInCMEE() : getActiveStatusInEnterprise();
	}
	
	/**
	 * Returns a boolean specifying whether the users status is active.
	 * @return boolean
	 */
	public boolean isStatusActive()
	{
		// Each status test checks the combined value, not the CMEE field alone. A value outside 0,
		// 10, 20 and 30 matches none of these tests.
		return getActiveStatus() == STATUS_ACTIVE;
	}

	/**
	 * Returns a boolean specifying whether the users status is unapproved.
	 * @return boolean
	 */
	public boolean isStatusUnapproved()
	{
		return getActiveStatus() == STATUS_UNAPPROVED;
	}	

	/**
	 * Returns a boolean specifying whether the users status is password locked out.
	 * @return boolean
	 */
	public boolean isStatusPasswordLockedOut()
	{
		return getActiveStatus() == STATUS_PASSWORD_LOCKED_OUT;
	}	

	/**
	 * Returns a boolean specifying whether the users status is inactive.
	 * @return boolean
	 */
	public boolean isStatusInactive()
	{
		return getActiveStatus() == STATUS_INACTIVE;
	}	

	/**
	 * Sets the adminNotifyDate.
	 * @param adminNotifyDate The adminNotifyDate to set
	 */
	public void setAdminNotifyDate(Date adminNotifyDate) 
	{
		this.adminNotifyDate = adminNotifyDate;
	}

	/**
	 * Set explicitly the CMEE active status
	 * @param status - 0,10,20,30:  active, unapproved, password locked out, inactive
	 * @see ISecUser
	 */
	protected void setActiveStatusInCMEE(int status) 
	{
		// No range check is done here, so any int is stored and takes part in the maximum in
		// getActiveStatus.
		this.activeStatus = status;
	}

	/**
	 * Return object as a string.
	 * @return the display name of the user
	 * @see Object#toString()
	 */
	public String toString() 
	{
		return getDisplayName();
	}
	
	/**
	 * Determines if the specified object is "equal to" the current object
	 *
	 * @param obj SecUser
	 * @return boolean
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// make sure this and other is of same type and it holds the same id
		if (!(obj instanceof CMEESecUser))
			return false;
		
		// Ids decide equality when the other user has one. Only when both ids are 0 are user names
		// compared, case-sensitively. A zero id against a nonzero one is never equal.
		CMEESecUser other = (CMEESecUser) obj;

		// if other has an id, then make sure they have the same id
		if (other.getID() != 0L)
			return (other.getID() == getID());
		// otherwise, check the name, because these 'objectless' users have no id
		else if (other.getID() == 0L && getID() == 0L)
			return other.getUserName().equals(getUserName());
		// don't know what this is, so say it is not equal
		else 
			return false;
	}	

	// (non-Javadoc)
	// @see java.lang.Comparable#compareTo(java.lang.Object)
	public int compareTo(Object o) 
	{
		// this only works if both are in the secure user hierarchy
		return getDisplayName().toLowerCase().
			compareTo(((CMEESecUser)o).getDisplayName().toLowerCase());
	}
}
