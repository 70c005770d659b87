/*
 * Writes the vendors held in a MapOfEntities to the database and records in IDTranslation how each
 * original vendor ID maps to its saved ID. A vendor whose name matches an existing one reuses that
 * vendor's ID; otherwise it is inserted as new. The job is checked for cancellation and its
 * progress is saved after each vendor.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.Iterator;
import java.util.List;

public class VendorSaver extends AbstractEntityTypeSaver
{
	
	public VendorSaver(){
		
	}
	
	public VendorSaver(IParameterProvider pParams){
		super(pParams);
	}

	protected void saveVendor(DBconnection pConn, JobBean pJob, Vendor pVendor, IDTranslation pMoid) throws Exception{
		// The original ID is captured first because the insert path overwrites it.
		long originalID = pVendor.getID();
	
		long newID;
		List lExistingVendorList = VendorFactory.getInstance().find(pConn, pVendor.getName(), true);
		        
        // When several vendors share the name, the first one found is used.
        if ((lExistingVendorList != null) && (lExistingVendorList.size() > 0)){
			// Use the id of the existing vendor.
			newID = ((Vendor)lExistingVendorList.get(0)).getID();
			pJob.log(1104, null, "", pJob.getUserID());
        }else{
        	// Save the vendor.
        	pVendor.setID(0L);
        	VendorFactory.getInstance()._save(pConn, pVendor);
        	// The new ID is read back from the vendor after _save.
        	newID = pVendor.getID();
			pJob.log(1105, null, "", pJob.getUserID());
        }
		
		// For example, a vendor exported as 42 that matches existing vendor 7 maps 42 to 7.
		pMoid.mapNewID(MapOfEntities.calculateEntityHash(Vendor.class), originalID, newID);
	}

	@Override
	public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid) throws ImportExportCanceledException, Exception
	{
		// A null list means no vendors were loaded, so nothing is saved.
		List entities = pMOE.getEntities(MapOfEntities.calculateEntityHash(Vendor.class));
		if(entities != null){
			for(Iterator i=entities.iterator(); i.hasNext();){
				// Cancellation is checked before each vendor, so vendors already saved stay saved.
				if ( pJob._isCancelled() ){
					throw new ImportExportCanceledException();
				}
				Vendor vendor = (Vendor) i.next();
				saveVendor(pConn, pJob, vendor, pMoid);
				pJob.addNumComplete(1);
				pJob.save();
			}
		}
	}

}
