/*
 * Servlet command whose execute leaves the config, request and response it is given untouched and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * MkActivityCommand
 *****************************************************************************/
public class MkActivityCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No status or headers are set, so pResponse stays exactly as the caller handed it over.
		return null;		
	}

} // MkActivityCommand
