package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.OptionsCommandBase;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Implementation of the OPTIONS command for the dummy store.
 *
 */
public class  OptionsCommand extends OptionsCommandBase {

    /**
     * This override merely sets the response headers for the HTTP OPTIONS command
     */
    public IStoreResponse execute() throws IOException, ServletException {
    
        // This advertises DAV class 1 and only the listed methods. MS-Author-Via tells Microsoft
        // clients to author through DAV.
        mResponse.addHeader("DAV", "1");
        mResponse.addHeader("Allow", "OPTIONS, GET, HEAD, TRACE, PROPFIND");
        mResponse.addHeader("MS-Author-Via", "DAV");
    
        return null;
    }
}
