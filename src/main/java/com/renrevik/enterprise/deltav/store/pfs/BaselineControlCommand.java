/*
 * Servlet command whose execute reads none of the config, request or response it receives and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * BaselineControlCommand
 *****************************************************************************/
public class BaselineControlCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// Nothing is written to pResponse, so its status, headers and body stay as the caller left
		// them.
		return null;		
	}

} // BaselineControlCommand
