package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.base.PropFindCommandBase;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * This is a simple implementation of PROPFIND, backed by the store's
 * XML config document.
 * 
 *
 */
public class PropFindCommand extends PropFindCommandBase {

    /**
     * Builds the resource tree from the config document to the requested depth and returns it as
     * the response model.
     */
    public IStoreResponse execute() throws IOException, ServletException {
        IStoreResponse lResp = new StoreResponseImpl();
        IDAVResource lModel = null;
        Iterator lIter = null;
        SAXBuilder lBuilder = new SAXBuilder();
        Document lBackingDoc = null;
        IDAVPropertyMap lReqProps = null;
        
        try {
            lBackingDoc =
                lBuilder.build(getStore().getParameter("config"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
                    
        } 
        
        // for a propname request no property list is passed
        if (!isPropNameReq()) {
            // For a propname request the map stays null, so Helper skips initProperties and only
            // stored properties appear.
            lReqProps = getRequiredPropertyList();
        }
        
        // The depth is passed through unchanged. Values above 2 stop member expansion in Helper.
        lModel = Helper.createResource(
            mStore, lBackingDoc, mRequest, lReqProps, getDepth());
            
        // A path that is not in the backing document gets 404.
        if (lModel == null) {
            mResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return lResp;
        }
        
        lResp.setModel(lModel);
        mResponse.setContentType("text/xml; charset=UTF-8");

        return lResp;
    }

    /**
     * Writes the multistatus body unless execute has already answered 404.
     */
    public void createResponse(IStoreResponse pResponse) {
        if (pResponse.getModel() != null) {
            super.createResponse(pResponse);
        }
    }

    /**
     * Create a succinct Resource by navigating from a base point by subtracting the 
     * stem from the mountpointParam and using the first element in the mountpoint.
     * 
     * @param pTarget the corresponding request collection
     * @param pStore the store object
     * @return IDAVResource the resource to be returned to the user
     */
    private IDAVResource getResourceForStoreDir(String pTarget, IStore pStore) {
        IDAVCollectionResource lRes = new DAVCollectionResource();
        String  lPathFragment = null;
        int     lSubIndex = 0;
        
        // Returns a collection whose href is the request URI plus the next mountpoint segment
        // after pTarget. Example: mountpoint "/stores/dummy/" with target "/stores" searches from
        // index 8, finds "/" at 13, and takes "/dummy", giving href "/stores/dummy/". The
        // mountpoint must have another slash past pTarget; otherwise substring throws.
        if (pTarget.endsWith("/"))
            lSubIndex = pStore.getMountpoint().indexOf('/', (pTarget.length()));
        else
            lSubIndex = pStore.getMountpoint().indexOf('/', (pTarget.length()+1));
            
        lPathFragment = pStore.getMountpoint().substring(pTarget.length(), lSubIndex);

        //  we have the name now we need to create an href
        if (!mRequest.getRequestURI().endsWith("/") && !lPathFragment.startsWith("/"))
            lPathFragment = "/" + lPathFragment;
    
        if (!lPathFragment.endsWith("/"))
            lPathFragment = lPathFragment + "/";
    
        lRes.setHRef(mRequest.getRequestURI() + lPathFragment);
    
        return lRes;
    }

}
