package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * GetCommand
 * </p>
 * <p>
 * Description:  Represents the GET DAV request
 * </p>
 */
public abstract class GetCommandBase extends AbstractStoreCommand {

    public GetCommandBase() {

    }

    /**
     * These are empty defaults, so without an override a GET produces no response body from this
     * class.
     */
    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }
}
