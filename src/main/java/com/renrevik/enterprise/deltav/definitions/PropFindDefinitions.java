/*
 * PROPFIND Depth header values and request element names in their text form as sent in requests,
 * unlike the integer depth codes in DAVDefinitions.
 */
package com.renrevik.enterprise.deltav.definitions;

/**
 *
 * Holds all PropFind Strings and Constants used in the application.
 * */
public interface PropFindDefinitions {
	
	public static final String PROPFIND_DEPTH_0 = "0";
	public static final String PROPFIND_DEPTH_1 = "1";
	public static final String PROPFIND_DEPTH_INF = "infinity";
	
	public static final int PROPFIND_DEPTH_MAX = 3;
		
	public static final String PROPFIND_PROP = "prop";
	public static final String PROPFIND_ALLPROP = "allprop";
	public static final String PROPFIND_PROPNAME = "propname";
}
