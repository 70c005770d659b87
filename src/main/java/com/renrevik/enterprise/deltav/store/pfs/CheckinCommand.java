/*
 * Servlet command whose execute ignores all three of its arguments and hands back null without
 * producing output.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * CheckinCommand
 *****************************************************************************/
public class CheckinCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The request body is never read and pResponse gets no status or headers from this method.
		return null;		
	}

} // CheckinCommand
