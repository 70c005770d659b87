package com.renrevik.enterprise.authentication;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;
import com.renrevik.registry.resources.ProductBranding;
import com.renrevik.util.formatter.Formatter;
import com.xa.util.ObjectX;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.DigestException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Authentication session
 */
public class EnterpriseSession extends ObjectX {

    private static final long serialVersionUID = 1L;

    public static final boolean SECLOGIN_AS_SESSION_ATTRIB = true;

    // Add logging to the application.
    private static Category sLog = Category.getInstance(EnterpriseSession.class);

    private HttpSession session = null;

    private ISecLogin login = null;

    private HttpServletRequest req;

    private HttpServletResponse res;

    private String requestURI = "";

    private boolean showLoginPopup = true;

    private com.renrevik.util.formatter.Formatter formatter = new Formatter();

    private boolean mAuthenticationAttempted = false;

    public EnterpriseSession() {
    }

    /**
	 * @return the request
	 */
    public HttpServletRequest getRequest() {
        return req;
    }

    /**
	 * @return the response
	 */
    protected HttpServletResponse getResponse() {
        return res;
    }

    /**
	 * @return the session
	 */
    protected HttpSession getSession() {
        return session;
    }

    protected Formatter getFormatter() {
        return formatter;
    }

    /**
	 * @return different products protuct type and name
	 */
    public String getProductName() {
        return ProductBranding.getString("product.name.long");
    }

    /**
	 * @return different products copyright years
	 */
    public String getCopyrightYears() {
        return ProductBranding.getString("product.copyright.years");
    }

    /***
	 * @return different products copyright
	 */
    public String getCopyright() {
        String value = ProductBranding.getString("product.copyright.text");
        return getCopyrightYears() + " " + value;
    }

    public void setLong(String name, long value) {
        session.setAttribute(name, new Long(value));
    }

    public long getLong(String name) {
        return getLong(name, 0);
    }

    public long getLong(String name, long defvalue) {
        Long ret = (Long) session.getAttribute(name);
        if (ret == null) return defvalue;
        return ret.longValue();
    }

    public void setString(String name, String value) {
        session.setAttribute(name, value);
    }

    public String getString(String name) {
        return checkNull((String) session.getAttribute(name));
    }

    public ISecLogin getLogin() {
        return login;
    }

    private void saveLogin() {
        try {
            session.setAttribute("login", login);
            session.setAttribute("user", login.getUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(HttpServletRequest req) {
        init(req, null);
    }

    public void init(HttpServletRequest req, HttpServletResponse res) {
        init(req, res, false);
    }

    /**
	 * Initializes the user session. Loads cookies and attempts to log the user
	 * in automatically or request that they log in if the server settings allow
	 * it.
	 * 
	 * @param req
	 *            servlet request
	 * @param res
	 *            servlets response
	 * @param pAttemptLogin
	 *            login attempt
	 */
    public void init(HttpServletRequest req, HttpServletResponse res, boolean pAttemptLogin) {
        this.req = req;
        session = req.getSession(true);
        this.res = res;
        try {
            this.req.setCharacterEncoding("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (session.isNew()) sLog.debug("NEW JSESSION " + req.getRemoteAddr() + " id=" + session.getId() + " created=" + session.getCreationTime()
                + " requestUrl=" + req.getRequestURL());
        if (sLog.isDebugEnabled()) {
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (int i = 0; i < cookies.length; i++) {
                }
            }
        }

        if (req.getParameter("loginReturnUrl") != null) {
            String loginReturnUrl = req.getParameter("loginReturnUrl");
            setReturnUrl(loginReturnUrl);
        }

        // load previous session if in memory
        String lAuthTokenStr = req.getParameter("framework.authtoken");
        if (lAuthTokenStr == null || lAuthTokenStr.length() == 0) {
            try {
                login = (ISecLogin) session.getAttribute("login");
            } catch (Exception e) {
            }
        }

        if (login == null) {
            login = new SecLogin();
            saveLogin();
        }

        try {
            LoginContextWrapper lcw = LoginContextWrapper.getInstance();
            // remember showLoginPopup value between requests
            Boolean bShowLoginPopup = (Boolean) getSession().getAttribute("showLoginPopup");
            if (bShowLoginPopup == null) {
                showLoginPopup = lcw.isShowLoginPopup();
                getSession().setAttribute("showLoginPopup", new Boolean(showLoginPopup));
            } else {
                showLoginPopup = bShowLoginPopup.booleanValue();
            }
            try {
                lcw.authenticateToken(login.getAuthToken());
            } catch (LoggableException le) {
                // authtoken is no longer valid.
                // force user to log in later on in this function.
                login.setAuthToken(null);
            }

            if (pAttemptLogin && login.getAuthToken() == null) {
                // attempt automatic login
                AuthToken token = null;
                ISecUser secUser = null;
                boolean cookielogin = false;

                if (lAuthTokenStr != null) {
                    mAuthenticationAttempted = true;
                    try {
                        token = lcw.loginByToken(lAuthTokenStr);
                        if (token != null) {
                            session.setAttribute("enterprise.authtoken", token);
                        }
                    } catch (AuthenticationException ae) {
                        // authentication fails or need require
                    }
                }

                DBconnection lConn = null;
                try {
                    lConn = new DBconnection("EnterpriseSession.init");

                    // if token is null and cookies are allowed, try using them
                    if (token == null) {
                        if (lcw.isCookieAllow() && getLoginCookieArray(req).length > 0) {
                            mAuthenticationAttempted = true;
                            token = lcw.cookieLogin(lConn, req);
                            cookielogin = true;
                        }
                    }

                    // try container authentication if logging in by token and/or cookie fails
                    if (token == null) {
                        if (lcw.isContainerAuthentication()) {
                            token = lcw.containerLogin(lConn, req);
                        }
                    }
                } catch (Exception e) {
                    // catch login error
                    sLog.error(e);
                } finally {
                    if (lConn != null) {
                        lConn.cleanup();
                    }
                }

                if (token != null && token.getToken() != null && token.getToken().length() > 0) {
                    secUser = lcw.authenticateToken(token);
                    if (secUser != null) { // secUser may be null, in which case the user is not authenticated
                        // if login object exists from previous authentication
                        // in session, reuse it
                        login.setUser(secUser);
                        login.setAuthToken(token);

                        if (login.getSession() == null) {
                            if (session != null) {
                                // use session within EnterpriseSession object if
                                // we have one
                                login.setSession(session);
                            } else if (req.getSession() != null) {
                                // use session from request if we don't have one
                                login.setSession(req.getSession());
                            }
                        }

                        login.setUsedCookie(cookielogin);
                        login.setRemoteAddr(req.getRemoteAddr());
                        login.setRemoteHost(req.getRemoteHost());
                        login.setRemoteUser(req.getRemoteUser());
                        if (login != null && login.getAuthToken() != null && SettingsBroker.getInstance().getBooleanSetting("enterprise.security.cookielogin.allow")) {
                            clearCookies("renrevik.authtoken");
                            String lAuthToken = login.getAuthToken().getToken();
                            Cookie lAuthTokenCookie = new Cookie("renrevik.authtoken", lAuthToken);
                            createCookie(lAuthTokenCookie);
                        }
                        EnterpriseSessionManager.getInstance().registerLogin(login);
                        saveLogin();
                        showLoginPopup = lcw.isShowLoginPopup();

                        // if the user has attempted to log in but their
                        // account has not been approved, redirect them to
                        // the unapproved user page automatically
                        if (secUser.getActiveStatusInEnterprise() == ISecUser.STATUS_UNAPPROVED && !lcw.isAllowUnapprovedUserLogin()) {
                            RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher("/authentication/login_unapproved.jsp");
                            lRequestDispatcher.forward(getRequest(), getResponse());
                            return;
                        }
                    }
                }
            }
            requestURI = req.getRequestURI();

        } catch (AuthenticationException ae) {
            sLog.debug(ae);
        } catch (LoggableException le) {
            sLog.error(le);
        } catch (Exception e) {
            sLog.error(e);
        }

        // want to add headers to disable caching, etc.
        if (res != null) {
            // ensure that we always get current data from the server
            // ie. tells brower not to cache page
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar exp = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String nowString = sdf.format(now.getTime());
            exp.add(GregorianCalendar.DAY_OF_YEAR, 1);
            String expireString = sdf.format(exp.getTime());
            res.setHeader("Expires", expireString);
            res.setHeader("Last-Modified", nowString);
            // Set These for HTTP/1.1
            res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
            // Clear Cache
            res.setHeader("Pragma", "no-cache");
        }

    }

    /**
	 * Extract the number of times the user has has entered this object in their
	 * current session.
	 * 
	 * @return use count
	 */
    public long getUseCount() {
        return getLong("usecount");
    }

    public void setReturnUrl(String url) {
        setString("returnUrl", url);
        sLog.debug("jsession " + req.getRemoteAddr() + ": " + getSession().getId() + " | set return url: " + url);
    }

    public String getReturnUrl() {
        sLog.debug("jsession " + req.getRemoteAddr() + ": " + getSession().getId() + " | get return url: " + getString("returnUrl"));
        return Formatter.getString(getString("returnUrl"), "");
    }

    public void setUser(ISecUser user) {
        setUser(user, false);
    }

    public void setUser(ISecUser user, boolean usedCookie) {
        login.setUser(user);
        login.setUsedCookie(usedCookie);
        login.setRemoteAddr(req.getRemoteAddr());
        login.setRemoteHost(req.getRemoteHost());
        login.setRemoteUser(req.getRemoteUser());
        if (login != null && login.getAuthToken() != null && SettingsBroker.getInstance().getBooleanSetting("enterprise.security.cookielogin.allow")) {
            clearCookies("renrevik.authtoken");
            String lAuthToken = login.getAuthToken().getToken();
            Cookie lAuthTokenCookie = new Cookie("renrevik.authtoken", lAuthToken);
            createCookie(lAuthTokenCookie);
        }
        saveLogin();
    }

    public boolean isPasswordChangeEnabled() {
        boolean externalAuthentication = false;
        try {
            ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
            externalAuthentication = lc.isExternalAuthentication();
        } catch (AuthenticationException ae) {
            ae.printStackTrace();
        } catch (LoggableException le) {
            le.log();
        }
        if (externalAuthentication) {
            return false;
        }
        return true;
    }

    public boolean checkLogin() {
        return checkLogin(false);
    }

    public boolean checkLogin(boolean forceLogin) {
        return checkLogin(forceLogin, false);
    }

    public boolean checkLogin(boolean forceLogin, boolean forceIndex) {
        return checkLogin(forceLogin, forceIndex, false);
    }

    /**
	 * Checks to make sure that the user is logged in and recognized as a
	 * normal/guest user who has a valid password (not a MustChangePW user) when
	 * they attempt to access a non-login, non-guest page.
	 * 
	 * @param forceLogin
	 * @param forceIndex
	 * @param editWindow
	 * @return true if all checks pass
	 */
    public boolean checkLogin(boolean forceLogin, boolean forceIndex, boolean editWindow) {

        return checkLogin(forceLogin, forceIndex, editWindow, "");

    }

    /**
	 * Checks to make sure that the user is logged in and recognized as a
	 * normal/guest user who has a valid password (not a MustChangePW user) when
	 * they attempt to access a non-login, non-guest page.
	 * 
	 * @param forceLogin
	 * @param forceIndex
	 * @param editWindow
	 * @return true if all checks pass
	 */
    public boolean checkLogin(boolean forceLogin, boolean forceIndex, boolean editWindow, String loginjsp) {

        // Going to check AuthTokenCookie if we don't have an active user
        ISecUser secUser = login.getUser();
        String authTokenCookies = null;
        if (secUser == null && getRequest().getCookies() != null) {
        	for ( Cookie cookie : getRequest().getCookies()) {
        		if ( cookie.getName().equals("renrevik.authtoken")) { 
        			authTokenCookies=cookie.getValue();
        			
   	        		ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
   	        		
   	        		// if we have an authTokenCookie, authenticate the user
   					try {
   						if (authTokenCookies != null) {
   							secUser = lc.authenticateToken(authTokenCookies);
   							if (secUser != null) {
   	   							login.setUser(secUser);
   	   						}
   						}
   					} 
   					catch (Exception e) {
   						sLog.warn(e);
   					}
   					break;
    			}
    		}
        }

        // if the request is for a text editor popup, catch any authentication errors
        // and forward onto the session expired page
        if (secUser != null) {
            // check if user is required to change their password
            if (!checkPasswordChange()) return false;

            try {
                ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
                try {
                    if (login.getAuthToken() != null) {
                        // check if the authtoken is still valid for the user, throw an error, catch it and be done.
                        secUser = lc.authenticateToken(login.getAuthToken());
                    }
                    else if (authTokenCookies != null) {                    	
                    	secUser = lc.authenticateToken(authTokenCookies);
                    }
                } catch (LoggableException le) {
                    // invalidate the session and make the user log in again
                    try {
                        getSession().invalidate();
                        if (editWindow) {
                            RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher("/editSessionExpired.jsp");
                            lRequestDispatcher.forward(req, res);
                            return false;
                        }
                        // we are not opening a special edit window, so forward
                        // to the login servlet
                        String url = "/com.renrevik.enterprise.authentication.servlet.Login";
                        if (!forceIndex) {
                            if (getRequest().getQueryString() != null) {
                                String loginReturnUrl = HttpUtils.getRequestURL(req).toString();
                                loginReturnUrl += "?" + getRequest().getQueryString();
                                setReturnUrl(loginReturnUrl);
                                url += "?loginReturnUrl=" + URLEncoder.encode(loginReturnUrl, "UTF-8");
                            }
                        }

                        RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher(url);
                        lRequestDispatcher.forward(req, res);
                        return false;
                    } catch (Exception e) {
                        sLog.warn(e);
                        return false;
                    }
                }

                // if we can authenticate the user, return true, forcing their
                // login and/or redirecting back to index wont occur
                if (lc.isLoggedIn(secUser)) return true;
                try {
                    getSession().invalidate();
                    if (editWindow) {
                        RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher("/editSessionExpired.jsp");
                        lRequestDispatcher.forward(req, res);
                        return false;
                    }
                    // we are not opening a special edit window, so forward
                    // to the login servlet
                    String url = "/com.renrevik.enterprise.authentication.servlet.Login";
                    if (!forceIndex) {
                        if (getRequest().getQueryString() != null) {

                            String loginReturnUrl = HttpUtils.getRequestURL(req).toString();
                            loginReturnUrl += "?" + getRequest().getQueryString();
                            setReturnUrl(loginReturnUrl);
                            url += "?loginReturnUrl=" + URLEncoder.encode(loginReturnUrl, "UTF-8");
                        }
                    }

                    RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher(url);
                    lRequestDispatcher.forward(req, res);
                } catch (Exception e) {
                    // Do nothing, it was just an exception from trying to back
                    // out of the bad page
                    sLog.warn(e);
                }
                return false;

            } catch (LoggableException le) {
                // authenticate exception, most likely need to log in
                le.printStackTrace();
                return false;
            } catch (AuthenticationException ae) {
                // authenticate exception, most likely need to log in
                System.out.println(ae.getMessage());
                return false;
            }

        }

        if (forceLogin) {
            try {
                if (editWindow) {
                    RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher("/editSessionExpired.jsp");
                    lRequestDispatcher.forward(req, res);
                    return false;
                }
                // we are not opening a special edit window, so forward to
                // the login servlet
                String url = "/com.renrevik.enterprise.authentication.servlet.Login";
                if (!forceIndex) {
                    String loginReturnUrl = HttpUtils.getRequestURL(req).toString();
                    if (getRequest().getQueryString() != null) loginReturnUrl += "?" + getRequest().getQueryString();
                    setReturnUrl(loginReturnUrl);
                    url += "?loginReturnUrl=" + URLEncoder.encode(loginReturnUrl, "UTF-8");
                }
                RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher(url);
                lRequestDispatcher.forward(req, res);
            } catch (Exception e) {
                sLog.warn(e);
            }
            // null user
            return false;
        }
        // null user and not forcelogin
        return false;
    }

    /**
	 * @return false if the user was forwarded to the password change page
	 */
    public boolean checkPasswordChange() {
        if (login.getUser() != null && login.getUser().isMustChangePassword()) {
            // don't require LDAP users to change their passwords here
            if (SettingsBroker.getInstance().getBooleanSetting("enterprise.authentication.ldap.enabled") && SettingsBroker.getInstance().getStringSetting("ldap.host") != null
                    && SettingsBroker.getInstance().getStringSetting("ldap.host").length() != 0) {
                return true;
            } else {
                /*
                 * This user is required to change their password, interrupt this page and have them change their password
                 */
                setReturnUrl(HttpUtils.getRequestURL(req).toString());
                try {
                    RequestDispatcher lRequestDispatcher = getRequest().getSession().getServletContext().getRequestDispatcher(
                            "/com.renrevik.enterprise.authentication.servlet.ChangePassword?required=yes");
                    lRequestDispatcher.forward(getRequest(), getResponse());
                    return false;
                } catch (IOException ioe) {
                    // Do nothing
                } catch (ServletException se) {
                    // Do nothing
                }
                return false;
            }
        }
        return true;
    }

    /**
	 * @param mustchangepw
	 *            true sets the user to have to change their password
	 */
    public void setMustChangePw(boolean mustchangepw) {
        login.getUser().setMustChangePassword(mustchangepw);
    }

    public String concatUrl(String base, String page) {
        String newUrl = "";
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        if (page.startsWith("/")) page = page.substring(1);
        newUrl = base + "/" + page;
        return newUrl;
    }

    public boolean showLoginPopup() {
        return showLoginPopup;
    }

    public void setShowLoginPopup(boolean showLoginPopup) {
        this.showLoginPopup = showLoginPopup;
        getSession().setAttribute("showLoginPopup", new Boolean(showLoginPopup));
    }

    public void resetLoginPopup() {
        setShowLoginPopup(false);
    }

    public String getField() {
        String html = "";
        html += "<input type=hidden name=source value=\"" + Formatter.formatForHTML(requestURI) + "\">";
        return html;
    }

    public void createCookie(String name, String value) {
        // Cookie must have value, so encode url here
        try {
            createCookie(new Cookie(name, URLEncoder.encode(value, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createCookie(Cookie c) {
        c.setMaxAge(365 * 24 * 60 * 60);
        Iterator pathIter = getCookiePaths();
        while (pathIter.hasNext()) {
            String path = (String) pathIter.next();
            c.setPath(path);
            getResponse().addCookie(c);
        }
    }

    public boolean createLoginCookie() {
        boolean ret = true;
        try {
            EncryptedPassword encryptedPassword = new EncryptedPassword();
            SecureRandom r = new SecureRandom();
            String cookieValue = "";
            cookieValue = getRequest().getRemoteAddr() + r.nextLong();
            cookieValue = encryptedPassword.digest(cookieValue);
            Cookie logincookie = new Cookie("renrevik.userlogin", cookieValue);
            ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
            lc.addCookie(login.getUser().getID(), logincookie);
            createCookie(logincookie);
            ret = true;
        } catch (DigestException de) {
            de.printStackTrace();
            ret = false;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public boolean createLoginCookie(HttpServletRequest pReq) {
        boolean ret = true;
        try {
            EncryptedPassword encryptedPassword = new EncryptedPassword();
            SecureRandom r = new SecureRandom();
            String cookieValue = "";
            cookieValue = pReq.getRemoteAddr() + r.nextLong();
            cookieValue = encryptedPassword.digest(cookieValue);
            Cookie logincookie = new Cookie("renrevik.userlogin", cookieValue);
            ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
            lc.addCookie(login.getUser().getID(), logincookie);
            createCookie(logincookie);
            ret = true;
        } catch (DigestException de) {
            ret = false;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public void clearCookies(String name) {
        Cookie c = new Cookie(name, "");
        c.setMaxAge(0);
        Iterator pathIter = getCookiePaths();
        while (pathIter.hasNext()) {
            String path = (String) pathIter.next();
            c.setPath(path);
            getResponse().addCookie(c);
        }
    }

    public boolean clearLoginCookies() {
        Cookie[] cookies = getLoginCookieArray();
        for (int i = 0; i < cookies.length; i++) {
            Cookie loginCookie = cookies[i];
            ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
            lc.removeCookie(loginCookie);
        }
        clearCookies("renrevik.userlogin");
        return true;
    }

    /**
	 * @return Iterator of login cookies that exists for this user.
	 */
    public Iterator getLoginCookies() {
        return getLoginCookies(getRequest());
    }

    /**
	 * @param request
	 */
    protected Iterator getLoginCookies(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        ArrayList logins = new ArrayList();

        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                try {
                    if (cookies[i].getName().equals("renrevik.userlogin") && (!cookies[i].getValue().equals(""))) {
                        ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
                        if (lc.hasLoginCookie(cookies[i])) logins.add(cookies[i]);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return logins.iterator();
    }

    public Cookie[] getLoginCookieArray() {
        return getLoginCookieArray(getRequest());
    }

    protected Cookie[] getLoginCookieArray(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
        cookies = lc.getLoginCookies(cookies);
        return cookies;
    }

    /**
	 * @return Iterator of the cookie paths
	 */
    public Iterator getCookiePaths() {
        ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
        return lc.getCookiePaths();
    }

    public ArrayList getSIDCookies() {
        Cookie[] cookies = getRequest().getCookies();
        ArrayList ret = new ArrayList();

        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                try {
                    if (cookies[i].getName().equals("cmeesid") && (!cookies[i].getValue().equals("")))

                        ret.add(cookies[i].getValue());
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return ret;
    }

    public String buildServletLink(String page) {
        ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
        return Formatter.formatForHTML(getResponse().encodeURL(concatUrl(lc.getUrlPathServlet(), page)));
    }

    public String buildJSPLink(String page) {
        ILoginContext lc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
        return Formatter.formatForHTML(getResponse().encodeURL(concatUrl(lc.getUrlPathJsp(), page)));
    }

    @Override
    public String toString() {
        String lReturn = "";
        lReturn = session.getId() + " [" + session.getCreationTime() + "] " + login.toString();
        return lReturn;
    }

    /**
	 * user has attempted auto-login (by auth token parameter or login cookie)
	 * 
	 * @return true if automatic login was attempted
	 */
    public boolean isAuthenticationAttempted() {
        return mAuthenticationAttempted;
    }

    public void setAuthenticationAttempted(boolean authenticationAttempted) {
        mAuthenticationAttempted = authenticationAttempted;
    }
}
