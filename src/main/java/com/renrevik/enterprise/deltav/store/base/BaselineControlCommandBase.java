package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * BaselineControlCommand 
 * </p>
 * <p>
 * Description:  Represents the BASELINE-CONTROL DeltaV request.
 * </p>
 */
public abstract class BaselineControlCommandBase extends AbstractStoreCommand {

    public BaselineControlCommandBase() {

    }

    /**
     * Both request hooks are empty here, so without an override no body is parsed and no response
     * is written.
     */
    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }

}
