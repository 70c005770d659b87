/*
 * Abstract store command whose two hooks, parseRequest and createResponse, have empty bodies, so
 * nothing is parsed from the request or written back.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class LabelCommandBase extends AbstractStoreCommand {

    public LabelCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }
}
