/*
 * Declares the settings section named RBAC, which is read from rbac.properties and holds two
 * class-name settings: the sandbox factory class and the lock broker class. The constructor
 * attaches the shared static descriptor array so the section knows these keys.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class RbacSection extends SettingsSection
{
	public static final String		SECTION_NAME                  = "RBAC";
	
	//SETTINGS NAMES
	public static final String 		RBAC_FACTORY_SANDBOX_CLASS = "rbac.factory.class.sandbox";
	public static final String 		RBAB_LOCKBROKER_CLASS = "rbac.lockbroker";

	/**
	 * Each descriptor pairs one of the setting keys above with its labels and a fully qualified
	 * class name, which appears in two argument positions.
	 */
	public static final SettingsDescriptor[]	mDescriptors =
		new SettingsDescriptor[]
		{
			new SettingsDescriptor(RBAC_FACTORY_SANDBOX_CLASS, "RBAC Factory Sandbox Classname", "RBAC Factory Sandbox Classname",
				"com.renrevik.geneva.rbac.base.GenevaSandboxFactory", "CAS", "CHAR", null,
				"com.renrevik.geneva.rbac.base.GenevaSandboxFactory", null, false),
			new SettingsDescriptor(RBAB_LOCKBROKER_CLASS, "RBAC LockBroker Classname", "RBAC LockBroker Classname",
				"com.renrevik.geneva.rbac.base.lock.LockBrokerDefaultImpl", "CAS", "CHAR", null,
				"com.renrevik.geneva.rbac.base.lock.LockBrokerDefaultImpl", null, false)
		};

	public RbacSection()
	{
		setName( SECTION_NAME );
		setDisplayName("RBAC Section");
		setPropertyFile("rbac.properties");
		setSettingsDescriptors(mDescriptors);
	}

}
