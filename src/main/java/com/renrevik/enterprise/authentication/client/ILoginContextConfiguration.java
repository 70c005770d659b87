package com.renrevik.enterprise.authentication.client;

/**
* ENTERPRISE CONFIGURATION FOR CLIENT SIDE AUTHENTICATION/LOGIN_CONTEXT
*/
public interface ILoginContextConfiguration 
{
	/**
	* get host URL for the client-side login context
	* @return host URL
	*/
	public String	getClientLoginContextHostURL();
	/**
	* get login context class name(full-path) for client-side authentication
	* @return class name
	*/
	public String	getClientLoginContextClassname();
	
	/**
	* get login context class name(full-path) for server-side authentication
	* @return class name
	*/
	public String	getServerLoginContextClassname();
	
}
