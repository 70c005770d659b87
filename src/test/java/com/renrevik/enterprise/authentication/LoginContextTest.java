/*
 * Tests password logins through the client login context. It covers login and logout of the seeded
 * admin and the refusal codes for bad credentials, account states, failed-attempt limits,
 * concurrent logins and expired passwords. newUser, login and count each open their own "test"
 * connection and clean it up in a finally block. failure turns the expected
 * AuthenticationException into its code and fails the test when the login passes. Settings changed
 * through TestSettings are restored after every test.
 */
package com.renrevik.enterprise.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.TestSettings;

public class LoginContextTest
{
	private final TestSettings mSettings = new TestSettings();

	@After
	public void restore()
	{
		mSettings.restore();
	}

	/** Saves a new user with the given password and enterprise status. */
	public static SecUser newUser(String pName, String pPassword, int pStatus) throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			SecUser lUser = new SecUser();
			// The nanoTime suffix keeps names unique across runs; the password is stored as a
			// digest, while login passes the plain text.
			lUser.setUserName(pName + System.nanoTime());
			lUser.setPassword(new EncryptedPassword().digest(pPassword));
			lUser.setActiveStatusInEnterprise(pStatus);
			// The returned user carries the saved id used by later queries.
			return SecUserFactory.getInstance().save(lConn, lUser);
		}
		finally
		{
			lConn.cleanup();
		}
	}

	static AuthToken login(String pUser, String pPassword) throws Exception
	{
		Map lAttributes = new HashMap();
		lAttributes.put("username", pUser);
		lAttributes.put("password", pPassword);
		DBconnection lConn = new DBconnection("test");
		try
		{
			return LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).login(lConn, lAttributes);
		}
		finally
		{
			lConn.cleanup();
		}
	}

	static int failure(String pUser, String pPassword) throws Exception
	{
		try
		{
			login(pUser, pPassword);
		}
		catch (AuthenticationException ae)
		{
			return ae.getExceptionCode();
		}
		// fail throws, so the return after it only satisfies the compiler.
		fail("login of " + pUser + " passed");
		return 0;
	}

	public static int count(String pSql, long pId) throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			DBcursorEx lCursor = lConn.getNewCursor();
			// The id is appended as a formatted literal, so pSql must end just before the value,
			// as in "... where id=".
			lCursor.selectOne(pSql + lCursor.format(pId));
			return lCursor.getInt(1);
		}
		finally
		{
			lConn.cleanup();
		}
	}

	@Test
	public void seededAdminLogsInThroughTheDatabaseModuleAndOut() throws Exception
	{
		AuthToken lToken = login("admin", "admin");
		ILoginContext lContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
		assertEquals("com.renrevik.enterprise.authentication.server.loginmodule.DBLogin", lToken.getLoginModuleClassname());
		// The login writes one token row for user 1, and the token string then resolves back to
		// admin.
		assertEquals(1, count("select count(*) from entauthtokens where entsecuserid=1 and id=", lToken.getID()));
		assertEquals("admin", lContext.authenticateToken(lToken.getToken()).getUserName());
		Map lAttributes = new HashMap();
		lAttributes.put("enterprise.authtoken", lToken);
		// The token is passed under "enterprise.authtoken"; after logout its row is gone and it no
		// longer authenticates.
		lContext.logout(lAttributes);
		assertEquals(0, count("select count(*) from entauthtokens where id=", lToken.getID()));
		assertNull(lContext.authenticateToken(lToken.getToken()));
	}

	@Test
	public void logoutWithTheRequestDropsTheTokenFromItsSession() throws Exception
	{
		AuthToken lToken = login("admin", "admin");
		final Map lSessionAttributes = new HashMap();
		lSessionAttributes.put("enterprise.authtoken", lToken);
		// The proxy acts only on removeAttribute, which deletes from the map the assertion
		// inspects.
		Object lSession = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> {
			if (m.getName().equals("removeAttribute"))
				lSessionAttributes.remove(a[0]);
			return null;
		});
		Map lRequest = new HashMap();
		lRequest.put("getSession", lSession);
		Map lAttributes = new HashMap();
		lAttributes.put("enterprise.authtoken", lToken);
		lAttributes.put("enterprise.http.request", ContainerAndCookieLoginTest.proxy(HttpServletRequest.class, lRequest));
		LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).logout(lAttributes);
		assertNull(lSessionAttributes.get("enterprise.authtoken"));
	}

	@Test
	public void badOrBlankCredentialsAreRefused() throws Exception
	{
		assertEquals(1, failure("admin", "wrong"));
		// A blank user name and a blank password give different codes, 4 and 3, while a wrong
		// password gives 1.
		assertEquals(4, failure("", "admin"));
		assertEquals(3, failure("admin", ""));
	}

	@Test
	public void lockedInactiveAndUnapprovedUsersAreRefused() throws Exception
	{
		mSettings.set("enterprise.security.unapproveduser.allowlogin", "false");
		// Users saved with statuses 20, 30 and 10 must be refused with codes 6, 7 and 8; status 10
		// is refused here with the unapproved-login setting false.
		assertEquals(6, failure(newUser("locked", "pw", 20).getUserName(), "pw"));
		assertEquals(7, failure(newUser("inactive", "pw", 30).getUserName(), "pw"));
		assertEquals(8, failure(newUser("unapproved", "pw", 10).getUserName(), "pw"));
	}

	@Test
	public void failedAttemptsUpToTheMaximumLockTheAccount() throws Exception
	{
		mSettings.set("enterprise.security.loginattempt.max", "2");
		SecUser lUser = newUser("intruded", "pw", 0);
		assertEquals(1, failure(lUser.getUserName(), "x"));
		// The successful login in between means the final refusal follows two consecutive wrong
		// attempts, matching the maximum of 2; after that even the right password gets code 6.
		assertNotNull(login(lUser.getUserName(), "pw"));
		assertEquals(1, failure(lUser.getUserName(), "x"));
		assertEquals(1, failure(lUser.getUserName(), "y"));
		assertEquals(6, failure(lUser.getUserName(), "pw"));
	}

	@Test
	public void concurrentLoginsAreLimited() throws Exception
	{
		mSettings.set("enterprise.security.concurrentuser.max", "1");
		SecUser lUser = newUser("busy", "pw", 0);
		// The first token is never logged out, so with a maximum of 1 the second login gets code
		// 9.
		login(lUser.getUserName(), "pw");
		assertEquals(9, failure(lUser.getUserName(), "pw"));
	}

	@Test
	public void anExpiredPasswordGetsGraceLoginsThenIsRefused() throws Exception
	{
		mSettings.set("enterprise.security.password.expiration.days", "30").set("enterprise.security.password.expiration.gracelogins", "1");
		SecUser lUser = newUser("expired", "pw", 0);
		DBconnection lConn = new DBconnection("test");
		DBcursorEx lCursor = lConn.getNativeConnection().prepareCursor(
			"insert into entusersaudit (id, userid, sourceuserid, class, event, eventdate) values (?, ?, ?, 'PASSWORD', 'CHANGE', ?)");
		lCursor.setLong(1, lConn.getNextID("ENTUSERSAUDIT"));
		lCursor.setLong(2, lUser.getID());
		lCursor.setLong(3, lUser.getID());
		// 31L keeps the product in long: 31 * 24 * 3600 * 1000 = 2,678,400,000 ms exceeds the int
		// range. 31 days is one past the 30-day expiration.
		lCursor.setDate(4, new java.util.Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		lCursor.doSQL();
		lConn.cleanup();
		// With one grace login, the first login passes and reports 0 remaining, and the next is
		// refused with 10.
		assertTrue(Arrays.asList(login(lUser.getUserName(), "pw").getMessages()).contains("Grace logins remaining: 0"));
		assertEquals(10, failure(lUser.getUserName(), "pw"));
	}
}
