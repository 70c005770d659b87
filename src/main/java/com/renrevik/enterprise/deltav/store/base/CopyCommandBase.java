/*
 * Abstract store command whose parseRequest and createResponse both return at once, so by itself
 * it reads no request and writes no response.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

public abstract class CopyCommandBase extends AbstractStoreCommand {

    public CopyCommandBase() {

    }

    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }
}
