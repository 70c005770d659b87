/*
 * Servlet command whose execute takes the config, request and response, uses none of them, and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * PropPatchCommand
 *****************************************************************************/
public class PropPatchCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No property XML is read from the request and nothing is written to pResponse.
		return null;		
	}

} // PropPatchCommand
