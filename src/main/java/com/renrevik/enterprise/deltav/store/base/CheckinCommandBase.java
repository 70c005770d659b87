package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * CheckinCommand 
 * </p>
 * <p>
 * Description:  Represents the CHECKIN DeltaV request.
 * </p>
 */
public abstract class CheckinCommandBase extends AbstractStoreCommand {
    
    public CheckinCommandBase() {

    }


    /**
     * Neither hook does anything by default. A subclass has to override both to read a CHECKIN
     * request or answer it.
     */
    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }

}
