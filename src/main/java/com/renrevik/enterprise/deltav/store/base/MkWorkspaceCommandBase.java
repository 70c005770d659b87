/*
 * Abstract store command whose request-parsing and response-creation methods have empty bodies, so
 * a subclass must override them to handle any request data.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class MkWorkspaceCommandBase extends AbstractStoreCommand {

    public MkWorkspaceCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }
}
