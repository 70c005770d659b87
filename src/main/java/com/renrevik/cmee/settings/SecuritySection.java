/*
 * Declares the access settings section: four boolean keys for custom access settings and the
 * permission toggle, a static descriptor table, and a constructor that registers them under the
 * name "Access" with the property file "cmee-security.properties". Every descriptor belongs to the
 * feature "CAS" and passes true as the last constructor argument.
 */
package com.renrevik.cmee.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class SecuritySection extends SettingsSection
{
    /**
     * These keys identify stored values, so renaming one separates it from values already saved
     * under it.
     */
    public static final String SECURITY_SETTINGS_ENABLED       	= "cmee.customaccesssettings.enabled";
    public static final String SECURITY_SETTINGS_ASSET 			= "cmee.customaccesssettings.asset";
    public static final String SECURITY_SETTINGS_FILE 			= "cmee.customaccesssettings.file";
    /**
     * This key uses the cmee.security prefix rather than cmee.customaccesssettings like the other
     * three.
     */
    public static final String SECURITY_TOGGLEALL          		= "cmee.security.gui.toggleall";
    
    
    /**
     * The argument order is key, display name, description, suggested value, feature, type, then
     * the default in eighth place. Defaults are "false" for the master enable and the toggle, and
     * "true" for the asset and file settings. The toggle alone has a suggested value, "true",
     * which differs from its default.
     */
    public static final SettingsDescriptor[] mDescriptors =
    {
        new SettingsDescriptor(SECURITY_SETTINGS_ENABLED
            ,"Custom Access Settings"
            ,"Enables advanced custom access settings"
            ,""
            ,"CAS"
            ,"BOOLEAN",null,"false",null, true),

        new SettingsDescriptor(SECURITY_SETTINGS_ASSET 
            ,"Custom Access Settings on Assets"
            ,"Enables advanced custom access settings on assets"
            ,""
            ,"CAS"
            ,"BOOLEAN",null,"true",null, true),

        new SettingsDescriptor(SECURITY_SETTINGS_FILE
    		,"Custom Access Settings on Files"
            ,"Enables custom access settings on files"
            ,""
            ,"CAS"
            ,"BOOLEAN",null,"true",null, true),
            

        new SettingsDescriptor(SECURITY_TOGGLEALL 
            ,"Ability to toggle all permissions."
            ,"Enables the GUI control to allow an administrator to toggle all permissions one role at a time."
            ,"true"
            ,"CAS"
            ,"BOOLEAN",null,"false",null, true)
    };


    
    ///////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////
    public SecuritySection()
    {
        setName             (    "Access"                   	);
        setDisplayName      (    "Access Settings"          	);
        setPropertyFile     (    "cmee-security.properties" 		);
        setSettingsDescriptors(  mDescriptors              	);
    }
}
