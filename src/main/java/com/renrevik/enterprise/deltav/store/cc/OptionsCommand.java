/*
 * Answers an OPTIONS request by adding headers that advertise DAV level 1 and the allowed methods,
 * and returns null, so no response model is built.
 */
package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.OptionsCommandBase;

import java.io.IOException;

import javax.servlet.ServletException;

public class OptionsCommand extends OptionsCommandBase {

    /**
     * @see com.renrevik.enterprise.deltav.command.ICommand#execute()
     */
    public IStoreResponse execute() throws IOException , ServletException {
        mResponse.addHeader("DAV", "1");
        mResponse.addHeader("Allow","OPTIONS, GET, HEAD, TRACE, PROPFIND");
        mResponse.addHeader("MS-Author-Via", "DAV");
        return null;
    }

}
