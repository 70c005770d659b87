/*
 * Exposes configuration values to API callers, read from the settings broker captured when the
 * singleton is built.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.enterprise.settings.SettingsBroker;

public class ConfigurationSubsystem extends SubsystemBase {
	
	SettingsBroker mSettingsBroker = null;
	
	protected static ConfigurationSubsystem	mInstance = null;
	
	public static synchronized ConfigurationSubsystem getInstance () {
		if (mInstance == null) {
			mInstance = new ConfigurationSubsystem ();
		}
		return mInstance;
	}
	
	private ConfigurationSubsystem () {
		mSettingsBroker = SettingsBroker.getInstance ();
	}
	
	public String configGetWebResourcePath () {
		// Returns the cmee.server.paths.resource setting as stored.
		return mSettingsBroker.getStringSetting ( "cmee.server.paths.resource" );
	}
}
