/*
 * Checks SecUser status handling and its copy constructor. Status codes map to enterprise status
 * values and to display names, and a code with no name shows as its number. A copy keeps the ID,
 * user name and status but not the password.
 */
package com.renrevik.enterprise.secureuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SecUserTest
{
	@Test
	public void statusIsTheEnterpriseStatusAndHasANameForEachCode()
	{
		SecUser lUser = new SecUser();
		lUser.setActiveStatus(ISecUser.STATUS_PASSWORD_LOCKED_OUT);
		// A password lock-out reads as 20 at enterprise level and displays as "Locked".
		assertEquals(20, lUser.getActiveStatusInEnterprise());
		assertEquals("Locked", lUser.getDisplayNameForStatus(lUser.getActiveStatus()));
		lUser.setStatusInactiveInEnterprise();
		assertEquals("Inactive", lUser.getDisplayNameForStatus(lUser.getActiveStatus()));
		lUser.setStatusActiveInEnterprise();
		assertEquals("Active", lUser.getDisplayNameForStatus(lUser.getActiveStatus()));
		assertEquals("Unapproved", lUser.getDisplayNameForStatus(10));
		// 99 has no name, so it displays as its own decimal digits.
		assertEquals("99", lUser.getDisplayNameForStatus(99));
	}

	@Test
	public void copyTakesEverythingButThePassword()
	{
		SecUser lUser = new SecUser();
		lUser.setID(7);
		lUser.setUserName("jdoe");
		lUser.setPassword("digest");
		lUser.setStatusInactiveInEnterprise();
		SecUser lCopy = new SecUser(lUser);
		// The key is the ID rendered as a string.
		assertEquals("7", lCopy.getKey());
		assertEquals("jdoe", lCopy.getUserName());
		assertEquals(30, lCopy.getActiveStatusInEnterprise());
		assertNull(lCopy.getPassword());
	}
}
