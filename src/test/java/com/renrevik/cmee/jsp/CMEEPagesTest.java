package com.renrevik.cmee.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.cmee.openapi.service.RexClient;
import com.renrevik.cmee.openapi.service.RexExtractionTest;
import com.renrevik.cmee.util.ProductVersion;
import com.renrevik.testsupport.WebApp;

import java.lang.reflect.Field;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

/**
 * The login page, the pages behind it (index.jsp: skin paths, the selector's home page, the asset
 * viewer; the import/export diagnostics and their login link) and the maintenance redirect, over
 * HTTP with one client's cookies; the home page of a user whom homepages.xml does not name.
 */
public class CMEEPagesTest {

	private final HttpClient mClient = new HttpClient();

	/** Runs pMethod without following redirects: the status, then the Location or the page. */
	private String run(HttpMethodBase pMethod) throws Exception {
		pMethod.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		pMethod.setFollowRedirects(false);
		try {
			int lStatus = mClient.executeMethod(pMethod);
			return lStatus + " " + (lStatus == 302 ? pMethod.getResponseHeader("Location").getValue() : pMethod.getResponseBodyAsString());
		} finally {
			pMethod.releaseConnection();
		}
	}

	private String login(String pUser, String pPassword) throws Exception {
		PostMethod lPost = new PostMethod(WebApp.baseUrl() + "/cmee/login.jsp");
		lPost.addParameter("username", pUser);
		lPost.addParameter("password", pPassword);
		return run(lPost);
	}

	@Test
	public void adminLogsInToTheHomePageShowingSkinAndAsset() throws Exception {
		String lForm = run(new GetMethod(WebApp.baseUrl() + "/cmee/login.jsp"));
		assertTrue(lForm, lForm.startsWith("200 ") && lForm.matches("(?s).*name=\"CSRFToken\" value=\"-?\\d+\".*"));

		assertEquals("302 " + WebApp.baseUrl() + "/index.jsp?assetid=1", login("admin", "admin"));
		String lPage = run(new GetMethod(WebApp.baseUrl() + "/index.jsp?assetid=1"));
		assertTrue(lPage, lPage.startsWith("200 ") && lPage.contains("You are logged in as \"admin\""));
		assertTrue(lPage, lPage.contains("Home page: index.jsp?assetid=1"));
		assertTrue(lPage, lPage.contains("Stylesheet: /skins/default/style.css") && lPage.contains("Script: /js/common.js"));
		assertTrue(lPage, lPage.contains("<SPAN CLASS=\"titleheader\"><b>Sample component (1.0)</b></span>"));
		assertTrue(lPage, lPage.contains("<span class=\"bold\">Keywords:</span> sample"));
		assertFalse(lPage, lPage.matches("(?s).*<h2>(Usages|Reviews|Affinity)</h2>.*"));
		String lJobs = run(new GetMethod(WebApp.baseUrl() + "/diag/ImpExp"));
		assertTrue(lJobs, lJobs.startsWith("200 ") && lJobs.contains("<h1>Import/export jobs</h1>"));
		for (String lID : new String[] {"987654", "abc"}) {
			lPage = run(new GetMethod(WebApp.baseUrl() + "/index.jsp?assetid=" + lID));
			assertTrue(lPage, lPage.startsWith("200 ") && lPage.contains("There is no asset " + lID + "."));
		}
	}

	@Test
	public void aNewUserViewsARegisteredAsset() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lName = "page" + System.nanoTime();
		RexClient.call(null, "userCreate", lToken, lName, "Page", "User", lName + "@localhost", "pw", false, true, true);
		long lID = RexExtractionTest.registeredAsset(lToken);
		login(lName, "pw");
		String lPage = run(new GetMethod(WebApp.baseUrl() + "/index.jsp?assetid=" + lID));
		assertTrue(lPage, lPage.contains("<b>" + RexClient.value("select name from assets where id = ?", lID) + " (1)</b>"));
	}

	@Test
	public void pagesBehindTheLoginSendStrangersToIt() throws Exception {
		String lRedirect = run(new GetMethod(WebApp.baseUrl() + "/index.jsp?assetid=1"));
		assertTrue(lRedirect, lRedirect.startsWith("302 " + WebApp.baseUrl() + "/cmee/login.jsp"));
		String lMessage = run(new GetMethod(WebApp.baseUrl() + "/diag/ImpExp"));
		assertTrue(lMessage, lMessage.contains("Please <a href=\""));
		String lForm = run(new GetMethod(WebApp.baseUrl() + lMessage.replaceAll("(?s).*<a href=\"([^\"]*)\">login</a>.*", "$1")));
		assertTrue(lForm, lForm.startsWith("200 ") && lForm.contains("name=\"password\""));
		String lPage = login("admin", "wrong");
		assertTrue(lPage, lPage.startsWith("200 ") && lPage.contains("Login failed"));
	}

	@Test
	public void invalidDatabaseSendsEveryPageToMaintenance() throws Exception {
		Field lInstance = ProductVersion.class.getDeclaredField("mInstance");
		Field lValid = ProductVersion.class.getDeclaredField("mDatabaseValid");
		lInstance.setAccessible(true);
		lValid.setAccessible(true);
		lValid.setBoolean(lInstance.get(null), false);
		try {
			assertTrue(run(new GetMethod(WebApp.baseUrl() + "/cmee/login.jsp")).startsWith("302 http://localhost:8080/maint.jsp"));
			assertTrue(run(new GetMethod(WebApp.baseUrl() + "/maint.jsp")).contains("maintenance mode"));
		} finally {
			lValid.setBoolean(lInstance.get(null), true);
		}
	}

	@Test
	public void userWithoutAListedRoleGetsTheDefaultLocation() {
		RbacRegistrySecUserBean lUser = new RbacRegistrySecUserBean();
		lUser.setRoleTypes(new RoleTypeBean[0]);
		assertEquals("index.jsp", ConfigurationBasedHomepageSelector.getInstance().getPrimaryHomepage(lUser));
	}
}
