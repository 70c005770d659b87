/*
 * Servlet command whose execute returns null and uses none of the config, request or response
 * passed to it.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * MergeCommand
 *****************************************************************************/
public class MergeCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The request body is not read and nothing is written to pResponse before null is
		// returned.
		return null;		
	}

} // MergeCommand
