package com.renrevik.enterprise.deltav.security;

import com.renrevik.security.AbstractSecurityProvider;

import java.util.Map;

/**
 * This security provider is for unit testing.  It returns true or false matching
 * the value of the permissionValue parameter.
 */
public class TestSecurityProvider extends AbstractSecurityProvider {

	public static final String ATTRIB_PERMISSION_VALUE = "permissionValue";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renrevik.security.AbstractSecurityProvider#hasPermission(java.util.Map)
	 */
	public boolean hasPermission(Map pParameters) {
		
		boolean lHasPermission = false;
		// Reads the provider's own configured parameter; the map passed in is ignored. Only "true"
		// or "yes", in any case, grant permission; a missing or other value denies.
		String lPermissionValueStr = getParameter(ATTRIB_PERMISSION_VALUE);

		// stub out whether the user has the permission or not
		if (lPermissionValueStr != null && 
			(lPermissionValueStr.equalsIgnoreCase("true") ||
				lPermissionValueStr.equalsIgnoreCase("yes"))) {
				
			lHasPermission = true;
		}
	
		return (lHasPermission);
	}

	
}
