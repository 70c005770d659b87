/*
 * Servlet command whose execute leaves its config, request and response untouched and returns
 * null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * CheckoutCommand
 *****************************************************************************/
public class CheckoutCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// No header, status or body is set here, so the response is exactly as it was passed in.
		return null;		
	}

} // CheckoutCommand
