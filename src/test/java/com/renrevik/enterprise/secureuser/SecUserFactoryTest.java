/*
 * Tests SecUserFactory against the "test" database: loading by name and password, unique user
 * names, password composition rules and password history. Users come from
 * LoginContextTest.newUser, and any settings changed through TestSettings are put back after each
 * test. The change helper runs one password change on its own connection and returns the factory's
 * message, which is empty when the change is accepted.
 */
package com.renrevik.enterprise.secureuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.LoginContextTest;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.enterprise.settings.TestSettings;

public class SecUserFactoryTest
{
	private final TestSettings mSettings = new TestSettings();

	@After
	public void restore()
	{
		mSettings.restore();
	}

	/**
	 * pNew is passed as both the new password and its confirmation, so a mismatch between the two
	 * never causes a rejection here.
	 */
	private static String change(long pId, String pOld, String pNew) throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			return SecUserFactory.getInstance().changePassword(lConn, new AuthToken(), pId, pOld, pNew, pNew);
		}
		finally
		{
			lConn.cleanup();
		}
	}

	@Test
	public void savedUsersLoadByNameAndPasswordAndNamesStayUnique() throws Exception
	{
		SecUser lUser = LoginContextTest.newUser("saved", "pw", 0);
		DBconnection lConn = new DBconnection("test");
		try
		{
			assertEquals(lUser.getID(), SecUserFactory.getInstance().loadUserByUsernamePassword(lConn, lUser.getUserName(), "pw", false).getID());
			// The copy constructor leaves the password out, so the copy gets one here along with
			// ID 0. Saving a second user with the same user name must throw SecUserException with
			// code 1; reaching fail() means it did not.
			SecUser lCopy = new SecUser(lUser);
			lCopy.setID(0);
			lCopy.setPassword("x");
			SecUserFactory.getInstance().save(lConn, lCopy);
			fail();
		}
		catch (SecUserException sue)
		{
			assertEquals(1, sue.getExceptionCode());
		}
		finally
		{
			lConn.cleanup();
		}
	}

	@Test
	public void newPasswordsFollowTheCompositionRules() throws Exception
	{
		mSettings.set("enterprise.security.password.composition.minimumlength", "6")
			.set("enterprise.security.password.composition.require.numeric", "true");
		long lId = LoginContextTest.newUser("composed", "first1", 0).getID();
		// Each rejected change leaves "first1" as the current password, which is why the last call
		// still succeeds with it. "abc" is under the six-character minimum, "abcdefg" has no
		// digit, and "wrong" does not match the current password.
		assertTrue(change(lId, "first1", "abc").contains("at least 6 characters"));
		assertTrue(change(lId, "first1", "abcdefg").contains("at least one number"));
		assertTrue(change(lId, "wrong", "second2").contains("Incorrect current password"));
		assertEquals("", change(lId, "first1", "second2"));
	}

	@Test
	public void theHistoryRefusesOldPasswordsUnlessTheyWereReplacedWithinTheMinimumAge() throws Exception
	{
		mSettings.set("enterprise.security.password.history.count", "5");
		long lId = LoginContextTest.newUser("history", "pw0", 0).getID();
		assertEquals("", change(lId, "pw0", "pw1"));
		assertEquals("", change(lId, "pw1", "pw2"));
		// With a history count of 5, pw1 is among the previous passwords and is refused.
		assertTrue(change(lId, "pw2", "pw1").contains("password history"));
		// With a 24-hour minimum age set, pw1 is accepted again, because the test expects
		// passwords replaced within that many hours not to count against the history.
		mSettings.set("enterprise.security.password.history.minagehours", "24");
		assertEquals("", change(lId, "pw2", "pw3"));
		assertEquals("", change(lId, "pw3", "pw1"));
		DBconnection lConn = new DBconnection("test");
		// The stored password must equal the EncryptedPassword digest of pw1, which confirms that
		// the last accepted change was written.
		assertEquals(new EncryptedPassword().digest("pw1"), SecUserFactory.getInstance().load(lConn, lId).getPassword());
		lConn.cleanup();
	}
}
