package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.factory.RequiredMaterialFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.RequiredMaterialSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for loading RequiredMaterial definition entities into CMEE 
 */
public class RequiredMaterialLoader implements EntityTypeLoader {
	private static RequiredMaterialLoader mLoader = null;
	
	private RequiredMaterialLoader() {
		// no implementation needed
	}
	
	/** 
	 * Gets an instance of this loader.
	 * 
	 * @return an instance of the RequiredMaterialLoader
	 */
	public static RequiredMaterialLoader getInstance() {
		// Created lazily on first use; the loader keeps no per-call state.
		if (mLoader == null) {
			mLoader = new RequiredMaterialLoader();
		}
		
		return mLoader;
	}
    
    /**
     * Called to obtain a list of all entity proxies.
     * @param pConn
     *          database connection
     * @return
     *          a list of all entity proxies for the type of entity supported
     */
    public List getAllProxies(DBconnection pConn) {
        // Proxies carry only the type hash and ID. The ID list is expected to hold Long values, or
        // the cast below throws.
        String lEntityType = MapOfEntities.calculateEntityHash(RequiredMaterial.class);
        List lIDs = RequiredMaterialFactory.getInstance().loadAllRequiredMaterials(pConn);
        List lProxies = new ArrayList();
        for (int i = 0; i < lIDs.size(); i++) {
            lProxies.add(new EntityProxy(lEntityType, ((Long)lIDs.get(i)).longValue()));
        }
        return lProxies;
        
    }
    
	/**
	 * Loads the RequiredMaterial specified by pEntityProxy.
     * 
	 * @param pStatusBean
	 * 			The JobBean for this export, can be used to monitor cancelled jobs and report status
     * @param pAuthToken
     * 			the AuthTokenBean for use by the underlying Subsystem 
	 * @param pMapOfLoadedEntities
	 * 			the map of the loaded entities.  All entities loaded by this method should be added to the map. 
     * 			The proxy entity should be added here after loading.
     * @param pEntityProxy
     * 			the EntityProxy to load, the EntityType must be of type com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial, the ID must be set 
	 * @param pOptions
	 * 			currently unused
     */
	public void load(JobBean pStatusBean, AuthTokenBean pAuthToken, MapOfEntities pMapOfLoadedEntities, EntityProxy pEntityProxy, IParameterProvider pOptions) 
	throws ImportExportCanceledException {
		// Checked outside the try, so cancellation propagates as ImportExportCanceledException
		// rather than being wrapped in a RuntimeException.
		if (pStatusBean._isCancelled()) {
			throw new ImportExportCanceledException();
		}
		
		RequiredMaterial lMaterial = new RequiredMaterial();
	
		// Already loaded entities return before the total is raised, so repeated proxies do not
		// inflate progress.
		if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId())) {
			return;
		}
		
		try {
			// The total grows as each new entity is reached, so it is a running count rather than
			// a fixed figure.
			pStatusBean.addNumTotal(1);
			pStatusBean.save();
			
			// A proxy that already holds its entity needs no read.
			if (pEntityProxy.isEntitySet()) {
				lMaterial = (RequiredMaterial)pEntityProxy.getEntity();	
			} else {
				try {
					lMaterial = RequiredMaterialSubsystem.getInstance().requiredMaterialReadRequiredMaterial(pAuthToken, pEntityProxy.getId());
				} catch (Exception e) {
					// read failures are passed on to the outer handler
					throw e;
                } finally {
                    // Runs in finally, so the proxy is marked as requested even when the read
                    // fails.
                    pEntityProxy.setEntityRequested(true);
                }
			}
			
			if (lMaterial != null) {
				pEntityProxy.setEntity(lMaterial);
				pStatusBean.log(1113, new String[] { lMaterial.getEntityType(), lMaterial.getName() }, "", pAuthToken._getUserID());
				if (pEntityProxy.isEntitySet()) { // if this is a standalone proxy, add it too
					pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());
				}
			}
			
			pStatusBean.addNumComplete(1);
			pStatusBean.save();
			
		} catch (Exception e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new RuntimeException(this.getClass().getName() + "::load failed - " + e.getMessage());
		}
	}

}
