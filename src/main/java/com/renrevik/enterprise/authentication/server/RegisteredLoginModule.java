/*
 * Holds the settings of one registered login module: its class name, display name, and enabled and
 * internal-checking flags, read and changed through plain getters and setters. The constructors
 * are package-private, so only this package creates instances, either empty or fully filled in.
 */
package com.renrevik.enterprise.authentication.server;

public class RegisteredLoginModule {
	private String classname;
	private String displayname;
	private boolean enabled;
	private boolean internalChecking;
	
	RegisteredLoginModule() {}
	
	RegisteredLoginModule(String pClassname, String pDisplayname, boolean pEnabled, boolean pInternalChecking) {
		classname = pClassname;
		displayname = pDisplayname;
		enabled = pEnabled;
		internalChecking = pInternalChecking;
	}
	
	public String getClassname() {
		return classname;
	}
	public String getDisplayname() {
		return displayname;
	}
	public boolean getEnabled() {
		return enabled;
	}
	public boolean getInternalChecking() {
		return internalChecking;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setInternalChecking(boolean internalChecking) {
		this.internalChecking = internalChecking;
	}

}
