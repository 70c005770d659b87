/*
 * Declares the skin settings section: seven setting names, each paired with one SettingsDescriptor
 * in a shared static table. The constructor names the section SKINS, gives its display name and
 * property file, attaches that table, and marks the section hidden. Adding a setting needs both a
 * name constant and a matching descriptor entry in the table.
 */
package com.renrevik.geneva.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class SkinSection extends SettingsSection
{
    //---- Setting names -----
     public static final String PROP_SKIN_BASE_URL = "skin.base.url";
     /**
      * Per its descriptor text, this path is taken relative to the skin base URL, and it defaults
      * to /skins.
      */
     public static final String PROP_SKIN_PATH = "skin.path";
     public static final String PROP_SKIN_NAME_ORG = "skin.name.org";
     public static final String PROP_SKIN_LANGUAGE = "skin.language";
     /**
      * The three color settings are matched with style.css for applet use, per their descriptor
      * text.
      */
     public static final String PROP_SKIN_COLORS_COLOR1 = "skin.colors.color1";
     public static final String PROP_SKIN_COLORS_COLOR2 = "skin.colors.color2";
     public static final String PROP_SKIN_COLORS_COLOR3 = "skin.colors.color3";
     
     
	// The descriptions, help text, defaults, etc. for each setting.
     public final static SettingsDescriptor[] mDescriptors=
     {
        new SettingsDescriptor(PROP_SKIN_BASE_URL, "Skins Base URL", "Base URL to the location of skins.  Should include everything up to (but not including) the actual directory where skins are located. ", "", "", "CHAR", null, null, null, true),
        new SettingsDescriptor(PROP_SKIN_PATH, "Skins Path", "Path relative to the Skins Base URL in which skins are located.", "/skins", "", "CHAR", null, null, null, true),
        new SettingsDescriptor(PROP_SKIN_NAME_ORG, "Skin Organization Name", "Name of the organization to which the skin belongs.", "", "", "CHAR", null, null, null, true),
        new SettingsDescriptor(PROP_SKIN_LANGUAGE, "Skins Language", "Language to use when interpreting the skin.", "English/US", "", "CHAR", null, null, null, true),
        new SettingsDescriptor(PROP_SKIN_COLORS_COLOR1, "Skins Colors - Color1", "Color1 matched with style.css file for applet use..", "English/US", "", "CHAR", null, null, null, true),      
        new SettingsDescriptor(PROP_SKIN_COLORS_COLOR2, "Skins Colors - Color2", "Color2 matched with style.css file for applet use..", "English/US", "", "CHAR", null, null, null, true),      
        new SettingsDescriptor(PROP_SKIN_COLORS_COLOR3, "Skins Colors - Color3", "Color3 matched with style.css file for applet use..", "English/US", "", "CHAR", null, null, null, true)        
     };

 	/** Assigns a name, display name, property file and descriptors, and hides the section. */
	public SkinSection()
	{
		setName( "SKINS" );
		setDisplayName( "Skin Configuration" );
		setPropertyFile( "Skin.properties" );
		// The static descriptor array itself is handed over, so every SkinSection instance refers
		// to the same table.
		setSettingsDescriptors( mDescriptors );
		setVisible( false );
	}
}
