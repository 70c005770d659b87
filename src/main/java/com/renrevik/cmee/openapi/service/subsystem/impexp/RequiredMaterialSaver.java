package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.openapi.service.subsystem.RequiredMaterialSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.Iterator;
import java.util.List;

	/**
	 * This class will handle the import for required materials.
	 */
	public class RequiredMaterialSaver extends AbstractEntityTypeSaver {
    	public RequiredMaterialSaver() {}
    	public RequiredMaterialSaver(IParameterProvider pParams) {
            super(pParams);
        }
    	
		public static com.renrevik.log4j.Category log = com.renrevik.log4j.Category.getInstance(RequiredMaterialSaver.class.getName());		
	
		/**
		 * Key under which required materials are stored in the map of entities and in the ID
		 * translation.
		 */
		protected String mReqHash = MapOfEntities.calculateEntityHash(RequiredMaterial.class);
		

				
		/**
		 * Saves all the required materials to the database using the RequiredMaterial subsystem, after deleting
		 * any existing copy. Each material's ID is reset to 0 and its asset type ID is mapped before saving.
		 * It maps the previous material IDs to the new IDs.
		 * 
		 * @param pConn The connection to use for saving the materials.
		 * @param pJob The JobBean associated with the import job.
		 * @param pMOE map of entities that contains RequiredMaterial objects.
		 * @param pMoid contains all previous ID to new ID mapping information for this import job. 
		 * 
		 * @throws ImportExportCanceledException the job was canceled by the user.
		 * @throws Exception
		*/
		protected void saveRequiredMaterials(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid)
			throws ImportExportCanceledException, Exception {
						
			// null means the import contains no required materials.
			List entities = pMOE.getEntities(mReqHash);
			
			if (entities == null) {
				return;
			}
			
			Iterator it = entities.iterator();
			
			try {
				while(it.hasNext()) {
					
                    // Refreshed first so that a cancel set by another request is seen before each
                    // material.
                    pJob.refresh();
                    if (pJob._isCancelled()) {
						throw new ImportExportCanceledException();						
					}
					
					RequiredMaterial lMaterial = (RequiredMaterial)it.next();
                    
					// Kept before the reset below so that the old ID can still be mapped to the
					// new one.
					long originalID = lMaterial.getID();
                
                    // reset the ID so the material is saved as a new entity
                    lMaterial.setID(0);
    
                    // map the asset type ID to its imported ID
					lMaterial.setAssetTypeID(pMoid.getMappedID(MapOfEntities.calculateEntityHash(AssetType.class), lMaterial.getAssetTypeID()));
                    // Deleted before saving so that an existing copy is replaced rather than
                    // duplicated. Both steps see the reset ID and the mapped asset type.
                    RequiredMaterialSubsystem.getInstance().delete(pConn, lMaterial);
					RequiredMaterialSubsystem.getInstance().save(pConn, lMaterial);
					
					// Read after save() so that the ID assigned to the new row is recorded.
					long newID = lMaterial.getID();

					pJob.log(1105, new String[] { lMaterial.getEntityType(), lMaterial.getName() }, "", pJob.getUserID());
					log.debug(lMaterial.getName() + " (new) requiredMaterial was mapped from " + originalID + " to " + newID);

					// Lets later steps translate references to this material from the imported ID
					// to the stored one.
					pMoid.mapNewID(mReqHash, originalID, newID);
					
					pJob.addNumComplete(1);
					pJob.save();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		
		
		// Inherit Javadoc comment.
		public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid)
			throws ImportExportCanceledException, Exception {
									
			long starttime = System.currentTimeMillis();
			log.debug("starting import required materials");
			
			try {
				saveRequiredMaterials(pConn, pJob, pMOE, pMoid);
				
			} catch (Exception e) {
				throw e;
			} 
			
			log.debug("ending import " + pJob.getNumTotal() + " required materials in " + (System.currentTimeMillis() - starttime) + " ms");
		}
		
	}
