package com.renrevik.enterprise.authentication.server;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.def.DefaultConfiguration;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.secureuser.SecurityConfiguration;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.util.formatter.Formatter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Authenticates users through the configured login modules and manages the
 * resulting authentication tokens and login cookies.
 */
public class LoginContext implements ILoginContext {
	public LoginContext() {
	}

	/**
	 * Logs in through the first registered pluggable module, runs securityCheck with that module's
	 * internal-checking flag, and returns a token carrying the user's login messages. Every
	 * failure is rethrown, and an empty module list raises a LoggableException.
	 */
	public AuthToken login(DBconnection pConn, Map loginAttributes)
			throws AuthenticationException, LoggableException {
		AuthToken authToken = null;

		// get the list of registered login modules...
		ArrayList pluggableLoginModules = (ArrayList) LoginContextConfiguration
				.getInstance().getPluggableLoginModules();

		// didn't find any...
		if (pluggableLoginModules.size() == 0) {
			LoggableException le = new LoggableException(
					"No registered LoginModules");
			le.log();
			throw le;
		}

		for (int i = 0; i < pluggableLoginModules.size(); i++) {
			// only the first login module is used: success breaks out of the
			// loop and every failure throws
			try {
				// get the first registered login module and
				// instantiate the class
				RegisteredLoginModule rlm = (RegisteredLoginModule) pluggableLoginModules
						.get(i);
				// A fresh module instance is created for every attempt through its no-argument
				// constructor.
				ILoginModule loginModule = (ILoginModule) Class.forName(
						rlm.getClassname()).newInstance();

				// this will throw an authenticationexception is the user is
				// not
				// authenticated so it works as a login filter
				ISecUser secUser = loginModule.login(pConn, loginAttributes);

				// do a check for a null secUser. If the call to login
				// does not throw an exception, a secUser should
				// be returned.
				if (secUser == null) {
					LoggableException le = new LoggableException(
							"The registered LoginModule returned a null SecUser");
					le.log();
					throw le;
				}

				String msg = "";
				// securityCheck throws code 11 when an expired password is granted a grace login.
				// The login then continues and the message goes onto the token; any other code
				// ends the attempt.
				try {
					securityCheck(pConn, secUser, rlm.getInternalChecking());
				} catch (AuthenticationException ae) {
					// a grace login is acceptable, we'll get the message and
					// save it
					if (ae.getExceptionCode() == 11) {
						msg = ae.getMessage();
					} else {
						throw ae;
					}
				}

				// we have succesfully authenticated, lets generate a
				// token
				authToken = AuthTokenManager.getInstance().registerSecUser(
						secUser);

				// A null token becomes a LoggableException through the generic catch below, so no
				// user is reported logged in without one.
				if (authToken == null) {
					throw new Exception("authToken is null");
				}

				// set the authtoken to the classname of the LoginModule
				// that was used to log in.
				authToken.setLoginModuleClassname(rlm.getClassname());

				// put some messages on the token for the users view
				if (msg != null && msg.length() > 0) {
					authToken.addMessage(msg);
				}

				// get the last login info and put it on the authtoken
				Formatter formatter = new Formatter();
				// get the date of each failed login attempt, if any exist, and
				// add
				// them to the token
				Date[] failureDates = AuditLog.getInstance().getFailureDates(
						pConn, secUser.getID());
				// Messages reach the token in this order: the grace message, each failed attempt,
				// then the last success.
				if (failureDates != null) {
					for (int j = 0; j < failureDates.length; j++) {
						String loginMsg = "Failed login attempt at: "
								+ formatter.formatLongDate(failureDates[j])
										.toString();
						authToken.addMessage(loginMsg);
					}
				}
				// set the date of the last successfully login and add
				// it to the token
				Date lastSuccessDate = AuditLog.getInstance().getLastSuccess(
						pConn, secUser.getID());
				if (lastSuccessDate != null) {
					String loginMsg = "Last successful login at: "
							+ formatter.formatLongDate(lastSuccessDate)
									.toString();
					authToken.addMessage(loginMsg);
				}

				// The failure dates and last success were read before this success is logged, so
				// "Last successful login" names the previous login, not this one.
				AuditLog.getInstance().logSuccessfulLogin(secUser.getID(),
						loginModule.getClass().getName());
				// exit loop
				break;
			} catch (AuthenticationException ae) {
				// Only exception code 1 is audited and counted toward lockout; other codes are
				// rethrown untouched. An unknown username is logged with id -1 and never locks an
				// account.
				if (ae.getExceptionCode() == AuthenticationException.INVALID_USERNAME_PASSWORD) {
					String userName = (String) loginAttributes.get("username");
					userName = userName == null ? "" : userName;
					ISecUser secUser = SecUserFactory.getInstance()
							.loadUserByUsername(pConn, userName);
					long secUserID = (secUser == null ? -1L : secUser.getID());
					AuditLog.getInstance().logInvalidPassword(secUserID,
							"Login attempt failed for Username '" + userName
									+ "'");

					// lock the account once the number of failed attempts
					// reaches the configured maximum (0 disables the check)
					long maxAttempts = SecurityConfiguration.getInstance()
							.getMaxAttempts();
					// The count is read after this attempt was passed to logInvalidPassword. With
					// maxAttempts 3, the account is locked once getFailureCount reports 3 or more.
					if (maxAttempts > 0 && secUserID != -1) {
						if (AuditLog.getInstance().getFailureCount(pConn,
								secUserID) >= maxAttempts) {
							AuditLog.getInstance()
									.logIntrusionLockout(secUserID);
							SecUserFactory.getInstance().lockout(pConn,
									secUserID);
						}
					}
				}
				// pass the exception down the chain
				throw ae;
			} catch (LoggableException le) {
				le.log();
				throw le;
			} catch (Exception e) {
				// Any other failure is wrapped in a LoggableException that keeps only
				// e.toString(), such as a class that cannot be loaded or cast, or a null token.
				// The stack trace goes to standard output.
				LoggableException le = new LoggableException(e.toString());
				le.log();
				System.out.println("root cause:");
				e.printStackTrace();
				throw le;
			}

		}

		// Each pass either breaks after a non-null token or throws, so a token is always returned
		// here.
		return authToken;
	}

	/**
	 * Always uses the module at index 0, the same one login uses. The token comes from
	 * "enterprise.authtoken". The module is told first, then the token is dropped from the
	 * manager.
	 */
	public void logout(Map logoutAttributes) throws AuthenticationException,
			LoggableException {
		String loginModuleClassname = "";

		// get the first registered login module's classname
		RegisteredLoginModule lm = (RegisteredLoginModule) LoginContextConfiguration
				.getInstance().getPluggableLoginModules().get(0);
		loginModuleClassname = lm.getClassname();

		try {
			// try and instantiate the loginmodule (if it does not
			// exist,
			// throw that exception)
			ILoginModule loginModule = (ILoginModule) Class.forName(
					loginModuleClassname).newInstance();
			// get the authToken and remove it
			AuthToken authToken = (AuthToken) logoutAttributes
					.get("enterprise.authtoken");

			// still tell the loginmodule that we're logging out
			loginModule.logout(authToken);

			// remove the token from the tokenmanager
			AuthTokenManager.getInstance().remove(authToken);
		} catch (AuthenticationException ae) {
			throw ae;
		} catch (LoggableException le) {
			le.printStackTrace();
			le.log();
			throw le;
		} catch (Exception e) {
			e.printStackTrace();
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
	}

	public ISecUser authenticateToken(AuthToken authToken)
			throws AuthenticationException, LoggableException {
		return AuthTokenManager.getInstance().get(authToken);
	}

	/**
	 * Returns null when the token string is not known to the manager.
	 */
	public ISecUser authenticateToken(String token)
			throws AuthenticationException, LoggableException {
		ISecUser secUser = null;
		AuthToken authToken = AuthTokenManager.getInstance().get(token);
		if (authToken != null) {
			secUser = AuthTokenManager.getInstance().get(authToken);
		}
		return secUser;
	}

	public AuthToken getAuthToken(String token)
			throws AuthenticationException, LoggableException {
		return AuthTokenManager.getInstance().get(token);
	}

	public ISecLogin getSecLogin(long id) throws AuthenticationException,
			LoggableException {
		return AuthTokenManager.getInstance().getSecLogin(id);
	}

	/**
	 * Same flow as login but through the container module, with no failed-attempt or last-success
	 * messages and no lockout counting.
	 */
	public AuthToken containerLogin(DBconnection pConn, Map loginAttributes)
			throws AuthenticationException, LoggableException {

		AuthToken authToken = null;

		try {
			// instantiate an instance of the container login module and
			// login
			RegisteredLoginModule rlm = LoginContextConfiguration
					.getInstance().getContainerLoginModule();
			ILoginModule loginModule = (ILoginModule) Class.forName(
					rlm.getClassname()).newInstance();
			ISecUser secUser = loginModule.login(pConn, loginAttributes);

			// do a check for a null secUser. If the call to login
			// does not throw an exception, a secUser should be returned.
			if (secUser == null) {
				LoggableException le = new LoggableException(
						"The Container LoginModule returned a null SecUser");
				le.log();
				throw le;
			}

			String msg = "";
			try {
				securityCheck(pConn, secUser, rlm.getInternalChecking());
			} catch (AuthenticationException ae) {
				// a grace login is acceptable, we'll get the message and save it
				if (ae.getExceptionCode() == 11) {
					msg = ae.getMessage();
				} else {
					throw ae;
				}
			}

			// we have succesfully authenticated, lets generate a token
			authToken = AuthTokenManager.getInstance().registerSecUser(secUser);

			// set the authtoken to the classname of the container LoginModule
			authToken.setLoginModuleClassname(rlm.getClassname());

			// put some messages on the token for the users view
			if (!msg.equals("")) {
				authToken.addMessage(msg);
			}

			AuditLog.getInstance().logSuccessfulLogin(secUser.getID(),
					loginModule.getClass().getName());

			return authToken;
		} catch (AuthenticationException ae) {
			throw ae;
		} catch (LoggableException le) {
			le.log();
			throw le;
		} catch (Exception e) {
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
	}

	/**
	 * Same flow as login but through the cookie module. That module only sees cookies kept by
	 * getLoginCookies, and the array it gets is never null.
	 */
	public AuthToken cookieLogin(DBconnection pConn, Map loginAttributes)
			throws AuthenticationException, LoggableException {

		AuthToken authToken = null;

		try {
			/*
			 * Keep only the known login cookies before handing the
			 * attributes to the cookie login module.
			 */
			Cookie[] lCookies = (Cookie[]) loginAttributes
					.get("renrevik.cookie.array");
			// retrieve the cookie
			lCookies = getLoginCookies(lCookies);

			// remove easy login cookie attribute from loginAttributes
			loginAttributes.remove("renrevik.cookie.array");
			// reenter easy login cookie attribute into loginAttributes with the
			// valid login cookies, if any
			loginAttributes.put("renrevik.cookie.array",
					lCookies);

			// instantiate an instance of the cookie login module and login
			RegisteredLoginModule rlm = LoginContextConfiguration
					.getInstance().getCookieLoginModule();
			ILoginModule loginModule = (ILoginModule) Class.forName(
					rlm.getClassname()).newInstance();
			ISecUser secUser = loginModule.login(pConn, loginAttributes);

			// do a check for a null secUser. If the call to login
			// does not throw an exception, a secUser should be returned.
			if (secUser == null) {
				LoggableException le = new LoggableException(
						"The Cookie LoginModule returned a null SecUser");
				le.log();
				throw le;
			}

			String msg = "";
			try {
				securityCheck(pConn, secUser, rlm.getInternalChecking());
			} catch (AuthenticationException ae) {
				// a grace login is acceptable, we'll get the message and save it
				if (ae.getExceptionCode() == 11) {
					msg = ae.getMessage();
				} else {
					throw ae;
				}
			}

			// we have succesfully authenticated, lets generate a token
			authToken = AuthTokenManager.getInstance().registerSecUser(secUser);

			// set the authtoken to the classname of the cookie LoginModule
			authToken.setLoginModuleClassname(rlm.getClassname());

			// put some messages on the token for the users view
			if (!msg.equals("")) {
				authToken.addMessage(msg);
			}

			// get the last login info and put it on the authtoken
			Formatter formatter = new Formatter();
			// get the date of each failed login attempt, if any exist, and add
			// them to the token
			Date[] failureDates = AuditLog.getInstance().getFailureDates(
					pConn, secUser.getID());
			if (failureDates != null) {
				for (int j = 0; j < failureDates.length; j++) {
					String loginMsg = "Failed login attempt at: "
							+ formatter.formatLongDate(failureDates[j])
									.toString();
					authToken.addMessage(loginMsg);
				}
			}
			// set the date of the last successfully login and add it to the
			// token
			Date lastSuccessDate = AuditLog.getInstance().getLastSuccess(
					pConn, secUser.getID());
			if (lastSuccessDate != null) {
				String loginMsg = "Last successful login at: "
						+ formatter.formatLongDate(lastSuccessDate).toString();
				authToken.addMessage(loginMsg);
			}

			AuditLog.getInstance().logSuccessfulLogin(secUser.getID(),
					loginModule.getClass().getName());

			return authToken;
		} catch (AuthenticationException ae) {
			throw ae;
		} catch (LoggableException le) {
			le.log();
			throw le;
		} catch (Exception e) {
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}

	}

	public ISecLogin[] getLoggedInUsers() throws AuthenticationException,
			LoggableException {
		return AuthTokenManager.getInstance().getLoggedInUsers();
	}

	public Map getLoggedInUserMap() throws AuthenticationException,
			LoggableException {
		return AuthTokenManager.getInstance().getLoggedInUserMap();
	}

	public boolean isLoggedIn(ISecUser secUser)
			throws AuthenticationException, LoggableException {
		return AuthTokenManager.getInstance().isLoggedIn(secUser);
	}

	/*
	 * A secondary security check. After the user is authenticated, this method
	 * will do a quick check of a few things surrounding the login attempt. If
	 * SecurityCheck completes successfully, no error will be thrown. If an
	 * error is caught, an AuthenticationException will be thrown with
	 * explanation.
	 */
	private void securityCheck(DBconnection pConn, ISecUser secUser,
			boolean secondarySecurityChecks) throws EntityException,
			AuthenticationException, SecUserException, LoggableException {
		// if this user has been locked out, reject the login
		// attempt
		if (secUser.getActiveStatusInEnterprise() == ISecUser.STATUS_PASSWORD_LOCKED_OUT) {
			// These status checks run even when secondarySecurityChecks is false.
			throw new AuthenticationException("User is locked out",
					AuthenticationException.USER_IS_LOCKED_OUT);
		}

		// if this user has been inactivated, reject the login
		// attempt
		if (secUser.getActiveStatusInEnterprise() == ISecUser.STATUS_INACTIVE) {
			throw new AuthenticationException("User is inactive",
					AuthenticationException.USER_IS_INACTIVE);
		}

		// unapproved users may only log in when the configuration allows it
		if (secUser.getActiveStatusInEnterprise() == ISecUser.STATUS_UNAPPROVED
				&& !SecurityConfiguration.getInstance()
						.isAllowUnapprovedUserLogin()) {
			throw new AuthenticationException(
					"Unapproved user login not allowed",
					AuthenticationException.UNAPPROVED_USER_LOGIN_NOT_ALLOWED);
		}

		if (secondarySecurityChecks) {
			// if secondary security checks are turned on, check these out

			// check to see if this user has gone over their maximum concurrent
			// users number
			long maxCount = SecurityConfiguration.getInstance()
					.getMaxConcurrentUsers();
			// A maximum of 0 or less disables the limit. The +1 counts the login in progress, so
			// with a maximum of 2 and two live logins, 3 > 2 rejects it.
			if (maxCount > 0) {
				if ((AuthTokenManager.getInstance().getConcurrentLoginCount(
						secUser.getID()) + 1) > maxCount) {
					throw new AuthenticationException(
							"Maximum concurrent logins exceeded",
							AuthenticationException.MAX_CONCURRENT_LOGINS_EXCEEDED);
				}
			}

			// check to see if the user's password has expired...
			// if so, throw an AuthenticationException so the message
			// can be displayed to them
			int expirePeriod = SecurityConfiguration.getInstance()
					.getPasswordExpirationDays();
			// Expiry applies only with a positive period and when neither never-expires nor
			// must-change is set. With no recorded password change and no first success, the
			// password never counts as expired.
			if (expirePeriod > 0) {
				// if passwordneverexpires boolean is true, skip this checking
				if (!secUser.isPasswordNeverExpires()) {
					// if the user has the mustchangepassword flag set,
					// ignore this checking
					if (!secUser.isMustChangePassword()) {
						boolean expired = false;

						// get the date of the users last successful password
						// change as reported by the audit log
						Date lastPasswordDate = AuditLog.getInstance()
								.getLastPasswordChangeDate(pConn,
										secUser.getID());
						// if the user hasn't changed their password yet, use
						// their first successful login
						if (lastPasswordDate == null) {
							lastPasswordDate = AuditLog.getInstance()
									.getFirstSuccess(pConn, secUser.getID());
						}
						// if we still couldn't find a date, ignore this part
						if (lastPasswordDate != null) {
							// Expiry is the last change plus expirePeriod calendar days, compared
							// with now. With 90 days, a password changed 91 days ago is expired.
							Calendar c = Calendar.getInstance();
							c.setTime(lastPasswordDate);
							c.add(Calendar.DAY_OF_YEAR, expirePeriod);
							Calendar today = Calendar.getInstance();
							today.setTime(new Date());

							if (c.before(today)) {
								// the users password is old!
								expired = true;
							}
						}

						if (expired) {
							// compare the grace logins used so far with the
							// configured maximum
							int graceLogins = AuditLog.getInstance()
									.getGraceLogins(pConn, secUser.getID());
							int maxGraceLogins = SecurityConfiguration
									.getInstance()
									.getPasswordExpirationGracelogins();
							// Once the used grace logins reach the maximum, the user is flagged to
							// change the password and refused with code 10. A maximum of 0 refuses
							// the first expired login.
							if (graceLogins >= maxGraceLogins) {
								AuditLog.getInstance().logExpirationLockout(
										pConn, secUser.getID());
								secUser.setMustChangePassword(true);
								throw new AuthenticationException(
										"Maximum grace logins exceeded",
										10);
							} else {
								// The remaining count treats the current login as used, so with a
								// maximum of 3 and 1 used it reads "Grace logins remaining: 1".
								// The grace login is logged before the code-11 exception that
								// callers treat as success.
								String msg = "Grace logins remaining: "
										+ (maxGraceLogins - graceLogins - 1);
								AuditLog.getInstance()
										.logGraceLogin(secUser.getID());
								throw new AuthenticationException(msg,
										11);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * Are users in this instance to be authenticated externally.
	 * 
	 * @return boolean true if user authentication is done externally.
	 */
	public boolean isExternalAuthentication() throws AuthenticationException,
			LoggableException {
		return LoginContextConfiguration.getInstance()
				.isExternalAuthentication();
	}

	/**
	 * 
	 * Are users in this instance to be authenticated by a Container.
	 * 
	 * @return boolean true if user will be authenticated by a Container.
	 */
	public boolean isContainerAuthentication() {

		return LoginContextConfiguration.getInstance()
				.getContainerLoginModule().getEnabled();
	}

	/**
	 * Uses the same module selection and failure handling as login, including lockout. It returns
	 * the user without securityCheck, a token, or a success audit entry.
	 */
	public ISecUser authenticateLogin(DBconnection pConn,
			Map pLoginAttributes) throws AuthenticationException,
			LoggableException {

		ISecUser lSecUser = null;

		// get the list of registered login modules
		ArrayList pluggableLoginModules = (ArrayList) LoginContextConfiguration
				.getInstance().getPluggableLoginModules();

		// didn't find any
		if (pluggableLoginModules.size() == 0) {
			LoggableException le = new LoggableException(
					"No registered LoginModules");
			le.log();
			throw le;
		}

		for (int i = 0; i < pluggableLoginModules.size(); i++) {
			// only the first login module is used: success breaks out of the
			// loop and every failure throws
			try {
				// get the first login module and instantiate the class
				RegisteredLoginModule rlm = (RegisteredLoginModule) pluggableLoginModules
						.get(i);

				ILoginModule loginModule = (ILoginModule) Class.forName(
						rlm.getClassname()).newInstance();

				// this will throw an authenticationexception is the user is not
				// authenticated so it works as a login filter
				lSecUser = loginModule.login(pConn, pLoginAttributes);

				// do a check for a null secUser. If the call to login
				// does not throw an exception, a secUser should
				// be returned.
				if (lSecUser == null) {
					LoggableException le = new LoggableException(
							"The registered LoginModule returned a null SecUser");
					le.log();
					throw le;
				}

				break;
			} catch (AuthenticationException ae) {
				// Handled exactly as in login: only code 1 is audited and may lock the account.
				if (ae.getExceptionCode() == AuthenticationException.INVALID_USERNAME_PASSWORD) {
					// get user name based on login attributes
					String userName = (String) pLoginAttributes.get("username");
					userName = userName == null ? "" : userName;
					// get secuser based on userName
					lSecUser = SecUserFactory.getInstance().loadUserByUsername(
							pConn, userName);
					// get userid
					long secUserID = (lSecUser == null ? -1L : lSecUser.getID());
					// log the failed attempt
					AuditLog.getInstance().logInvalidPassword(secUserID,
							"Login attempt failed for Username '" + userName
									+ "'");

					long maxAttempts = SecurityConfiguration.getInstance()
							.getMaxAttempts();
					// check to see if the user meets the account intrusion
					// lockout count (0 disables the check)
					if (maxAttempts > 0 && secUserID != -1) {
						if (AuditLog.getInstance().getFailureCount(pConn,
								secUserID) >= maxAttempts) {
							// log an account intrusion
							AuditLog.getInstance()
									.logIntrusionLockout(secUserID);
							// lock the account
							SecUserFactory.getInstance().lockout(pConn,
									secUserID);
						}
					}
				}
				// pass the exception down the chain
				throw ae;
			} catch (LoggableException le) {
				le.log();
				throw le;
			} catch (Exception e) {
				LoggableException le = new LoggableException(e.toString());
				le.log();
				System.out.println("root cause:");
				e.printStackTrace();
				throw le;
			}
		}
		return lSecUser;
	}

	public void addCookie(long userid, Cookie usercookie) {
		CookieFactory.getInstance().addCookie(userid, usercookie);
	}

	public boolean removeCookie(Cookie usercookie) {
		return CookieFactory.getInstance().removeCookie(usercookie);
	}

	public boolean hasLoginCookie(Cookie usercookie) {
		return CookieFactory.getInstance().hasLoginCookie(usercookie);
	}

	/**
	 * Keeps cookies named "renrevik.userlogin" with a non-empty value that CookieFactory
	 * recognizes. Null input or no match yields a zero-length array, never null.
	 */
	public Cookie[] getLoginCookies(Cookie[] lCookies) {
		List logins = new ArrayList();
		if (lCookies != null) {
			for (int i = 0; i < lCookies.length; i++) {
				// A cookie whose check throws, for example one with a null value, is skipped and
				// the rest are still examined.
				try {
					// keep the cookie if it is a non-empty, known login cookie
					if (lCookies[i].getName().equals("renrevik.userlogin")
							&& !lCookies[i].getValue().equals("")
							&& CookieFactory.getInstance().hasLoginCookie(
									lCookies[i])) {
						logins.add(lCookies[i]);
					}
				} catch (Exception e) {
				}
			}
		}
		lCookies = new Cookie[logins.size()];
		int i = 0;
		Iterator loginIter = logins.iterator();
		while (loginIter.hasNext()) {
			lCookies[i++] = (Cookie) loginIter.next();
		}
		return lCookies;
	}

	/**
	 * The JSP path is always first. The servlet path is added only when it does not start with the
	 * JSP path, so paths "/app/" and "/app/servlet" give just "/app/".
	 */
	public Iterator getCookiePaths() {
		ArrayList cookiePaths = new ArrayList();
		try {
			URL tempUrl = new URL(DefaultConfiguration.getInstance()
					.getUrlPathJsp());
			String tempPath = tempUrl.getFile();
			cookiePaths.add(tempPath);
			tempUrl = new URL(DefaultConfiguration.getInstance()
					.getUrlPathServlet());
			if (!tempUrl.getFile().startsWith(tempPath)) {
				tempPath = tempUrl.getFile();
				cookiePaths.add(tempPath);
			}
		} catch (Exception e) {
			// the url could not be parsed,
			// fall back to the generic path /
			if (cookiePaths.isEmpty()) {
				// "/" is used only when the JSP URL itself could not be parsed. If only the
				// servlet URL fails, the JSP path is returned alone.
				cookiePaths.add("/");
			}
		}
		return cookiePaths.iterator();
	}
	
	public boolean isShowLoginPopup() {
		return SecurityConfiguration.getInstance().isShowLoginPopup();
	}
	
	public boolean isCookieAllow() {
		return SecurityConfiguration.getInstance().isCookieAllow();
	}
	public boolean isAllowUnapprovedUserLogin() {
		return SecurityConfiguration.getInstance().isAllowUnapprovedUserLogin();
	}
	public String getUrlPathServlet() {
		return DefaultConfiguration.getInstance().getUrlPathServlet();
	}
	public String getUrlPathJsp() {
		return DefaultConfiguration.getInstance().getUrlPathJsp();
	}
}
