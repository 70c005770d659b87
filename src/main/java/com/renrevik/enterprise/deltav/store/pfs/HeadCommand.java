/*
 * Servlet command whose execute returns null without looking at the config, request or response it
 * is handed.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * HeadCommand
 *****************************************************************************/
public class HeadCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No headers are added to pResponse here, so it keeps whatever the caller had already set.
		return null;		
	}

} // HeadCommand
