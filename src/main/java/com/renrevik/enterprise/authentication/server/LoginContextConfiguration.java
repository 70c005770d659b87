package com.renrevik.enterprise.authentication.server;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loginmodule configuration read from the settings broker.
 */
public class LoginContextConfiguration {

	/**
	 * All configuration lives in static fields, so every caller in the process shares one
	 * configuration.
	 */
	private static SettingsBroker settingsBroker = SettingsBroker.getInstance();

	private static LoginContextConfiguration instance;

	/**
	 * true once the settings have been loaded
	 */
	private static boolean initialized;

	private static boolean allowUnapprovedLogin;

	private static RegisteredLoginModule containerLoginModule = null;
	private static RegisteredLoginModule cookieLoginModule = null;
	private static List pluggableLoginModules = new ArrayList();

	private static boolean externalAuthentication;

	/**
	 * Constructor
	 */
	private LoginContextConfiguration() throws LoggableException {
	}

	/**
	 * Constructor: Allows to disable Configuration load by passing false.
	 */
	private LoginContextConfiguration(boolean initializeConfiguration)
			throws LoggableException {
		if (initializeConfiguration == true) {
			load();
		}
	}

	public static LoginContextConfiguration getInstance()
			throws LoggableException {
		return getInstance(true); // enable conf init if it is not loaded
									// already
	}

	/**
	 * The flag only matters when the first instance is created; later calls return that instance
	 * unchanged. After getInstance(false), the settings stay empty until init or load runs.
	 */
	public static synchronized LoginContextConfiguration getInstance(
			boolean initializeConfiguration) throws LoggableException {
		if (instance == null) {
			instance = new LoginContextConfiguration(initializeConfiguration);
		}
		return instance;
	}

	/**
	 * 
	 * loads this configuration if it has not been loaded yet
	 */
	public synchronized void init() throws LoggableException {
		// Rereads nothing once initialized is set, because load returns immediately then.
		load();
	}

	public RegisteredLoginModule getContainerLoginModule() {
		return containerLoginModule;
	}

	public RegisteredLoginModule getCookieLoginModule() {
		return cookieLoginModule;
	}

	/**
	 * returns a List of objects that include the registered
	 * loginmodule(s) information
	 */
	public List getPluggableLoginModules() {
		return pluggableLoginModules;
	}

	public boolean isExternalAuthentication() {
		return externalAuthentication;
	}

	/**
	 * has the configuration been loaded?
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * load the settings from the settings broker
	 */
	public void load() {
		// Values are built in locals and assigned to the static fields only after every setting is
		// read. The pluggable list is replaced, not filled in place.
		if (!initialized) {
			RegisteredLoginModule lContainerLoginModule = null;
			RegisteredLoginModule lCookieLoginModule = null;
			List lPluggableLoginModules = new ArrayList();

			// Authentication counts as external unless an enabled pluggable module's classname
			// ends in "DBLogin".
			externalAuthentication = true;

			// get container loginmodule information
			String classname = settingsBroker
					.getStringSetting(
							"enterprise.loginmodules.containerloginmodule.classname",
							"");
			String displayname = settingsBroker
					.getStringSetting(
							"enterprise.loginmodules.containerloginmodule.displayname",
							"");
			boolean enabled = settingsBroker
					.getBooleanSetting(
							"enterprise.loginmodules.containerloginmodule.enabled",
							false);
			boolean internalChecking = settingsBroker
					.getBooleanSetting(
							"enterprise.loginmodules.containerloginmodule.internalchecking",
							false);

			// Create a RegisteredLoginModule.
			lContainerLoginModule = new RegisteredLoginModule(classname,
					displayname, enabled, internalChecking);

			// get cookie loginmodule information
			String cookieClassname = settingsBroker
					.getStringSetting(
							"enterprise.loginmodules.cookieloginmodule.classname",
							"");
			String cookieDisplayname = settingsBroker
					.getStringSetting(
							"enterprise.loginmodules.cookieloginmodule.displayname",
							"");
			boolean cookieEnabled = settingsBroker
					.getBooleanSetting(
							"enterprise.loginmodules.cookieloginmodule.enabled",
							false);
			boolean cookieInternalChecking = settingsBroker
					.getBooleanSetting(
							"enterprise.loginmodules.cookieloginmodule.internalchecking",
							false);

			// Create a RegisteredLoginModule.
			lCookieLoginModule = new RegisteredLoginModule(cookieClassname,
					cookieDisplayname, cookieEnabled, cookieInternalChecking);

			// Process Pluggable LoginModules: the settings are indexed from 0
			// and read until no classname is found for the next index.
			int index = 0;
			boolean pluggableDone = false;
			while (!pluggableDone) {
				String pluggableClassname = settingsBroker
						.getStringSetting(
								"enterprise.loginmodules.pluggableloginmodule.classname."
										+ index, "");
				String pluggableDisplayname = settingsBroker
						.getStringSetting(
								"enterprise.loginmodules.pluggableloginmodule.displayname."
										+ index, "");
				boolean pluggableEnabled = settingsBroker
						.getBooleanSetting(
								"enterprise.loginmodules.pluggableloginmodule.enabled."
										+ index, false);
				boolean pluggableInternalChecking = settingsBroker
						.getBooleanSetting(
								"enterprise.loginmodules.pluggableloginmodule.internalchecking."
										+ index, false);

				// Reading stops at the first index with no classname, so settings at indices 0, 1
				// and 3 register only 0 and 1. Disabled modules are still added to the list.
				if (pluggableClassname == null
						|| pluggableClassname.equals("")) {
					pluggableDone = true;
				} else {
					// add a new registered login module, increment index and
					// continue with the loop
					lPluggableLoginModules.add(new RegisteredLoginModule(
							pluggableClassname, pluggableDisplayname,
							pluggableEnabled, pluggableInternalChecking));
					index++;
					if (pluggableEnabled) {
						// if the enterprise database is being used, then flag
						// as
						// internal authentication
						if (pluggableClassname.endsWith("DBLogin")) {
							externalAuthentication = false;
						}
					}
				}
			}

			containerLoginModule = lContainerLoginModule;
			cookieLoginModule = lCookieLoginModule;
			pluggableLoginModules = lPluggableLoginModules;
			initialized = true;
		}
	}

}
