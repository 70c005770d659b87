/*
 * Servlet command whose execute ignores its config, request and response arguments and returns
 * null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * PutCommand
 *****************************************************************************/
public class PutCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The request body is not read, so nothing is stored, and pResponse is left unchanged.
		return null;		
	}

} // PutCommand
