package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.ReportCommandBase;

/**
 * Rewritting a ReportCommand extension of ReportCommandBase to specifically
 * handle ReportCommand requests for the store.
 * 
 * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand Class
 *  AbstractStoreCommand
 */
public class ReportCommand extends ReportCommandBase {

    /**
     * Overriding base class execute method to deliver specific functionality
     * for a Report on this particular store.
     * 
     * @see IStoreCommand#execute()
     * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand
     */
    @Override
    public IStoreResponse execute(){
        // REPORT returns no response model for this store.
        return null;
    }
}
