/*
 * Servlet command whose execute returns null while leaving the config, request and response
 * untouched.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * ReportCommand
 *****************************************************************************/
public class ReportCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No report body is parsed and no status, header or content is written to pResponse.
		return null;		
	}

} // ReportCommand
