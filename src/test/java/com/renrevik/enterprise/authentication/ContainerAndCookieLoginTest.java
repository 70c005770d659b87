/*
 * Drives the client login context through container logins (remote user or request values) and
 * through the login cookie. The servlet request, session and response are dynamic proxies backed
 * by plain maps. Each test writes settings through TestSettings and then calls reloadModules,
 * since the login modules are read once; the @After method restores the settings and reloads again
 * so later tests see the default modules. containerLogin wraps the request proxy into the
 * attributes it passes to containerLogin, and refusal turns the expected AuthenticationException
 * into its code.
 */
package com.renrevik.enterprise.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.LoginContextConfiguration;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.TestSettings;

public class ContainerAndCookieLoginTest
{
	private final TestSettings mSettings = new TestSettings();

	@After
	public void restore() throws Exception
	{
		// Restoring must come before the reload, or the modules would be rebuilt from this test's
		// settings.
		mSettings.restore();
		reloadModules();
	}

	/** The login modules are read once; this reads them again from the current settings. */
	static void reloadModules() throws Exception
	{
		Field lInitialized = LoginContextConfiguration.class.getDeclaredField("initialized");
		lInitialized.setAccessible(true);
		// Clearing the private static flag through reflection lets load read the module settings
		// again.
		lInitialized.set(null, Boolean.FALSE);
		LoginContextConfiguration.getInstance().load();
	}

	/** A request (or session, response) answering each method from the map; headers and session attributes too. */
	static Object proxy(Class pType, final Map pValues)
	{
		return Proxy.newProxyInstance(ContainerAndCookieLoginTest.class.getClassLoader(), new Class[] { pType }, (p, m, a) -> {
			String lName = m.getName();
			// setAttribute stores into the map, so a test can read what the code under test put on
			// the session.
			if (lName.equals("setAttribute"))
				return pValues.put(a[0], a[1]);
			if (lName.equals("getHeaders"))
				return Collections.enumeration(pValues.containsKey(a[0]) ? Collections.singletonList(pValues.get(a[0])) : Collections.emptyList());
			// Any one-argument call whose argument is a key returns that value, so
			// getHeader("username"), getAttribute and similar lookups all read the map.
			if (a != null && a.length == 1 && pValues.containsKey(a[0]))
				return pValues.get(a[0]);
			// Methods returning a primitive boolean answer false, since null cannot be unboxed;
			// everything else is looked up by method name, e.g. "getRemoteUser", "getCookies" or
			// "getId". getSession(true) also lands here because Boolean.TRUE is not a key.
			return m.getReturnType() == boolean.class ? Boolean.FALSE : pValues.get(lName);
		});
	}

	static AuthToken containerLogin(Map pRequest) throws Exception
	{
		return containerLogin(pRequest, new HashMap());
	}

	static AuthToken containerLogin(Map pRequest, Map pAttributes) throws Exception
	{
		// Every request gets a fresh empty session, and this writes into the caller's map.
		pRequest.put("getSession", proxy(HttpSession.class, new HashMap()));
		// A copy, so the caller's attribute map stays unchanged.
		Map lAttributes = new HashMap(pAttributes);
		lAttributes.put("enterprise.http.request", proxy(HttpServletRequest.class, pRequest));
		DBconnection lConn = new DBconnection("test");
		try
		{
			return LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).containerLogin(lConn, lAttributes);
		}
		finally
		{
			// Cleanup runs even when the login throws.
			lConn.cleanup();
		}
	}

	@Test
	public void theContainerUserIsCreatedAndLoggedIn() throws Exception
	{
		mSettings.set("enterprise.loginmodules.containerloginmodule.enabled", "true").set("enterprise.authentication.container.enabled", "true");
		reloadModules();
		Map lRequest = new HashMap();
		// The nanoTime suffix makes the name unique, so each run logs in a user that does not
		// exist yet.
		lRequest.put("getRemoteUser", "container" + System.nanoTime());
		AuthToken lToken = containerLogin(lRequest);
		ISecUser lUser = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).authenticateToken(lToken);
		assertEquals(lRequest.get("getRemoteUser"), lUser.getUserName());
		// The user created by the login is expected to have enterprise status 10.
		assertEquals(10, lUser.getActiveStatusInEnterprise());
	}

	@Test
	public void theHeaderSsoModuleTakesTheUserFromTheHeaders() throws Exception
	{
		mSettings.set("enterprise.loginmodules.containerloginmodule.classname", "com.renrevik.enterprise.authentication.server.loginmodule.AdvancedContainerLogin")
			.set("enterprise.loginmodules.containerloginmodule.enabled", "true").set("enterprise.authentication.advancedcontainer.enabled", "true")
			.set("enterprise.container.auth.enable-synch-depts", "true");
		reloadModules();
		Map lRequest = new HashMap();
		// With the header module these values are reachable through any one-argument request
		// lookup, such as getHeader.
		lRequest.put("username", "sso" + System.nanoTime());
		lRequest.put("lastname", "Header");
		lRequest.put("email", "sso@example.com");
		lRequest.put("departments", "SsoDept");
		ISecUser lUser = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).authenticateToken(containerLogin(lRequest));
		assertEquals(lRequest.get("username"), lUser.getUserName());
		assertEquals("sso@example.com", lUser.getEmailAddress());
		assertEquals(0, lUser.getActiveStatusInEnterprise());
		// With enable-synch-depts on, exactly one userdepartments row must link the new user to
		// the department named in the request.
		assertEquals(1, LoginContextTest.count("select count(*) from userdepartments u join departments d on d.id = u.departmentid"
			+ " where d.name = 'SsoDept' and u.userid = ", lUser.getID()));
	}

	/** The login's failure code, or fails the test when the login passes. */
	static int refusal(Map pRequest, Map pAttributes) throws Exception
	{
		try
		{
			containerLogin(pRequest, pAttributes);
		}
		catch (AuthenticationException ae)
		{
			return ae.getExceptionCode();
		}
		// fail throws, so the return after it only satisfies the compiler.
		fail("container login passed");
		return 0;
	}

	@Test
	public void aDisabledContainerModuleRefusesTheLogin() throws Exception
	{
		mSettings.set("enterprise.loginmodules.containerloginmodule.enabled", "false").set("enterprise.authentication.container.enabled", "true");
		reloadModules();
		Map lRequest = new HashMap();
		lRequest.put("getRemoteUser", "container" + System.nanoTime());
		// Only an AuthenticationException is required here; its code is not checked.
		refusal(lRequest, new HashMap());
	}

	@Test
	public void theHeaderSsoModuleRefusesAnUnknownUserWhenUserInfoIsNotSynchronised() throws Exception
	{
		mSettings.set("enterprise.loginmodules.containerloginmodule.classname", "com.renrevik.enterprise.authentication.server.loginmodule.AdvancedContainerLogin")
			.set("enterprise.loginmodules.containerloginmodule.enabled", "true").set("enterprise.authentication.advancedcontainer.enabled", "true");
		reloadModules();
		Map lRequest = new HashMap();
		lRequest.put("username", "sso" + System.nanoTime());
		Map lAttributes = new HashMap();
		// With SYNC_USER_INFO false, the unknown user must be refused with code 13.
		lAttributes.put("SYNC_USER_INFO", Boolean.FALSE);
		assertEquals(13, refusal(lRequest, lAttributes));
	}

	@Test
	public void theLoginCookieLogsTheSessionIn() throws Exception
	{
		ILoginContext lContext = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
		Cookie lCookie = new Cookie("renrevik.userlogin", "cookie" + System.nanoTime());
		// Registers the cookie for user id 1, whom the assertion below expects to be "admin".
		lContext.addCookie(1, lCookie);
		Map lSession = new HashMap();
		lSession.put("getId", "session" + System.nanoTime());
		Map lRequest = new HashMap();
		lRequest.put("getSession", proxy(HttpSession.class, lSession));
		lRequest.put("getCookies", new Cookie[] { lCookie });
		EnterpriseSession lEnterpriseSession = new EnterpriseSession();
		// init must log the session in from the cookie alone, since the request carries no
		// credentials.
		lEnterpriseSession.init((HttpServletRequest) proxy(HttpServletRequest.class, lRequest),
			(HttpServletResponse) proxy(HttpServletResponse.class, new HashMap()), true);
		assertEquals("admin", lEnterpriseSession.getLogin().getUser().getUserName());
		assertNotNull(lContext.authenticateToken(lEnterpriseSession.getLogin().getAuthToken()));
		// The login is put on the session under "login", which the proxy's setAttribute recorded
		// in lSession.
		assertEquals(lEnterpriseSession.getLogin(), lSession.get("login"));
	}

	@Test
	public void theOldAuthTokenCookieIsDeletedBeforeTheNewOneIsSet() throws Exception
	{
		Cookie lCookie = new Cookie("renrevik.userlogin", "cookie" + System.nanoTime());
		LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).addCookie(1, lCookie);
		Map lSession = new HashMap();
		lSession.put("getId", "session" + System.nanoTime());
		Map lRequest = new HashMap();
		lRequest.put("getSession", proxy(HttpSession.class, lSession));
		lRequest.put("getCookies", new Cookie[] { lCookie });
		final List lSet = new ArrayList();
		Object lResponse = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, (p, m, a) -> {
			// Records the max age of each renrevik.authtoken cookie, in the order the cookies are
			// added.
			if (m.getName().equals("addCookie") && ((Cookie) a[0]).getName().equals("renrevik.authtoken"))
				lSet.add(Integer.valueOf(((Cookie) a[0]).getMaxAge()));
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
		new EnterpriseSession().init((HttpServletRequest) proxy(HttpServletRequest.class, lRequest), (HttpServletResponse) lResponse, true);
		// The first must have max age 0, which deletes the old cookie; the last must have 365 * 24
		// * 60 * 60 = 31,536,000 seconds.
		assertEquals(Integer.valueOf(0), lSet.get(0));
		assertEquals(Integer.valueOf(365 * 24 * 60 * 60), lSet.get(lSet.size() - 1));
	}
}
