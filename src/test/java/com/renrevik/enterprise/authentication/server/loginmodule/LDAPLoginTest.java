/*
 * Runs the LDAP login modules against an in-memory directory that is started once for the class,
 * with the test settings pointed at it and restored afterwards. Each test logs in through the
 * shared helper, which opens a test database connection for each call. One test covers creating a
 * local account from directory attributes and refusing a wrong password. The other covers logging
 * in with a domain-qualified account name.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.LoginContextTest;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.TestSettings;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

public class LDAPLoginTest
{
	private static InMemoryDirectoryServer sServer;
	private static final TestSettings sSettings = new TestSettings();

	@BeforeClass
	public static void startDirectory() throws Exception
	{
		InMemoryDirectoryServerConfig lConfig = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// With no schema, the in-memory server accepts the entries below without checking their
		// object classes or attributes against a schema.
		lConfig.setSchema(null);
		sServer = new InMemoryDirectoryServer(lConfig);
		sServer.startListening();
		sServer.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		sServer.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		sServer.add("dn: uid=ldapjdoe,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ldapjdoe",
			"userPassword: secret", "givenName: Jane", "sn: Doe", "mail: jdoe@example.com", "departmentNumber: LdapDeptA",
			"employeeType: LdapRoleA");
		// This account entry carries the domain-prefixed uid and sits apart from the person entry
		// with the plain uid. The domain-account test logs in under the prefixed name and expects
		// the plain name back.
		sServer.add("dn: cn=account1,ou=people,dc=example,dc=com", "objectClass: account", "uid: CORP\\lmcojdoe",
			"userPassword: secret");
		sServer.add("dn: uid=lmcojdoe,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lmcojdoe", "sn: Doe");
		// The port is read from the server only after it starts listening, because the config set
		// no fixed port.
		sSettings.set("enterprise.authentication.ldap.enabled", "true").set("ldap.host", "127.0.0.1")
			.set("ldap.port", "" + sServer.getListenPort()).set("ldap.mask", "(uid=^)")
			.set("ldap.baseDN", "ou=people,dc=example,dc=com").set("ldap.allow-user-creation", "true")
			.set("ldap.deptAttrib", "departmentNumber").set("ldap.rbac.roleAttrib", "employeeType");
	}

	@AfterClass
	public static void stopDirectory()
	{
		sSettings.restore();
		sServer.shutDown(true);
	}

	/**
	 * Puts the credentials under the keys username and password and calls the module with a fresh
	 * connection. Cleanup runs in finally, so the connection is released even when login throws.
	 */
	static ISecUser login(ILoginModule pModule, String pUser, String pPassword) throws Exception
	{
		Map lAttributes = new HashMap();
		lAttributes.put("username", pUser);
		lAttributes.put("password", pPassword);
		DBconnection lConn = new DBconnection("test");
		try
		{
			return pModule.login(lConn, lAttributes);
		}
		finally
		{
			lConn.cleanup();
		}
	}

	@Test
	public void aDirectoryUserIsCreatedWithDepartmentAndRole() throws Exception
	{
		// The first login runs on its own, so the second works on the account the first one made.
		// A role count of exactly 1 then shows that logging in again does not add the role a
		// second time.
		login(new LDAPLogin(), "ldapjdoe", "secret");
		ISecUser lUser = login(new LDAPLogin(), "ldapjdoe", "secret");
		assertEquals(1, LoginContextTest.count("select count(*) from entsecuserroletypes u join entsecroletypes r on r.id = u.roletypeid"
			+ " where r.name = 'LdapRoleA' and u.secuserid = ", lUser.getID()));
		assertEquals("ldapjdoe", lUser.getUserName());
		assertEquals("jdoe@example.com", lUser.getEmailAddress());
		assertEquals(10, lUser.getActiveStatusInEnterprise());
		assertEquals("LdapDeptA", lUser.getDepartments()[0].getName());
		try
		{
			login(new LDAPLogin(), "ldapjdoe", "wrong");
			fail();
		}
		catch (AuthenticationException ae)
		{
			assertEquals(1, ae.getExceptionCode());
		}
	}

	@Test
	public void theDomainAccountNameAuthenticatesTheUser() throws Exception
	{
		assertEquals("lmcojdoe", login(new LMCOLDAPLogin(), "CORP\\lmcojdoe", "secret").getUserName());
		try
		{
			// The same account and password under a different domain prefix must fail, and with
			// code 15 rather than the wrong-password code 1 seen in the other test.
			login(new LMCOLDAPLogin(), "OTHER\\lmcojdoe", "secret");
			fail();
		}
		catch (AuthenticationException ae)
		{
			assertEquals(15, ae.getExceptionCode());
		}
	}
}
