/*
 * Abstract store command with empty parseRequest and createResponse methods, so nothing is parsed
 * from the request body or written into the response.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class PostCommandBase extends AbstractStoreCommand {

    public PostCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }
}
