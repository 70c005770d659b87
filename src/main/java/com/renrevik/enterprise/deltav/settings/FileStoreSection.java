/*
 * Declares the file store settings section: a single BOOLEAN setting keyed by ADVANCED_FILESTORES.
 * The constructor registers that setting under the section's name, display name and property file.
 */
package com.renrevik.enterprise.deltav.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class FileStoreSection extends SettingsSection{
	
	
	/**
	 * DefaultAuthenticationProvider reads this key and refuses to authenticate unless its value
	 * parses as true.
	 */
	public static final String ADVANCED_FILESTORES = "registry.advanced.filestores.enabled";
	

    public static final SettingsDescriptor[] mDescriptors =
    {
		new SettingsDescriptor(
				ADVANCED_FILESTORES, "Advanced Access File Stores ", "Sets advanced file store options",
				"", "FileStores", "BOOLEAN", null, "false" , null, true)
		
    };

	public FileStoreSection() {
		super();
		this.setName("File Store");	
		setDisplayName("File Store Settings");
		setPropertyFile("filestore.properties");
		setSettingsDescriptors(mDescriptors);
	}
}
