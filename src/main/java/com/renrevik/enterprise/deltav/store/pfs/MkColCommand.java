/*
 * Servlet command whose execute returns null without reading its config, request or response
 * arguments.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * MkColCommand
 *****************************************************************************/
public class MkColCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// Nothing is created in the store and nothing is written to pResponse before returning.
		return null;		
	}

} // MkColCommand
