/*
 * Loads acceptable value lists for a job: getAllProxies builds a proxy for every list ID, and load
 * reads each proxy's list, logs it on the job and adds it to the shared map of loaded entities,
 * updating the job's total and completed counts.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.AcceptableValueListSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads acceptable value lists.
 */
public class AcceptableValueListLoader implements EntityTypeLoader {

	/**
	 * All proxies share one entity-type hash, which load uses with the list ID to look them up in
	 * the map; e.g. three IDs give three proxies.
	 */
	public List getAllProxies(DBconnection pConn) {
		String lEntityType = MapOfEntities.calculateEntityHash(AcceptableValueList.class);
		List lValueListIDs = AcceptableValueFactory.getInstance().getAllListIDs(pConn);	
		List lValueListProxies = new ArrayList();
		for (int i = 0; i < lValueListIDs.size(); i++) {
			lValueListProxies.add(new EntityProxy(
					lEntityType,
					((Long)lValueListIDs.get(i)).longValue()
				));
		}
		return lValueListProxies;
	}

	public void load(JobBean pStatusBean, AuthTokenBean pAuthToken, MapOfEntities pMapOfLoadedEntities, 
					EntityProxy pEntityProxy, IParameterProvider pOptions) throws ImportExportCanceledException {
		// Cancellation is checked before anything else and outside the try, so the cancel
		// exception reaches the caller unwrapped.
		if (pStatusBean._isCancelled()) { throw new ImportExportCanceledException(); }

		AcceptableValueList lAcceptableValueList = null;
		AcceptableValue lAcceptableValue = null;

		// already loaded and set!
		if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId())) { return; }

		try {
			// The total is raised and saved before reading and the completed count after, so a
			// list that cannot be read still counts toward both.
			pStatusBean.addNumTotal(1);
			pStatusBean.save();
			
			// use the proxy's value list if set, otherwise read it
			if (pEntityProxy.isEntitySet()) {
				lAcceptableValueList = (AcceptableValueList)pEntityProxy.getEntity();
			} else {
				// if the value list can't be read then
				// swallow the exception and mark it as requested (so no further
				// attempts are made)
				try {
					// A failed read leaves the list null, so nothing is logged or added; the proxy
					// is marked requested either way.
					lAcceptableValueList = 
						AcceptableValueListSubsystem.getInstance().read(pAuthToken, pEntityProxy.getId());
				} catch (Exception e) {
				} finally {
					// in case we fail, consider the proxy "requested"
					pEntityProxy.setEntityRequested(true);	// regardless, try once, dont fail
				}
			}

			if (lAcceptableValueList != null) {
				pEntityProxy.setEntity(lAcceptableValueList);
							
				// log
				pStatusBean.log(1113, 
						         new String[] { lAcceptableValueList.getEntityType(),
									            lAcceptableValueList.getName() }, 
									            "", pAuthToken._getUserID());
	
				if (pEntityProxy.isEntitySet()) {
					pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());
				}
			}
		
			pStatusBean.addNumComplete(1);
			pStatusBean.save();

        } catch (Exception e) {
            // Any other failure, such as a failed save, is rethrown as a RuntimeException carrying
            // only the class name and message.
            throw new RuntimeException(getClass().getName() + "::load failed - " + e.getMessage());
        } 
	}

}
