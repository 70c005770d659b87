/*
 * Servlet command whose execute takes a config, request and response, uses none of them, and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * DeleteCommand
 *****************************************************************************/
public class DeleteCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// Neither the request path nor the response is touched, so nothing is changed in the store
		// or on the wire.
		return null;		
	}

} // DeleteCommand
