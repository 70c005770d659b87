/*
 * Servlet command whose execute receives a config, request and response, ignores them all, and
 * returns null.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.command.servlet.AbstractServletCommand;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************************
 * MkWorkspaceCommand
 *****************************************************************************/
public class MkWorkspaceCommand extends AbstractServletCommand {

	/**
	 * Not implemented; always returns null.
	 */
	public Object execute(
	    ServletConfig pServletContext,
	    HttpServletRequest pRequest,
	    HttpServletResponse pResponse) {
		// The response keeps whatever status and headers it already had, because this method
		// writes none.
		return null;		
	}

} // MkWorkspaceCommand
