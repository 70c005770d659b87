package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.OptionsCommandBase;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Rewritting an OptionsCommand extension of OptionsCommandBase to specifically
 * handle OptionsCommand requests for the store.
 * 
 * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand Class
 *  AbstractStoreCommand
 */
public class OptionsCommand extends OptionsCommandBase {

    public OptionsCommand() {
    }

    /**
     * This is how we contruct our option response. 
     * 
     * @see IStoreCommand#execute()
     * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand
     */
    @Override
    public IStoreResponse execute() throws IOException, ServletException {
        // Set standard HTTP/1.1 + WebDAV-enabled headers
        mResponse.addHeader("DAV", "1");
        // Only read methods and PROPFIND are advertised, and "DAV: 1" claims only class 1
        // compliance.
        mResponse.addHeader("Allow", 
                        "OPTIONS, GET, HEAD, TRACE, PROPFIND");
        mResponse.addHeader("MS-Author-Via", "DAV");
            
        // Only headers are set; no response model is returned.
        return null;
    }
}
