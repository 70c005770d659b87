/*
 * Answers a PROPFIND by loading the requested resource through a caching factory that wraps a
 * ClearCase resource factory, freezing it and returning it with the store. Helper methods build a
 * per-user view directory path and test whether that directory exists.
 */
package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.model.cache.CachedResourceFactory;
import com.renrevik.enterprise.deltav.model.cache.ICachedResource;
import com.renrevik.enterprise.deltav.store.base.PropFindCommandBase;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

public class PropFindCommand extends PropFindCommandBase {

    /**
     * @see com.renrevik.enterprise.deltav.command.ICommand#execute()
     */
    public IStoreResponse execute()
    throws IOException , ServletException {

        IStoreResponse   lResp          = new StoreResponseImpl();
        CachedResourceFactory lFactory  = null;
        IDAVResource          lModel     = null;

        lFactory          = new CachedResourceFactory(new ClearCaseResourceFactory(mStore));
        lModel = lFactory.loadResource(mRequest.getRequestURI(), mStoreRequest);
        ((ICachedResource)lModel).setFrozen(true);
        lResp.setModel(lModel);
        lResp.setStore(mStore);
        
        
        return lResp;
    }
    
    
    
    /**
     * @return the per-user view directory path for this store
     */
    protected String getViewDirPath() {
        
        String      lPath           = null;
        
        lPath = getStore().getParameter(ClearCaseStore.PARAM_ROOT_VIEW_DIR) +
                "\\" +
                getSecUserId() + "_" + getStore().getName();
        return lPath;
    }    
    
    
    
    /**
     * @return true if the per-user view directory exists
     */
    protected boolean viewExists() {

        File    lViewDir        = null;
        String  lPath           = null;

        lPath = getViewDirPath();
        lViewDir = new File(lPath);
        // This is false when the path is missing or names a plain file.
        return (lViewDir.isDirectory() && lViewDir.exists());
    }
}
