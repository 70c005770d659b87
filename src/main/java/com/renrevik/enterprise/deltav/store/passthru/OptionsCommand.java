package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.OptionsCommandBase;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Extension of OptionsCommandBase to handle OPTIONS
 * request.
 */
public class OptionsCommand extends OptionsCommandBase {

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
        // Only read methods and PROPFIND are advertised, and "DAV: 1" claims class 1 compliance.
        mResponse.addHeader("Allow", 
                        "OPTIONS, GET, HEAD, TRACE, PROPFIND");
        mResponse.addHeader("MS-Author-Via", "DAV");
            
        // Only headers are set; no response model is returned.
        return null;
    }
}
