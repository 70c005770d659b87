package com.renrevik.geneva.authorize;

import static org.junit.Assert.fail;

import org.junit.Test;

public class PasswordManagerTest
{
	@Test
	public void aPasswordChangeThatStoresNothingFails() throws Exception
	{
		// The seeded administrator has no SECUSERS row under its certificate.
		GenevaUser lUser = new GenevaUser();
		lUser.setID(1);
		try {
			new PasswordManager().changePassword(lUser, "changed");
			fail("the password change was reported done");
		} catch (Exception e) {
		}
	}
}
