package com.renrevik.enterprise.deltav.servlet;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.StoreException;
import com.renrevik.enterprise.deltav.store.StoreFactoryImpl;
import com.renrevik.enterprise.deltav.store.cc.ObjectNotFound;
import com.renrevik.log4j.Category;
import com.renrevik.security.ISecurityProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebDAV front end of the FlashDAV stores. A request is first authenticated by the configured
 * providers, then handed to the store mounted at its path below this servlet's mapping
 * (StoreFactoryImpl.resolveStore), which checks the permission and runs the method's command.
 */
public class FlashDavServlet extends HttpServlet {
	private static Category sLog = Category.getInstance(FlashDavServlet.class);

	/**
	 * Init parameter: class names (comma separated) of the ISecurityProvider instances that
	 * authenticate callers; the first one able to authenticate the request and accepting it wins.
	 */
	public static final String PARAM_AUTHENTICATION_PROVIDERS = "authentication.providers";

	/** Cookie holding a login's authentication token. */
	public static final String COOKIE_AUTHTOKEN = "renrevik.authtoken";

	protected List mProviders = new ArrayList();

	public void init() throws ServletException {
		StringTokenizer lNames = new StringTokenizer(getInitParameter(PARAM_AUTHENTICATION_PROVIDERS), ", ");

		while (lNames.hasMoreTokens()) {
			try {
				mProviders.add(Class.forName(lNames.nextToken()).newInstance());
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	/**
	 * Every method, the DeltaV ones included, goes to the store; an unauthenticated caller is
	 * asked for Basic credentials.
	 */
	protected void service(HttpServletRequest pReq, HttpServletResponse pRes) throws ServletException, IOException {
		IStore lStore = null;

		if (!isAuthenticated(pReq, pRes)) {
			pRes.setHeader("WWW-Authenticate", "Basic realm=\"FlashDAV\"");
			pRes.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		lStore = StoreFactoryImpl.getInstance().resolveStore(PathHelper.getRelativePath(pReq));
		if (lStore == null) {
			pRes.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		try {
			lStore.doMethod(pReq.getMethod(), getServletConfig(), pReq, pRes, PathHelper.determineResourceRequestType(pReq));
		} catch (StoreException e) {
			pRes.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, e.getMessage());
		} catch (ObjectNotFound e) {
			pRes.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		}
	}

	/**
	 * Offers the request's Basic credentials, its authtoken parameter and its token cookies to
	 * the providers.
	 */
	protected boolean isAuthenticated(HttpServletRequest pReq, HttpServletResponse pRes) {
		Map lParams = new HashMap();
		String lAuthorization = pReq.getHeader("Authorization");
		List lCookies = new ArrayList();
		Cookie[] lReqCookies = pReq.getCookies();

		lParams.put("request", pReq);
		lParams.put("response", pRes);
		lParams.put("authorization", lAuthorization);
		lParams.put("authtoken", pReq.getParameter("authtoken"));
		if (lAuthorization != null && lAuthorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String lCredentials = new String(Base64.getDecoder().decode(lAuthorization.substring(6).trim()));
			int lColon = lCredentials.indexOf(':');

			if (lColon >= 0) {
				lParams.put("username", lCredentials.substring(0, lColon));
				lParams.put("password", lCredentials.substring(lColon + 1));
			}
		}
		for (int i = 0; lReqCookies != null && i < lReqCookies.length; i++) {
			if (COOKIE_AUTHTOKEN.equals(lReqCookies[i].getName()))
				lCookies.add(lReqCookies[i]);
		}
		lParams.put("cmeeusercookies", lCookies);

		for (Iterator lIter = mProviders.iterator(); lIter.hasNext();) {
			ISecurityProvider lProvider = (ISecurityProvider) lIter.next();

			try {
				if (lProvider.canAuthenticate(lParams) && lProvider.isAuthenticated(lParams))
					return true;
			} catch (Exception e) {
				sLog.error("FlashDavServlet::isAuthenticated provider [" + lProvider.getClass().getName() + "] failed", e);
			}
		}
		return false;
	}
}
