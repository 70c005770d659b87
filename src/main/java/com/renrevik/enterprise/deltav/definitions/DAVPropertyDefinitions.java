/*
 * Local names of version-related properties, without any namespace prefix, for use alongside the
 * shared names in DAVDefinitions.
 */
package com.renrevik.enterprise.deltav.definitions;

public interface DAVPropertyDefinitions {
	
	public static final String PROP_VERSIONHISTORY = "version-history";
	public static final String PROP_VERSIONSET = "version-set";
	public static final String PROP_CREATORDISPLAYNAME = "creator-displayname";
	public static final String PROP_ACTIVITYSET = "activity-set";
}
