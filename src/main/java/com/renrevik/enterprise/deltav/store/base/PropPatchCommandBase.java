package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * PropPatchCommand 
 * </p>
 * <p>
 * Description:  Represents the PROPPATCH DAV request
 * </p>
 */
public abstract class PropPatchCommandBase extends AbstractStoreCommand {

    public PropPatchCommandBase() {

    }

    /**
     * Both hooks return at once; without an override, a PROPPATCH changes nothing and writes no
     * response content.
     */
    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }
}
