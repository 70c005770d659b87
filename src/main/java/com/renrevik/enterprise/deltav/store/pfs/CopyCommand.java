/*
 * Servlet command whose execute returns null and never reads the servlet config, the request or
 * the response.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * CopyCommand
 *****************************************************************************/
public class CopyCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// pResponse is left as the caller passed it, with no status, headers or body added.
		return null;		
	}

} // CopyCommand
