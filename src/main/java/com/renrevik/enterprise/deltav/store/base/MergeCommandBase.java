/*
 * Abstract store command whose parseRequest and createResponse hooks are empty, so unless a
 * subclass overrides them no request data is read or written.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class MergeCommandBase extends AbstractStoreCommand {

    public MergeCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }
}
