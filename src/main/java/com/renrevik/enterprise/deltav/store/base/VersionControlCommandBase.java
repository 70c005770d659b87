/*
 * Gives the version-control command empty request parsing and response creation, so nothing is
 * read or written unless a subclass overrides them.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class VersionControlCommandBase extends AbstractStoreCommand 
{
	@Override
	public void createResponse(IStoreResponse pResponse) {}

	@Override
	public void parseRequest() {}
}
