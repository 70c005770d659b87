/*
 * Servlet command whose execute receives a config, request and response, reads none of them, and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * UncheckoutCommand
 *****************************************************************************/
public class UncheckoutCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The store is not touched and pResponse keeps whatever status and headers it already had.
		return null;		
	}

} // UncheckoutCommand
