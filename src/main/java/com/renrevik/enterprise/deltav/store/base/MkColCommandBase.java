package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * MkColCommand 
 * </p>
 * <p>
 * Description:  Represents the MKCOL DAV request
 * </p>
 */
public abstract class MkColCommandBase extends AbstractStoreCommand {
    
    public MkColCommandBase() {

    }


    /**
     * Both defaults are no-ops, so an MKCOL request reads no body and writes no response content
     * unless overridden.
     */
    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }

}
