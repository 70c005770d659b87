/*
 * Acts as the per-request session for the JSP pages, building on the enterprise session. It adds
 * product and version strings, accessors for the logged-in user that tolerate no user, an HTML
 * summary of that user, and link builders driven by server path settings. init must run first: it
 * sets a frame header and a random request token, and redirects to the maintenance page when the
 * database check fails. Otherwise it calls the superclass login and then reloads the user through
 * the app's user factory. Each checkLogin overload funnels into the superclass with this app's
 * login page.
 */
package com.renrevik.cmee.jsp;

import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.BuildTag;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.cmee.util.ProductVersion;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.EnterpriseSession;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.url.AssetURL;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CMEESession extends EnterpriseSession {

	/**
	 * Shared by every session; each path lookup below reads its settings through this broker.
	 */
	private static SettingsBroker settingsBroker = SettingsBroker.getInstance();

	/**
	 * Holds nothing to release; the connection opened in init is closed inside init itself.
	 */
	public void cleanup() {
		
	}
	
	public String getVersion() {
		// An empty build tag is shown as "unavailable", so version V with no tag gives "V
		// (unavailable)".
		return ProductVersion.CURRENT_PRODUCT_VERSION+" ("+(!BuildTag.getValue().equals("")?BuildTag.getValue():"unavailable")+")";
	}	
	
	public String getHelpLink() {
		return getHelpLink(null);
	}
	
	public String getHelpLink(String pTool) {
		return ProductVersion.getHelpLink(pTool);
	}
	

	public String getProductNameVersion() {
		// The full name-and-version string is HTML-escaped as one piece, so the parentheses and
		// build tag pass through the formatter too.
		return Formatter.formatForHTML(getProductName()+" v"+getVersion());
	}
	
	public String getProductTitle() {

		return Formatter.formatForHTML(getProductName());
	}
	
	
	
	
	/**
	 * Returns -1 when no user is attached to the login, so callers can tell the anonymous case
	 * from a real ID.
	 */
	public long getUserID() {
		if( getLogin().getUser() != null ) {
			return getLogin().getUser().getID();
		}
		return -1L;
	}

	/**
	 * This and the following user getters return an empty string, never null, when no user is
	 * attached.
	 */
	public String getUserName() {
		if( getLogin().getUser() != null ) {
			return getLogin().getUser().getUserName();
		}
		return "";
	}

	public String getEmail() {
		if( getLogin().getUser() != null ) {
			return getLogin().getUser().getEmailAddress();
		}
		return "";
	}
	public String getFullName() {
		if( getLogin().getUser() != null ) {
			return getLogin().getUser().getFullName();
		}
		return "";
	}

	public String getUserDisplayName() {
		if( getLogin().getUser() != null ) {
			return getLogin().getUser().getDisplayName();
		}
		return "";
	}

		/**
		 * Builds an HTML fragment of user name, departments, roles and projects, escaping each
		 * name and separating sections with blank lines. pConn is used only for the project lookup
		 * and stays open for the caller. Returns "" when nobody is logged in.
		 */
		public String getAboutString(DBconnection pConn) {
		if( getLogin().getUser() != null ) {
			ISecUser user = getLogin().getUser();
			
			StringBuffer sb = new StringBuffer();
			
			sb.append("You are logged in as \"").append(Formatter.formatForHTML(getUserName())).append("\"");
			sb.append(" (").append(Formatter.formatForHTML(getFullName())).append(")<br><br>\n\n");

			
			sb.append("Your departments are: ");
			Department[] departments								= user.getDepartments();
			for( int x=0; x<departments.length; x++ ) {
				if( departments[x] != null ) {
					// The comma is keyed on the array index, so it goes before each entry after
					// index 0.
					if( x>0 ) sb.append(", ");
					sb.append(Formatter.formatForHTML(departments[x].getName()));
				}
			}
			sb.append("<br><br>\n\n");
			
			sb.append("Your roles are: ");
			// The role list is raw, so each element is cast to RoleType below.
			List roles												= RBACHelper.getInstance().getRoleHolder(user.getID(), true).getRoleTypesList();
			for( int x=0; x<roles.size(); x++ ) {
				RoleType role 										= (RoleType)roles.get(x);
				if( role != null ) {
					if( x>0 ) sb.append(", ");
					sb.append(Formatter.formatForHTML(role.getName()));
				}
			}
			sb.append("<br><br>\n\n");
			
			sb.append("Your projects are: ");
			// Projects are read on the caller's connection by user ID.
			List projects											= ProjectFactory.getInstance().getProjectsByUser(pConn, user.getID());
			for( int x=0; x<projects.size(); x++ ) {
				Project project										= (Project)projects.get(x);
				if( project != null ) {
					if( x>0 ) sb.append(", ");
					sb.append(Formatter.formatForHTML(project.getName()));
				}
			}
			
			return sb.toString();
		} else {
			return "";
		}
	}
	
	
	
	
	@Override
	public void init(HttpServletRequest req, HttpServletResponse res) {
		// The overloads here default attemptLogin to true, and all of them ignore any HttpSession
		// argument.
		init(req, res, true);
	}
	
	public void init(HttpServletRequest req, HttpServletResponse res, HttpSession session) {
		init(req, res, true);
	}
	
	public void init(HttpServletRequest req, HttpServletResponse res, HttpSession ses, boolean attemptLogin) {
		init(req, res, attemptLogin);
	}
	
	@Override
	public void init(HttpServletRequest req, HttpServletResponse res, boolean attemptLogin) {

        // Set the X-Frame-Options header to prevent clickjacking
        if( res != null ) {
	        res.setHeader("X-Frame-Options", "SAMEORIGIN");
	    }
		

		// A fresh token is stored under "CSRFToken" on every init as the decimal text of a signed
		// int, so it can be negative, e.g. "-12345". If the algorithm is unavailable, the error is
		// logged and no attribute is set.
		try {
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			
			req.setAttribute("CSRFToken", (new Integer(secureRandom.nextInt())).toString());
		} catch (NoSuchAlgorithmException e) {
			DebugLog.getInstance().log(e.getMessage());
		}
		
		// Returning before super.init means no login state is set up when the database check
		// fails; the redirect goes to maint.jsp under the JSP path.
		if (!ProductVersion.isDatabaseValid()) {
			try {
				res.sendRedirect(
					res.encodeURL(
						concatUrl(
							settingsBroker.getStringSetting("cmee.server.paths.jsp"),
							"/maint.jsp")));
			} catch (IOException lEx) {
				lEx.printStackTrace();
			}
			return;
		}
		// Must come before the getLogin calls below, which read the state it sets up.
		super.init(req, res, attemptLogin);
		
		ISecUser secUser												= getLogin().getSecUser();
		AuthToken token													= getLogin().getAuthToken();
		
		// The user is reloaded only when an auth token exists. If the factory returns null, the
		// login keeps the user set by the superclass.
		if( token != null ) {		
			DBconnection lConn = null;
            try
            {
                lConn                                                           = new DBconnection("CMEESession.init");
                secUser                                                         = CMEESecUserFactory.getInstance().load(lConn, secUser.getID());
                if (secUser != null) {
                	getLogin().setUser(secUser);
                	// The first time a user is seen by this app, its app-specific record is
                	// created.
                	if( !CMEESecUserFactory.getInstance().existsInApp(lConn, secUser.getID())) {
                		CMEESecUserFactory.getInstance().saveAppSpecificData(lConn, new CMEESecUser(secUser));
                	}
                }
            }
            catch( LoggableException e ) {		
            	DebugLog.getInstance().log(e.getMessage());
            }
            catch( Exception ex ) {
            	DebugLog.getInstance().log(ex.getMessage());    
            }
            finally {
            	// The connection is cleaned up on every path, including after a logged failure.
            	if( lConn != null ) {
            		lConn.cleanup();
                	lConn = null;
            	}            	
            }
		}
	}

	
	@Override
	public boolean checkLogin() {
		// The defaults chain down as false, false, false before reaching the four-argument form.
		return checkLogin(false);
	}
	
    @Override
    public boolean checkLogin(boolean forceLogin) {
    	return checkLogin(forceLogin, false);
    }
    
  	@Override
  	public boolean checkLogin(boolean forceLogin, boolean forceIndex) {
		return checkLogin(forceLogin, forceIndex, false);
  	}
  	
    @Override
    public boolean checkLogin(boolean forceLogin, boolean forceIndex, boolean editWindow) {
    	String loginjsp="/cmee/login.jsp";
    	// Every checkLogin overload ends here with this fixed login page.
    	return super.checkLogin(forceLogin, forceIndex, editWindow, loginjsp);
    }
	
	
	
	
	public String getServletPath() {
		return settingsBroker.getStringSetting("cmee.server.paths.servlet");
	}
	
	@Override
	public String buildServletLink(String page) { 
		// A missing setting throws rather than building a relative link. The page is appended with
		// concatUrl, and when a response exists the URL goes through encodeURL.
		String url									= settingsBroker.getStringSetting("cmee.server.paths.servlet");
		if (url == null) {
			throw new RuntimeException("Missing path - does cmee.properties exist?");
		}
		url											= concatUrl(url, page);
		if (getResponse() != null) {
			url										= getResponse().encodeURL(url);
		}
		return url;
	}
	

	@Override
	public String buildJSPLink(String page) { 
		String url									= settingsBroker.getStringSetting("cmee.server.paths.jsp");
		if (url == null) {
			throw new RuntimeException("Missing path - does cmee.properties exist?");
		}
		url											= concatUrl(url, page);
		if (getResponse() != null) {
			url										= getResponse().encodeURL(url);
		}
		return url;
	}

	public AssetURL getAssetDetailJSPURL(long assetid) {
		// An empty page gives a link to the base JSP path, which the AssetURL combines with the
		// asset ID.
		AssetURL adurl								= new AssetURL(buildJSPLink(""), assetid);
		addDetailURLParams(adurl);
		return adurl;
	}

	public AssetURL getAssetDetailServletURL(long assetid) {
		AssetURL adurl								= new AssetURL(buildServletLink(""), assetid);
		addDetailURLParams(adurl);
		return adurl;
	}

	private void addDetailURLParams(AssetURL adurl) {
		// The renderAllButtons request parameter is treated as true when it is absent.
		if( getBooleanParameterValue("renderAllButtons", true) ) {
			adurl.showAllBtns();
		}
		else {
			adurl.hideAllBtns();
		}
		// The request's framework.authtoken parameter is carried into the detail link.
		adurl.setAuthToken(Formatter.formatParameter(getRequest(), "framework.authtoken"));
	}
	
	/**
	 * Unlike the servlet and JSP links, resource and image links skip encodeURL; the image link is
	 * HTML-escaped instead.
	 */
	public String buildResourceLink(String page) { 
		String url									= settingsBroker.getStringSetting("cmee.server.paths.resource");
		if (url == null) {
			throw new RuntimeException("Missing path - does cmee.properties exist?");
		}
		return concatUrl(url, page);
	}	

	public String buildImageLink(String page) { 
		String url									= settingsBroker.getStringSetting("cmee.server.paths.image");
		if (url == null) {
			throw new RuntimeException("Missing path - does cmee.properties exist?");
		}
		return Formatter.formatForHTML(concatUrl(url, page));
	}
	
	/**
	 * Compares without regard to case, so "TRUE" gives true and an absent parameter gives the
	 * default. Any other text, e.g. "yes", gives false, as does an exception while reading the
	 * parameter.
	 */
	public boolean getBooleanParameterValue(
		String pParameterName, 
		boolean pDefaultIfNotFound ) {
		
		boolean lValue								= false;
		
		String lParameterValue						= null;
		try
		{
			lParameterValue							= Formatter.formatParameter(getRequest(), pParameterName);
			if( lParameterValue != null ) {
				if( lParameterValue.compareToIgnoreCase("true") == 0 ) 
					lValue 							= true;
				else if( lParameterValue.compareToIgnoreCase("false") == 0 ) 
					lValue 							= false;
			}
			else {
				lValue 								= pDefaultIfNotFound;
			}
		} catch( Exception e ){
		} 
			
		return lValue;
	}

}
