package com.renrevik.security;

import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.Map;

/**
 * Decides permission and authentication from a map of parameters. setParameter configures the
 * provider itself.
 */
public interface ISecurityProvider extends IParameterProvider{

	/**
	 * The value of this parameter should be the id of the user
	 */
	public static final String PARAM_SECUSER_ID = "secUserId";

	/**
	 * returns true if the provided parameters result in having permission to view the tool
	 * @param parameters
	 */
	public boolean hasPermission(Map parameters);
	
	/**
	 * returns true if the provided set of parameters is enough to be able to perform authentication successfully.
	 */
	public boolean canAuthenticate(Map parameters);
	/**
	 * checks if the given user name and password correspond to an actual user. 
	 * @param parameters
	 */
	public boolean isAuthenticated(Map parameters) throws Exception;
	
	public void setParameter(String name, String value);
	
	/**
	 * Parameter key under which the permission type name is passed.
	 */
	public static final String PARAM_PERMISSIONTYPE_NAME = "permissionTypeName";
	
}
