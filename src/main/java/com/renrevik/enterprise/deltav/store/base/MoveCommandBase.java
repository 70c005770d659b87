/*
 * Abstract store command whose parseRequest and createResponse return immediately, so on its own
 * it neither reads the request nor writes a response.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class MoveCommandBase extends AbstractStoreCommand {

    public MoveCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }
}
