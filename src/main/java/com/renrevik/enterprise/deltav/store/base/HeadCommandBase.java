package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * HeadCommand 
 * </p>
 * <p>
 * Description:  Represents the HEAD DAV request
 * </p>
 */
public abstract class HeadCommandBase extends AbstractStoreCommand {
    
    public HeadCommandBase() {

    }


    /**
     * No response content is written here, which suits HEAD. Request parsing is likewise a no-op
     * unless overridden.
     */
    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }

}
