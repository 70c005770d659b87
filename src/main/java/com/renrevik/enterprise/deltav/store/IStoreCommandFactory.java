package com.renrevik.enterprise.deltav.store;

import com.renrevik.command.servlet.AbstractServletCommand;

/**
 * Defines the interface contract for an object<br>
 * that implements the factory pattern to <br>
 * return instances of command objects for use in<br>
 * Store implementations.<br>
 */
public interface IStoreCommandFactory extends Cloneable {
	
	/**
	 * Get the command object that will handle the request for the
	 * HTTP method passed in.
	 */
	public AbstractServletCommand getCommand(String pHTTPMethod);
}
