/*
 * Abstract store command with empty request-parsing and response-creation hooks; a subclass that
 * does not override them sends no body at all.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class DeleteCommandBase extends AbstractStoreCommand {

    public DeleteCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }
}
