/*
 * Drives the running web application over HTTP through one helper. The helper overrides the method
 * name of a commons-httpclient method so any verb can carry a body, and returns the status code
 * and body joined by a space. Tests that need a real file write one under target with a nanoTime
 * suffix and delete it in finally. Some tests change shared server state, such as the passthru
 * store's remote address, the configuration source, new users and role grants.
 */
package com.renrevik.enterprise.deltav.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.openapi.service.RexClient;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.configuration.ConfigurationFactory;
import com.renrevik.enterprise.configuration.IElement;
import com.renrevik.enterprise.configuration.brokers.DBConfigurationBroker;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.StoreFactoryImpl;
import com.renrevik.enterprise.deltav.store.StoreTypeImpl;
import com.renrevik.enterprise.deltav.store.passthru.PassthruStore;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.geneva.entity.preferences.RoleTypeFactory;
import com.renrevik.geneva.rbac.base.IPersistable;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.Role;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.testsupport.WebApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Test;

/**
 * The FlashDAV stores of com.renrevik.config.FlashDav.xml through the servlet in the running web
 * application: PROPFIND (Depth 1) lists and GET downloads in each store type, as admin, and the
 * login by token parameter or cookie.
 */
public class FlashDavServletTest
{
	/**
	 * "status body" of a request, with Basic credentials when pUser is given; pMore: a Cookie
	 * header (or null), then an XML body.
	 */
	private static String call(final String pMethod, String pPath, String pUser, String pPassword, String... pMore) throws Exception
	{
		// A new client per call, so credentials and cookies never carry over from one request to
		// the next.
		HttpClient lClient = new HttpClient();
		// Overriding getName lets any verb be sent, and the entity-enclosing base lets PROPFIND
		// and REPORT carry an XML body.
		EntityEnclosingMethod lMethod = new EntityEnclosingMethod(WebApp.baseUrl() + pPath) {
			public String getName() { return pMethod; }
		};
		if (pUser != null) {
			// Preemptive, so the Basic header goes with the first request instead of waiting for a
			// 401 challenge.
			lClient.getParams().setAuthenticationPreemptive(true);
			lClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(pUser, pPassword));
		}
		// Depth 1 is sent on every request, so a PROPFIND lists the target and its direct members.
		lMethod.setRequestHeader("Depth", "1");
		// A null first extra argument sends no Cookie. This lets REPORT callers pass null there
		// and still give a body second.
		if (pMore.length > 0 && pMore[0] != null)
			lMethod.setRequestHeader("Cookie", pMore[0]);
		if (pMore.length > 1)
			lMethod.setRequestEntity(new StringRequestEntity(pMore[1], "text/xml", "UTF-8"));
		try {
			return lClient.executeMethod(lMethod) + " " + lMethod.getResponseBodyAsString();
		} finally {
			// Releases the connection even when executeMethod or reading the body throws.
			lMethod.releaseConnection();
		}
	}

	private static String admin(String pMethod, String pPath) throws Exception
	{
		return call(pMethod, pPath, "admin", "admin");
	}

	@Test
	public void mountpointListsTheOtherStores() throws Exception
	{
		// 207 is the multistatus status of a successful PROPFIND, and each store appears as a
		// member of the root.
		String lList = admin("PROPFIND", "/flashdav/");
		assertTrue(lList, lList.startsWith("207 ") && lList.contains("<d:href>/flashdav/pfs/</d:href>")
			&& lList.contains("<d:href>/flashdav/cc/</d:href>"));
		// GET on a collection returns an HTML listing with links, not a DAV response.
		assertTrue(admin("GET", "/flashdav/").contains("<a href=\"/flashdav/dummy/\">"));
		assertTrue(admin("PROPFIND", "/flashdav/nothing/").startsWith("404 "));
	}

	@Test
	public void pfsListsAndSendsTheFilesOfItsFolder() throws Exception
	{
		// The test relies on the pfs store serving the working directory's target folder. The
		// nanoTime suffix keeps file names from clashing across runs.
		File lFile = new File("target", "flashdav" + System.nanoTime() + ".txt");
		Files.write(lFile.toPath(), "plain file".getBytes("UTF-8"));
		try {
			assertTrue(admin("PROPFIND", "/flashdav/pfs/").contains("<d:href>/flashdav/pfs/" + lFile.getName() + "</d:href>"));
			assertEquals("200 plain file", admin("GET", "/flashdav/pfs/" + lFile.getName()));
			assertTrue(admin("GET", "/flashdav/pfs/").contains("<a href=\"/flashdav/pfs/" + lFile.getName() + "\">"));
			assertTrue(admin("GET", "/flashdav/pfs/missing.txt").startsWith("404 "));
		} finally {
			lFile.delete();
		}
	}

	@Test
	public void dummySendsTheLastVersionOfItsTree() throws Exception
	{
		String lList = admin("PROPFIND", "/flashdav/dummy/");
		assertTrue(lList, lList.contains("<d:href>/flashdav/dummy/readme.txt</d:href>") && lList.contains("<d:href>/flashdav/dummy/docs</d:href>"));
		// GET without a version gives the current content, which differs from version 1 fetched in
		// the next test.
		assertEquals("200 Readme of the dummy store.", admin("GET", "/flashdav/dummy/readme.txt"));
	}

	@Test
	public void dummyReportGivesVersionHrefsThatAreServed() throws Exception
	{
		// Asks for the version-history and, inside it, the version-set. The null skips the cookie
		// so the XML goes as the body.
		String lReport = call("REPORT", "/flashdav/dummy/readme.txt", "admin", "admin", null, "<d:expand-property xmlns:d=\"DAV:\">"
			+ "<d:property name=\"version-history\"><d:property name=\"version-set\"/></d:property></d:expand-property>");
		// The href has the form /flashdav/version/<store path>/<version>, and the next line
		// fetches it to show the link is served.
		assertTrue(lReport, lReport.contains("<d:href>/flashdav/version/dummy/readme.txt/1</d:href>"));
		assertEquals("200 First version of the readme.", admin("GET", "/flashdav/version/dummy/readme.txt/1"));
	}

	@Test
	public void dummyAnswers404ForAVersionItsTreeDoesNotHold() throws Exception
	{
		assertTrue(admin("GET", "/flashdav/version/dummy/readme.txt/9").startsWith("404 "));
	}

	@Test
	public void dummyAnswers404ForAPathItsTreeDoesNotHold() throws Exception
	{
		assertTrue(admin("GET", "/flashdav/dummy/missing.txt").startsWith("404 "));
		assertTrue(admin("PROPFIND", "/flashdav/dummy/missing.txt").startsWith("404 "));
	}

	/** REPORT on a collection addressed with a trailing slash, and on a history path. */
	@Test
	public void dummyReportsOnACollectionWithASlashAndOnAHistoryPath() throws Exception
	{
		String lBody = "<d:expand-property xmlns:d=\"DAV:\"><d:property name=\"displayname\"/></d:expand-property>";
		assertTrue(call("REPORT", "/flashdav/dummy/docs/", "admin", "admin", null, lBody).contains("<d:displayname>docs</d:displayname>"));
		// The history command path also answers a REPORT, listing version hrefs such as version 2.
		String lReport = call("REPORT", "/flashdav/history/dummy/readme.txt", "admin", "admin", null, lBody);
		assertTrue(lReport, lReport.contains("<d:href>/flashdav/version/dummy/readme.txt/2</d:href>"));
	}

	/** The token of a login, as the authtoken parameter without Basic credentials. */
	@Test
	public void anAuthtokenParameterLogsIn() throws Exception
	{
		// The token comes from a real admin login through the client API. A made-up token must
		// give 401 rather than fall through to anonymous access.
		String lToken = RexClient.admin().getToken();
		assertTrue(call("PROPFIND", "/flashdav/pfs/?authtoken=" + lToken, null, null).contains("<d:href>/flashdav/pfs/</d:href>"));
		assertTrue(call("PROPFIND", "/flashdav/pfs/?authtoken=bogus", null, null).startsWith("401 "));
	}

	@Test
	public void theTokenCookieLogsIn() throws Exception
	{
		String lToken = RexClient.admin().getToken();
		// The same check, with the token carried in the renrevik.authtoken cookie passed as the
		// fourth argument.
		assertTrue(call("PROPFIND", "/flashdav/pfs/", null, null, "renrevik.authtoken=" + lToken).contains("<d:href>/flashdav/pfs/</d:href>"));
		assertTrue(call("PROPFIND", "/flashdav/pfs/", null, null, "renrevik.authtoken=bogus").startsWith("401 "));
	}

	@Test
	public void passthruForwardsToThePfsStoreOnLoopback() throws Exception
	{
		File lFile = new File("target", "flashdav" + System.nanoTime() + ".txt");
		Files.write(lFile.toPath(), "through passthru".getBytes("UTF-8"));
		// the shipped address names port 8080 (mvn jetty:run); this instance has its own port
		for (Iterator lIter = StoreFactoryImpl.getInstance().findSubStores("/").iterator(); lIter.hasNext();) {
			IStore lStore = (IStore) lIter.next();
			if (lStore instanceof PassthruStore) {
				lStore.setParameter(PassthruStore.PARAM_REMOTE_DAV_ADDR, WebApp.baseUrl() + "/flashdav/pfs");
				lStore.init();
			}
		}
		try {
			assertTrue(admin("PROPFIND", "/flashdav/passthru/").contains("<d:href>/flashdav/passthru/" + lFile.getName() + "</d:href>"));
			assertEquals("200 through passthru", admin("GET", "/flashdav/passthru/" + lFile.getName()));
		} finally {
			lFile.delete();
		}
	}

	/** A folder fetched through passthru still sends the remote listing. */
	@Test
	public void passthruSendsTheListingOfAFolder() throws Exception
	{
		// Repeats the retargeting so this test does not depend on the one above having run first.
		for (Iterator lIter = StoreFactoryImpl.getInstance().findSubStores("/").iterator(); lIter.hasNext();) {
			IStore lStore = (IStore) lIter.next();
			if (lStore instanceof PassthruStore) {
				lStore.setParameter(PassthruStore.PARAM_REMOTE_DAV_ADDR, WebApp.baseUrl() + "/flashdav/pfs");
				lStore.init();
			}
		}
		assertTrue(admin("GET", "/flashdav/passthru/classes/").contains("cmee.properties"));
	}

	/**
	 * With the configuration in the database (so it can be saved), a store of a type that is not
	 * configured is saved but not cached, and is removed again.
	 */
	@Test
	public void aStoreThatWasNotCachedIsRemoved() throws Exception
	{
		// Copies the store configuration as loaded now into the database under the same name,
		// giving the database broker a tree to load.
		DBConfigurationBroker lBroker = new DBConfigurationBroker();
		lBroker.setConfigurationName(StoreFactoryImpl.CONFIG_FLASHDAV);
		lBroker.setConfiguration(ConfigurationFactory.getInstance().loadConfiguration(StoreFactoryImpl.CONFIG_FLASHDAV));
		lBroker.saveConfiguration();
		// These properties pass a file parameter to the bootstrap broker, naming the bootstrap
		// that the reset factory reads next.
		System.setProperty("broker.bootstrap.param.name.0", "file");
		System.setProperty("broker.bootstrap.param.value.0", "/flashdav-db-bootstrap.xml");
		ConfigurationFactory.resetInstance();
		StoreFactoryImpl lFactory = StoreFactoryImpl.getInstance();
		try {
			// a miss reloads the stores from the database
			assertNull(lFactory.loadStore("reload"));
			// The files store serves as a template: it is renamed, remounted and given a type that
			// no configuration defines, then saved.
			IStore lStore = lFactory.loadStore("files");
			lStore.setName("untyped");
			lStore.setMountpoint("/untyped");
			lStore.setStoreType(new StoreTypeImpl("untyped", "x.UntypedStore", "x.UntypedFactory"));
			lFactory.saveStore(lStore);
			assertNull(lFactory.loadStore("untyped"));

			lFactory.removeStore("untyped");
			// Reads back through the database broker rather than the factory, so the check is on
			// the saved tree itself.
			for (Iterator lIter = lBroker.loadConfiguration().getRootElement().getElements("stores/store").iterator(); lIter.hasNext();)
				assertNotEquals("untyped", ((IElement) lIter.next()).getAttributeValue("name"));
		} finally {
			// The properties are cleared before the reset, and the reload lookup then runs under
			// the default bootstrap, so the following tests see stores from the usual source.
			System.clearProperty("broker.bootstrap.param.name.0");
			System.clearProperty("broker.bootstrap.param.value.0");
			ConfigurationFactory.resetInstance();
			lFactory.loadStore("reload");
		}
	}

	@Test
	public void ccListsAndGetsTheVobThroughCleartool() throws Exception
	{
		String lList = admin("PROPFIND", "/flashdav/cc/");
		assertTrue(lList, lList.contains("<d:href>/flashdav/cc/src</d:href>") && lList.contains("<d:href>/flashdav/cc/readme.txt</d:href>"));
		// The expected body is read from the stub file itself, so the test follows any change to
		// its content.
		assertEquals("200 " + new String(Files.readAllBytes(new File("stubs/vob/src/hello.c").toPath()), "UTF-8"),
			admin("GET", "/flashdav/cc/src/hello.c"));
		assertTrue(admin("PROPFIND", "/flashdav/cc/missing.c").startsWith("404 "));
	}

	/** The store root addressed with a doubled trailing slash lists the VOB root. */
	@Test
	public void ccListsTheVobRootForADoubledSlash() throws Exception
	{
		assertTrue(admin("PROPFIND", "/flashdav/cc//").contains("<d:href>/flashdav/cc/src</d:href>"));
	}

	/** A user made with the default role types browses and downloads; one made without any is refused. */
	@Test
	public void aNewUserWithTheDefaultRolesBrowsesAndDownloads() throws Exception {
		// One nanoTime base with a true or false suffix gives two fresh users per run. They differ
		// only in the last argument, so any difference in access comes from the default role
		// types.
		String lName = "davnew" + System.nanoTime();
		for (boolean lDefault : new boolean[] { true, false })
			RexClient.call(null, "userCreate", RexClient.admin(), lName + lDefault, "Dav", "User", lName + "@localhost", "pw", false, true, lDefault);
		assertTrue(call("PROPFIND", "/flashdav/pfs/", lName + true, "pw").contains("<d:href>/flashdav/pfs/classes</d:href>"));
		assertTrue(call("GET", "/flashdav/pfs/classes/cmee.properties", lName + true, "pw").startsWith("200 # General settings"));
		// The user is authenticated but has no roles, so the answer is 403 for both browse and
		// download, not 401.
		assertTrue(call("PROPFIND", "/flashdav/pfs/", lName + false, "pw").startsWith("403 "));
		assertTrue(call("GET", "/flashdav/pfs/classes/cmee.properties", lName + false, "pw").startsWith("403 "));
	}

	/**
	 * GET needs the download permission and PROPFIND browse in the store's role context (cmee); a
	 * caller without credentials is asked for them.
	 */
	@Test
	public void aUserIsRefusedWhatTheRoleContextDoesNotGrant() throws Exception
	{
		// The user and the role type share one fresh name and are saved directly through the
		// factories. The connection is cleaned up in finally, before the role changes.
		String lName = "dav" + System.nanoTime();
		RBACHelper lHelper = RBACHelper.getInstance();
		DBconnection lConn = new DBconnection("FlashDavServletTest");
		SecUser lUser = new SecUser();
		RoleType lType = (RoleType) new RoleTypeFactory().getEmptyEntity();
		try {
			lUser.setUserName(lName);
			lUser.setPassword(new EncryptedPassword().digest("pw"));
			lUser.setActiveStatusInEnterprise(0);
			lUser = SecUserFactory.getInstance().save(lConn, lUser);
			lType.setLocalName(lName);
			new RoleTypeFactory().save(lConn, lType);
		} finally {
			lConn.cleanup();
		}
		// The role context is taken through modify, given a role matching the new type with the
		// download permission, and committed; the commit must report success.
		RoleContext lContext = (RoleContext) lHelper.modify(lHelper.getRoleContext("cmee", true));
		lContext.addRole(lType.getName(), Role.EQ).addPermission("download", 30);
		assertTrue(lHelper.commit(lContext));
		// The user's role holder gets the new type the same way, linking the user to that grant.
		IRoleHolder lHolder = (IRoleHolder) lHelper.modify((IPersistable) lHelper.getRoleHolder(lUser.getID(), true));
		lHolder.addRoleType(lType.getName());
		assertTrue(lHelper.commit((IPersistable) lHolder));

		assertEquals("200 Readme of the dummy store.", call("GET", "/flashdav/dummy/readme.txt", lName, "pw"));
		assertTrue(call("PROPFIND", "/flashdav/dummy/", lName, "pw").startsWith("403 "));
		// The same PROPFIND with no credentials gets 401, not 403, which keeps a credential
		// challenge distinct from a refusal.
		assertTrue(call("PROPFIND", "/flashdav/dummy/", null, null).startsWith("401 "));
	}
}
