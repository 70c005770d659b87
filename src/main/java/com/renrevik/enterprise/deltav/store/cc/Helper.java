package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.store.IStore;

import javax.servlet.http.HttpServletRequest;

/** 
 * Backend and command helper functionality
 *
 */
public class Helper {
  
    protected IStore mStore = null;
    protected HttpServletRequest mRequest = null;
	
	
    /**
     * No constructor w/out store reference
     */
    public Helper(IStore pStore, HttpServletRequest pRequest) {
        // Both references are kept for the helper's lifetime, and every resource is resolved
        // against this request's store relative path.
        mStore = pStore;
        mRequest = pRequest;
    }
    
    
   /** 
    * Creates the resource for the current request with a maximum depth of 2.
    */
    public IDAVResource createResource(IDAVPropertyMap pProperties) {
       // Depth 2 is the default expansion when the caller gives none.
       return createResource(pProperties, 2);
   }
   
    
   /** 
    * Creates the resource for the store relative path of the current request,
    * expanded up to the given maximum depth.
    */
   public IDAVResource createResource(IDAVPropertyMap pProperties, int pDepth) {
      String lTarget = PathHelper.getStoreRelativePath(mStore, mRequest);

        // Expansion starts at depth 0 with no version. Since the method below returns null, so
        // does this.
        return generateDAVResourceFromCleartool(lTarget, pProperties, null, 0, pDepth);
    }
   

   /** 
    * Currently builds no resource and returns null.
    */
   private IDAVResource generateDAVResourceFromCleartool(String pHref, IDAVPropertyMap pProperties, String pVersion, int pCurrDepth, int pMaxDepth) {
      IDAVResource lRet = null;
      
      return lRet;
   }   
   

}
