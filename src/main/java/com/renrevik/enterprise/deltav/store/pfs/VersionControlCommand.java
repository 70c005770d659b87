/*
 * Servlet command whose execute leaves its config, request and response unused and hands back
 * null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * VersionControlCommand
 *****************************************************************************/
public class VersionControlCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// Nothing is placed under version control and pResponse is left exactly as the caller
		// passed it.
		return null;		
	}

} // VersionControlCommand
