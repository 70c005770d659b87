/*
 * Servlet command whose execute returns null and never reads the config, the request or the
 * response.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * MoveCommand
 *****************************************************************************/
public class MoveCommand extends AbstractServletCommand {


	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No Destination or other header is read from the request, and pResponse is left
		// unchanged.
		return null;		
	}

} // MoveCommand
