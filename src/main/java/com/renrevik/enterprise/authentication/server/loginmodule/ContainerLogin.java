/*
 * Authenticates a user named by the servlet container, but only when that user already exists in
 * the store; it never creates one. A stored user with no last name is treated as new: it gets "-"
 * as last name and is saved. Roles may then be synchronized from the HTTP request and, for new
 * users, default roles added.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.authentication.server.LoginContextConfiguration;
import com.renrevik.enterprise.authentication.server.RegisteredLoginModule;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ContainerLogin implements ILoginModule {
	public ContainerLogin() {
	}
	/**
	 * Both the global setting and the registered module's enabled flag must be on; if the module
	 * is missing or disabled, secUser stays null and the check below rejects the login.
	 */
	public ISecUser login(DBconnection pConn, Map loginParameters) throws AuthenticationException, LoggableException {
		ISecUser secUser = null;
		if (!SettingsBroker.getInstance().isEnabled("enterprise.authentication.container.enabled")) {
			throw new AuthenticationException("Container authentication has not been enabled.  Please check if settings are properly configured.");
		}
		
		RegisteredLoginModule containerLoginModule = LoginContextConfiguration.getInstance().getContainerLoginModule();
		if (containerLoginModule != null) {
			if (containerLoginModule.getEnabled()) {
				String remoteUser = (String)loginParameters.get("username");
				if (remoteUser == null) {
					throw new AuthenticationException("Container User Name not available", AuthenticationException.LOGIN_MODULE_FAILED);
				}
				
				secUser = SecUserFactory.getInstance().getUserByContainerUserName(pConn, remoteUser);
				
				if (secUser == null) {
					throw new AuthenticationException("Container Login failed", AuthenticationException.LOGIN_MODULE_FAILED);
				}
				
			}
		}
		if (secUser == null) {
			throw new AuthenticationException("Container login module is not registered or not enabled.  Please check if settings are properly configured.");
		}
		boolean isNewSecUser = false;
		try {
			// A blank last name marks a first login here, so "" becomes "-"; the cast needs the
			// factory to have returned a SecUser, and any failure is rethrown as
			// LoggableException.
			if (secUser.getLastname() == null || secUser.getLastname().length() == 0) {
				isNewSecUser = true;
				secUser.setLastname("-");
				secUser = SecUserFactory.getInstance().save(pConn,(SecUser)secUser);
			}
		} catch (Exception e) {
			throw new LoggableException(e);
		}
		if (SettingsBroker.getInstance().getBooleanSetting("enterprise.authentication.container.synchroles.enabled")) {

			// The synchronizer reads roles from the HTTP request stored under the
			// enterprise.http.request parameter; its errors are not caught here.
			com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer lRoleTypeSynchronizer = getRoleTypeSynchronizer();
			HttpServletRequest lHttpServletRequest = null;
			lHttpServletRequest = (HttpServletRequest)loginParameters.get("enterprise.http.request");
			
			lRoleTypeSynchronizer.synch(secUser.getID(),lHttpServletRequest);
		}
		//
		// If new user and assign-default-roles setting is enabled, add role types
		// marked as default role to new user's assigned activites
		//
		if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.assign-default-roles") && isNewSecUser) {
			// A second synchronizer instance is loaded for this step, and default roles are added
			// only when the last-name check flagged the user as new.
			com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer lRoleTypeSynchronizer = getRoleTypeSynchronizer();
			lRoleTypeSynchronizer.addDefaultRolesToUser(secUser.getID(), false);
		}
		return secUser;
	}
	/**
	 * Reflectively builds a new synchronizer on each call; the failure cause is dropped.
	 */
	private com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer getRoleTypeSynchronizer() {
		com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer lRoleTypeSynchronizer = null;
		String lClassName = "com.renrevik.geneva.rbac.base.RoleHolderRoleTypeSynchronizer";
		try {
			lRoleTypeSynchronizer = (com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer) Class.forName(lClassName).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to instance of IRoleTypeSynchronizer");
		}
		return lRoleTypeSynchronizer;
	}
	/**
	 * Logout does nothing for this module.
	 */
	public void logout(AuthToken authToken) throws AuthenticationException, LoggableException {
	}
}
