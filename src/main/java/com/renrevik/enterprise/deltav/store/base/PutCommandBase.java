package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * PutCommand 
 * </p>
 * <p>
 * Description:  Represents the PUT DAV request
 * </p>
 */
public abstract class PutCommandBase extends AbstractStoreCommand {
    
    public PutCommandBase() {

    }


    /**
     * The empty defaults mean a PUT body is neither read nor answered here unless a subclass
     * overrides them.
     */
    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }

}
