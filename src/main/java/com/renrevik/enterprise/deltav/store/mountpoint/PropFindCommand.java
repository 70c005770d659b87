package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.StoreFactoryImpl;
import com.renrevik.enterprise.deltav.store.base.PropFindCommandBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Rewritting a PropFindCommand extension of PropFindCommandBase to 
 * specifically handle PropFindCommand requests for the store.
 * 
 * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand Class
 *  AbstractStoreCommand
 */
public class PropFindCommand extends PropFindCommandBase {
    /**
     * Overriding base class execute method to deliver specific functionality
     * for a PropFind on this particular store.
     * 
     * @see IStoreCommand#execute()
     * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand
     */
    @Override
    public IStoreResponse execute() throws IOException, ServletException {
        // The collection being listed, relative to the web application.
        String lTarget = PathHelper.getRelativePath(mRequest);
        List lMountedStores = StoreFactoryImpl.getInstance().findSubStores(lTarget);
        IStoreResponse lResp = new StoreResponseImpl();
        IDAVCollectionResource lModel = null;
        IStore lChildStore = null;
        IDAVResource lChildResource = null;
        Iterator lIter = null;
        // Keys are hrefs already added to the model; the values are only markers.
        Map lUniqueMap = new HashMap();
        
        // With no stores, 404 is sent, but the method goes on and returns an empty collection
        // model.
        if(lMountedStores.size() <= 0) {
            mResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        
        lModel = new DAVCollectionResource(mRequest);
        initProperties(lModel);
        for(lIter = lMountedStores.iterator(); lIter.hasNext();) {
            lChildStore = (IStore) lIter.next();
            lChildResource = getResourceForStoreDir(lTarget, lChildStore);
            
            /*
             * remember.  deeper namespace stores will belong to multiple levels of 
             * namespaces.  need to prevent duplicates from occurring
             */
            if(lUniqueMap.get(lChildResource.getHRef()) == null) {
                initProperties(lChildResource);
                lModel.addResource(lChildResource);
                lUniqueMap.put(lChildResource.getHRef(), Boolean.TRUE);
            }
        }
        
        lResp.setModel(lModel);
        // The content type is set explicitly for the XML multistatus body.
        mResponse.setContentType("text/xml; charset=UTF-8");
        return lResp;
    }
    
    /**
     * Builds a collection entry for the first path segment of the store's mount point below
     * pTarget.
     */
    private IDAVResource getResourceForStoreDir(String pTarget, IStore pStore) {
        IDAVCollectionResource lRes = new DAVCollectionResource();
        String lPathFragment = null;
        int lSubIndex = 0;

        /*
         * we want the first directory beyond pTarget.  store A exists at /foo/bar
         * pTarget = /foo  result = bar/
         * pTarget = /foo/ result = bar/
         * 
         * store could also have a more deep mountpoint
         * 
         * pTarget = /foo
         *      Store A /foo/bar/foobar  -->  getRelativePath = bar
         */
        if(pTarget.endsWith("/")) {
            // indexOf returns -1 if the mount point has no slash after that segment, and substring
            // then throws. So every mount point must end with a slash past the target.
            lSubIndex = pStore.getMountpoint().indexOf('/', pTarget.length());
        } else {
            lSubIndex = pStore.getMountpoint().indexOf('/', pTarget.length() + 1);
        }
        // For example, with target "/foo" and mount point "/foo/bar/foobar", the slash is at 8, so
        // the result is substring(4, 8), which is "/bar".
        lPathFragment = pStore.getMountpoint().substring(pTarget.length(), lSubIndex);
        
        // A slash is added only when neither the URI nor the fragment supplies one, so exactly one
        // separator joins them.
        if(!mRequest.getRequestURI().endsWith("/") && !lPathFragment.startsWith("/")) {
            lPathFragment = "/" + lPathFragment;
        }
        
        if(!lPathFragment.endsWith("/")) {
            lPathFragment = lPathFragment + "/";
        }
        
        lRes.setHRef(mRequest.getRequestURI() + lPathFragment);
        return lRes;
    }
}
