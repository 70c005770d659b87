/*
 * Abstract store command with both lifecycle hooks left empty: parseRequest reads nothing from the
 * request and createResponse writes nothing to the response.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class MkActivityCommandBase extends AbstractStoreCommand {

    public MkActivityCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }
}
