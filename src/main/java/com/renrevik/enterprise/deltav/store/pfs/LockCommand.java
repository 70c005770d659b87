/*
 * Servlet command whose execute ignores the servlet config, request and response and produces
 * null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * LockCommand
 *****************************************************************************/
public class LockCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// pResponse receives no status, header or body here, so its state is left to the caller.
		return null;		
	}

} // LockCommand
