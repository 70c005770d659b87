/*
 * Authenticates a user already named by the servlet container or by a forwarded header, finding
 * the matching stored user or building a new one. When syncing is on, which is the default,
 * profile fields from the login parameters overwrite the user, which is then saved along with an
 * application-side record, and roles and departments are synchronized by classes loaded by name.
 * Any exception inside the main block is turned into one generic login failure.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.authentication.server.LoginContextConfiguration;
import com.renrevik.enterprise.authentication.server.RegisteredLoginModule;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.exception.LoggableException;

import java.util.Map;

public class AdvancedContainerLogin implements ILoginModule {
	public AdvancedContainerLogin() {
	}
	/**
	 * Returns null without error when the container login module is not registered or its enabled
	 * setting is off, because the whole lookup is then skipped.
	 */
	public ISecUser login(DBconnection pConn, Map loginParameters) throws AuthenticationException, LoggableException {
		SecUser secUser = null;
		String lUserNamePassedByContainer = null;
		String lUserNamePassedInHeader    = null;
		String lUserName                  = null;
		String lStatus                    = null;
		java.util.List lRoles			  = null;
		java.util.List lDepts             = null;
		EncryptedPassword lEncryptedPassword = null;
		com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer lRoleTypeSynchronizer = null;
		com.renrevik.geneva.util.interfaces.IDepartmentSynchronizer lDepartmentSynchronizer = null;
		boolean lSynchUserInfo = false;
		
		//----------------------------------------------------------------------
		if (!com.renrevik.enterprise.settings.SettingsBroker.getInstance().isEnabled("enterprise.authentication.advancedcontainer.enabled")) {
			throw new AuthenticationException("Advanced Container authentication has not been enabled.  Please check if settings are properly configured.");
		}

		try {
			// A missing SYNC_USER_INFO key means true; a present key must hold a Boolean, or the
			// cast fails and the outer catch reports a login failure.
			lSynchUserInfo = loginParameters.containsKey("SYNC_USER_INFO") ? ((Boolean)loginParameters.get("SYNC_USER_INFO")).booleanValue() : true;
				
			RegisteredLoginModule containerLoginModule = LoginContextConfiguration.getInstance().getContainerLoginModule();
			if (containerLoginModule != null && com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.loginmodules.containerloginmodule.enabled")) {
				
				lUserNamePassedByContainer = (String)loginParameters.get("username");
				lUserNamePassedInHeader    = (String)loginParameters.get("enterprise.container.auth.username");
				// The header name wins over the container's, so container "jdoe" with header
				// "j.doe" logs in as "j.doe".
				if (lUserNamePassedInHeader != null) {
					lUserName = lUserNamePassedInHeader;
				} else if (lUserNamePassedByContainer != null) {
					lUserName = lUserNamePassedByContainer;
				} else
					throw new AuthenticationException("Container User Name not available", AuthenticationException.LOGIN_MODULE_FAILED);
				boolean isNewSecUser = false;
				secUser = com.renrevik.enterprise.secureuser.SecUserFactory.getInstance().getUserByContainerUserName(pConn,lUserName,false);

				// When no stored user matches, a fresh SecUser is built and flagged as new, which
				// later decides whether the application record and default roles are added.
				if (secUser == null) {
					isNewSecUser = true;
					secUser = new com.renrevik.enterprise.secureuser.SecUser();
				}
				lEncryptedPassword = new EncryptedPassword();
				if (lSynchUserInfo){
					if ((String)loginParameters.get("enterprise.container.auth.firstname") != null)
						secUser.setFirstname((String)loginParameters.get("enterprise.container.auth.firstname"));
					if ((String)loginParameters.get("enterprise.container.auth.middlename") != null)
						secUser.setMiddlename((String)loginParameters.get("enterprise.container.auth.middlename"));
					if ((String)loginParameters.get("enterprise.container.auth.lastname") != null)
						secUser.setLastname((String) loginParameters.get("enterprise.container.auth.lastname"));
					if ((String)loginParameters.get("enterprise.container.auth.email") != null)
						secUser.setEmailAddress((String)loginParameters.get("enterprise.container.auth.email"));   
					if ((String)loginParameters.get("enterprise.container.auth.phone") != null)
						secUser.setPhoneNumber((String)loginParameters.get("enterprise.container.auth.phone"));   
					// A status that is missing or not an integer sets active status 0, which the
					// log message treats as active.
					if ((String)loginParameters.get("enterprise.container.auth.status") != null) {
						try {
							lStatus = (String)loginParameters.get("enterprise.container.auth.status");
							secUser.setActiveStatus(Integer.parseInt(lStatus));
						}
						catch(Exception e) {
							System.out.println(this.getClass().getName() + "::login - Unable to parses user's active status from header[" + "enterprise.container.auth.status" + "] with value[" + lStatus + "] was expecting an integer value; therefore setting user to active");
							secUser.setActiveStatus(0);
						}
					} else {
						secUser.setActiveStatus(0);
					}

					secUser.setUserName(lUserName);
					// These flags are set on every synced login, replacing whatever the stored
					// user had.
					secUser.setMustChangePassword(false);
					secUser.setPasswordNeverExpires(true);

					// Container users get a random password they never use directly
					if (secUser.getPassword() == null || secUser.getPassword().length() == 0) {
						// Joins the decimal forms of random longs until there are at least 32
						// characters, so two 19-digit values give 38, then stores its digest; a
						// user that already has a password keeps it.
						java.security.SecureRandom random = new java.security.SecureRandom();
						String randomPassword = java.lang.Long.toString(random.nextLong());
						while (randomPassword.length() < 32)
							randomPassword += java.lang.Long.toString(random.nextLong());
						secUser.setPassword(lEncryptedPassword.digest(randomPassword));
					}
					// The save result replaces secUser, so the ID used below is the one from the
					// saved record.
					secUser = com.renrevik.enterprise.secureuser.SecUserFactory.getInstance().save(pConn,secUser);
					com.renrevik.cmee.secureuser.CMEESecUser cmeeSecUser = new com.renrevik.cmee.secureuser.CMEESecUser(secUser);
					// A blank last name on the application record is filled with the user name.
					if (cmeeSecUser.getLastname() == null || cmeeSecUser.getLastname().length() == 0) {
						cmeeSecUser.setLastname(cmeeSecUser.getUserName());
					}
					// An existing user gets an application record only when none exists for its
					// ID; a new user always gets one.
					if (!isNewSecUser) {
						if (!com.renrevik.cmee.secureuser.CMEESecUserFactory.getInstance().existsInApp(pConn,secUser.getID())) {
							com.renrevik.cmee.secureuser.CMEESecUserFactory.getInstance().save(pConn, cmeeSecUser);
						}
					} else
							com.renrevik.cmee.secureuser.CMEESecUserFactory.getInstance().save(pConn, cmeeSecUser);

					//
					// synchronize roles
					//
					try {
						// The synchronizer is loaded before the setting is checked because both
						// branches use it; a load failure is caught below and only printed.
						lRoleTypeSynchronizer = getRoleTypeSynchronizer();
						if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.enable-synch-roles")) {
							// The role list is passed as found in the parameters, together with
							// the assign-default-roles and auto-create-missing-roles settings and
							// two fixed flags between them.
							lRoles = (java.util.List) loginParameters.get("enterprise.container.auth.roles");
							lRoleTypeSynchronizer.synch(secUser.getID(),
									lRoles,
									com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.assign-default-roles"),
									true,
									false,
									com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.auto-create-missing-roles"));
						} else {
							//
							// If new user and assign-default-roles setting is enabled, add role types
							// marked as default role to new user's assigned activites
							//
							if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.assign-default-roles") && isNewSecUser)
								lRoleTypeSynchronizer.addDefaultRolesToUser(secUser.getID(), false);
						}
					} catch (Exception new_failed) {
						// Role errors are only printed, so the login still goes on.
						new_failed.printStackTrace();
					}

					//
					// synchronize departments
					//
					try {
						if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.enable-synch-depts")) {
							// Departments are synced only when this setting is on; unlike roles
							// there is no default-assignment branch.
							lDepartmentSynchronizer = getDepartmentSynchronizer();
							lDepts = (java.util.List) loginParameters.get("enterprise.container.auth.depts");
							lDepartmentSynchronizer.synch(pConn,
									secUser.getID(),
									lDepts,
									com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("enterprise.container.auth.auto-create-missing-depts"));
						}
					} catch (Exception new_failed) {
						new_failed.printStackTrace();
					}


				} // End: (lSynchUserInfo)

				// With syncing off, a container name that matches no stored user is rejected here
				// instead of returning an unsaved blank user.
				if (secUser == null || (isNewSecUser && !lSynchUserInfo)) {
					throw new AuthenticationException("Container Login failed", AuthenticationException.LOGIN_MODULE_FAILED);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This also catches the AuthenticationExceptions thrown above, so each failure inside
			// the block surfaces with the same message and code.
			throw new AuthenticationException("Container Login failed", AuthenticationException.LOGIN_MODULE_FAILED);
		}

		return secUser;
	}
	/**
	 * Logout does nothing for this module.
	 */
	public void logout(AuthToken authToken) throws AuthenticationException, LoggableException {
	}
	/**
	 * Builds a new synchronizer on each call by reflection through its no-argument constructor;
	 * any failure becomes an unchecked exception that drops the cause.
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
	 * Same reflective pattern as the role synchronizer, for departments.
	 */
	private com.renrevik.geneva.util.interfaces.IDepartmentSynchronizer getDepartmentSynchronizer() {
		com.renrevik.geneva.util.interfaces.IDepartmentSynchronizer lDepartmentSynchronizer = null;
		String lClassName = "com.renrevik.enterprise.department.SecUserDepartmentSynchronizer";
		try {
			lDepartmentSynchronizer = (com.renrevik.geneva.util.interfaces.IDepartmentSynchronizer)Class.forName(lClassName).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to instance of IDepartmentSynchronizer");
		}
		return lDepartmentSynchronizer;
	}
}
