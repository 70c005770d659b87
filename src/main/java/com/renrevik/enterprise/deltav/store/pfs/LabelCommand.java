/*
 * Servlet command whose execute accepts the usual config, request and response and returns null,
 * reading none of them.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * LabelCommand
 *****************************************************************************/
public class LabelCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The request is not parsed and the response gets no status or headers from this method.
		return null;		
	}

} // LabelCommand
