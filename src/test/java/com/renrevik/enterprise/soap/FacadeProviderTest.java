/*
 * Runs the SOAP client classes against the running web application. Before the class runs, the
 * login configuration is replaced by one that returns the RPC router URL but keeps the original
 * class names, and the user, department and licence configurations get the same URL. Each test
 * then calls one client and checks what the server returns. Afterwards the original login
 * configuration is put back. The tests rely on an admin/admin login and on the admin user having
 * ID 1.
 */
package com.renrevik.enterprise.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.client.ILoginContextConfiguration;
import com.renrevik.enterprise.authentication.client.LoginContextConfiguration;
import com.renrevik.enterprise.authentication.client.SOAPLoginContext;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.client.DepartmentFacadeConfiguration;
import com.renrevik.enterprise.department.client.SOAPDepartmentFacade;
import com.renrevik.enterprise.license.Application;
import com.renrevik.enterprise.license.ApplicationFactory;
import com.renrevik.enterprise.license.client.LicenseContextConfiguration;
import com.renrevik.enterprise.license.client.SOAPLicenseContext;
import com.renrevik.enterprise.secureuser.client.SOAPSecUserFacade;
import com.renrevik.enterprise.secureuser.client.SecUserFacadeConfiguration;
import com.renrevik.testsupport.WebApp;

/**
 * The SOAP client facades, pointed at the web application's RPC router through their configuration
 * classes, reach the server-side classes over loopback.
 */
public class FacadeProviderTest
{
	/**
	 * Holds the configuration in use before the swap, so the replacement can delegate the class
	 * names to it and restore can reinstate it.
	 */
	private static ILoginContextConfiguration sLoginConfiguration;

	@BeforeClass
	public static void pointTheClientsAtTheRouter() throws Exception
	{
		final String lUrl = WebApp.baseUrl() + "/soap/servlet/rpcrouter";
		sLoginConfiguration = LoginContextConfiguration.getInstance();
		// Only the host URL changes; both class names are read from the saved configuration.
		LoginContextConfiguration.setMockInstance(new ILoginContextConfiguration() {
			public String getClientLoginContextHostURL() { return lUrl; }
			public String getClientLoginContextClassname() { return sLoginConfiguration.getClientLoginContextClassname(); }
			public String getServerLoginContextClassname() { return sLoginConfiguration.getServerLoginContextClassname(); }
		});
		// Each call names the configuration's property key and the static field that holds its
		// client host URL.
		configure(SecUserFacadeConfiguration.getInstance(false), "com.renrevik.enterprise.authentication.secuserfacade-client-hosturl", "clientSecUserFacadeHostURL", lUrl);
		configure(DepartmentFacadeConfiguration.getInstance(false), "com.renrevik.enterprise.authentication.departmentfacade-client-hosturl", "clientDepartmentFacadeHostURL", lUrl);
		configure(LicenseContextConfiguration.getInstance(false), "enterprise.clients-servers.licensecontext.client-hosturl", "clientLicenseContextHostURL", lUrl);
	}

	/** Loads the host URL through init(Properties); a configuration already loaded in this JVM gets it set directly. */
	private static void configure(Object pConfiguration, String pKey, String pField, String pUrl) throws Exception
	{
		Properties lProperties = new Properties();
		lProperties.setProperty(pKey, pUrl);
		// getMethod finds only public methods, so init must be public. A missing method or field
		// throws, which fails the class setup and every test in it.
		Method lInit = pConfiguration.getClass().getMethod("init", Properties.class);
		lInit.invoke(pConfiguration, lProperties);
		Field lField = pConfiguration.getClass().getDeclaredField(pField);
		lField.setAccessible(true);
		// null is passed as the instance, so the field must be static; setAccessible allows a
		// private field to be written.
		lField.set(null, pUrl);
	}

	@AfterClass
	public static void restore()
	{
		LoginContextConfiguration.setMockInstance(sLoginConfiguration);
	}

	@Test
	public void theLoginContextLogsInListsChecksTokensAndLogsOutRemotely() throws Exception
	{
		SOAPLoginContext lContext = new SOAPLoginContext();
		Map lAttributes = new HashMap();
		lAttributes.put("username", "admin");
		lAttributes.put("password", "admin");
		AuthToken lToken = lContext.login(null, lAttributes);
		// authenticateToken accepts the AuthToken or its token string, and both must resolve to
		// admin.
		assertEquals("admin", lContext.authenticateToken(lToken).getUserName());
		assertTrue(lContext.isLoggedIn(lContext.authenticateToken(lToken)));
		assertFalse(lContext.isExternalAuthentication());
		assertEquals("admin", lContext.authenticateToken(lToken.getToken()).getUserName());
		// The logged-in list must include an entry that pairs this token with admin; other
		// sessions may be listed too.
		assertTrue(Arrays.stream(lContext.getLoggedInUsers()).anyMatch(l -> lToken.equals(l.getAuthToken()) && "admin".equals(l.getSecUser().getUserName())));
		// logout takes an attribute map keyed by ATTRIB_AUTH_TOKEN, and afterwards the token
		// string no longer authenticates.
		lContext.logout(Collections.singletonMap(ILoginContext.ATTRIB_AUTH_TOKEN, lToken.getToken()));
		assertNull(lContext.authenticateToken(lToken.getToken()));
		lAttributes.put("password", "wrong");
		try
		{
			lContext.login(null, lAttributes);
			fail();
		}
		catch (AuthenticationException ae)
		{
			// A wrong password must raise AuthenticationException with code 1.
			assertEquals(1, ae.getExceptionCode());
		}
	}

	@Test
	public void theUserFacadeLoadsUsersRemotely() throws Exception
	{
		SOAPSecUserFacade lFacade = new SOAPSecUserFacade();
		// Looking up by the name admin and loading by ID 1 must agree on the same user.
		assertEquals(1, lFacade.getUserByUserName(null, "admin").getID());
		assertEquals("admin", lFacade.load(null, new AuthToken(), 1).getUserName());
	}

	@Test
	public void theDepartmentFacadeSavesAndListsDepartmentsRemotely() throws Exception
	{
		SOAPDepartmentFacade lFacade = new SOAPDepartmentFacade();
		Department lDepartment = new Department();
		// The nanoTime suffix keeps the name unique, so anyMatch finds this department and not one
		// saved by an earlier run.
		lDepartment.setName("Remote" + System.nanoTime());
		long lId = lFacade.saveDepartment(null, lDepartment).getID();
		assertEquals(lDepartment.getName(), lFacade.getDepartment(null, lId).getName());
		assertTrue(lFacade.getDepartments(null).stream().anyMatch(d -> lDepartment.getName().equals(((Department) d).getName())));
		// User 1's departments are set to just the new one and then cleared, so the user ends the
		// test with none.
		lFacade.setUserDepartments(null, 1, Collections.singletonList(lFacade.getDepartment(null, lId)));
		assertEquals(lId, ((Department) lFacade.getUserDepartments(null, 1).get(0)).getID());
		lFacade.setUserDepartments(null, 1, Collections.emptyList());
		assertTrue(lFacade.getUserDepartments(null, 1).isEmpty());
	}

	@Test
	public void theLicenseContextLoadsRegisteredApplicationsRemotely() throws Exception
	{
		Application lApplication = new Application();
		lApplication.setShortname("remoteapp");
		DBconnection lConn = new DBconnection("test");
		// The application is saved locally through ApplicationFactory and must then be readable
		// through the remote licence context.
		long lId = ApplicationFactory.getInstance().save(lConn, lApplication).getID();
		lConn.cleanup();
		assertEquals("remoteapp", new SOAPLicenseContext().loadApplication(null, lId).getShortname());
		// An unknown ID, here -1, gives null rather than an exception.
		assertNull(new SOAPLicenseContext().loadApplication(null, -1));
	}
}
