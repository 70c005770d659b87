package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

/**
 * <p>
 * CheckoutCommand 
 * </p>
 * <p>
 * Description:  Represents the CHECKOUT DeltaV request.
 * </p>
 */
public abstract class CheckoutCommandBase extends AbstractStoreCommand {
    
    public CheckoutCommandBase() {

    }


    /**
     * With these empty defaults, a CHECKOUT reads no request body and writes no response content
     * unless overridden.
     */
    public void createResponse(IStoreResponse pResponse) {
        // not implemented
    }

    public void parseRequest() {
        // not implemented
    }

}
