package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * OptionsCommand 
 * </p>
 * <p>
 * Description:  Represents the OPTIONS DAV request
 * </p>
 */
public abstract class OptionsCommandBase extends AbstractStoreCommand {
    
    public OptionsCommandBase() {

    }


    /**
     * The empty defaults write no OPTIONS response content and parse nothing unless a subclass
     * overrides them.
     */
    public void createResponse(IStoreResponse pResponse) {
        return;
    }

    public void parseRequest() {
        return;
    }

}
