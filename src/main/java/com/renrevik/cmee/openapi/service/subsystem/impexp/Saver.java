package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.AssetXmlIndexFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IUUIDEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class will handle the import functionality for CMEE import export.
 */
public class Saver implements IImportSaver  {

	protected static final long BASE_ID = 0;
	MapOfEntities moe = null;
	/**
	 * One translation shared by every entity saver, so later types can map references to types
	 * saved earlier. It lives as long as this Saver instance.
	 */
	IDTranslation moid = new IDTranslation();
	protected List mPostProcessors = new ArrayList();

	// entity types in the order in which they are saved
	public static String[] mSaverOrder = {

		MapOfEntities.calculateEntityHash(RelationshipType.class),
		MapOfEntities.calculateEntityHash(CategorizationType.class), 
		MapOfEntities.calculateEntityHash(AcceptableValueList.class),
		MapOfEntities.calculateEntityHash(AssetType.class),
		MapOfEntities.calculateEntityHash(Vendor.class),
		MapOfEntities.calculateEntityHash(Asset.class),
		MapOfEntities.calculateEntityHash(RepositoryHost.class),
		MapOfEntities.calculateEntityHash(MetadataEntryType.class),
		MapOfEntities.calculateEntityHash(MetadataEntryImpl.class)
		
	};

	/**
	 * Saves the data in the MapOfEntities that is passed in. The contents of the MOE are saved into the database in the
	 * order given by mSaverOrder, within a single transaction.
	 * 
	 * @param pJob
	 *            the JobBean associated with this Save operation.
	 * @param pMOE
	 *            the MapOfEntities to be saved to the repository.
	 * @param pQualifiers
	 *            extra properties used during the import operation.
	 * @throws ImportExportCanceledException
	 *           the Save operation has been canceled.
	 * @throws ImportExportException
	 *           there has been a failure during the Save operation.
	 */
	public void save(JobBean pJob, MapOfEntities pMOE, IParameterProvider pQualifiers) throws ImportExportCanceledException, ImportExportException {

		DBconnection conn = null;
		AbstractEntityTypeSaver saver = null;
		moe = pMOE;

		try {
			
            pJob.refresh();
            // Every entity of every type counts once; savers add one per entity for the
            // percentage.
            pJob.setNumTotal(pMOE.getEntityCount()); // total used for the percentage complete reports
			pJob.save(); // persist it so that the caller can see the number
            
			// look for the PreserveUUIDs token and set the UUIDs to null if we are NOT preserving them
			String lPreserveUUIDs = moe.getProperty("PreserveUUIDs");
			
			// Any value other than exactly "true" clears UUIDs. Assets get an empty string rather
			// than null.
			if (lPreserveUUIDs == null || !lPreserveUUIDs.equals("true")) {
				Iterator it = (moe.getEntityTypes()).iterator();
				
				while(it.hasNext()) {
					String entityType = (String)it.next();
					
					// Assumes getEntities returns a list for every type that getEntityTypes
					// reports.
					for (Iterator entities = moe.getEntities(entityType).iterator(); entities.hasNext(); ) {
						IEntity entity = (IEntity)entities.next();
						
						if (entity instanceof IUUIDEntity) {
							((IUUIDEntity)entity).setUUIDs(null);
						}
						
						if (entity instanceof Asset) {
							((Asset)entity).setUUID("");
						}
					}
				}
			}
			
			pJob.log(1103, null, "", pJob.getUserID());

			// A single transaction covers all savers, so a failure in any type rolls back every
			// type.
			conn = new DBconnection("importexport.saver.save");
			conn.getNativeConnection().beginTransaction();

			// Order matters: relationship, categorization and value-list types come before asset
			// types, and asset types before assets, so their ID mappings exist when referenced.
			for (int i = 0; i < mSaverOrder.length; i++) {
				if (pJob._isCancelled()) {
					throw new ImportExportCanceledException();
				}

                // A type can have several savers. Each runs in list order on the same connection
                // and translation.
                List savers = SaverFactory.getInstance().getSaver(mSaverOrder[i], pQualifiers);
                if (savers != null) {
                    Iterator saveIterator = savers.iterator();
                    while (saveIterator.hasNext()) {
                        saver = (AbstractEntityTypeSaver)saveIterator.next();
                        saver.save(conn, pJob, pMOE, moid);
                    }
                } else {
                    // A type with no saver is skipped and the rest of the import continues.
                    System.err.println("Could not find saver for " + mSaverOrder[i]);
                }
			}
            
            // refresh from the database; the job may have been canceled in the meantime,
            // in which case the results are not committed
            pJob.refresh();
            // Any state other than "running" is treated as a cancel, so nothing is committed.
            if (!pJob.getState().equals("running")) {
                throw new ImportExportCanceledException();
            }
            
			// Post processors run only after this commit. An exception from one still reaches the
			// catch below, but the rollback there can no longer undo committed data.
			conn.getNativeConnection().commit();
			pJob.log(1109, null, "", pJob.getUserID());

			// if there are any post processors
			if (mPostProcessors.size() > 0) {
				for (Iterator lIter = mPostProcessors.iterator(); lIter.hasNext();) {
					IPostProcessor ipp = (IPostProcessor)lIter.next();
					// run them with the job, MOE and MOID
					ipp.postProcess(pJob, pMOE, moid);
				}
			}

		}
		catch (ImportExportCanceledException iece) {
			try {
				// Cleanup errors are swallowed so that the original exception is the one that
				// propagates.
				AssetXmlIndexFactory.getInstance().clearIndexCache();
			} catch (Exception e) {}
			try {
				conn.getNativeConnection().rollback();
			} catch (SQLException sqle) {}
			throw iece;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				AssetXmlIndexFactory.getInstance().clearIndexCache();
			} catch (Exception ex) {}
			try {
				if (conn != null) {
					conn.getNativeConnection().rollback();
				}
			} catch (SQLException sqle) {}
            try {
                // Failure is logged to the job before rethrowing; a logging failure is ignored.
                pJob.log(1111, new String[] { e.getMessage() }, "", pJob.getUserID());
            } catch (ImportExportException iee) { }
			// ImportExportException passes through unchanged; anything else is wrapped.
			if (e instanceof ImportExportException) {
				throw (ImportExportException)e;
			} else {
				throw new ImportExportException(e);
			}

		} finally {
			if (conn != null) {
				// Runs on every path, including after commit and cancel.
				conn.cleanup();
			}
		}
	}

    /**
     * Registers the passed IPostProcessor for execution after the final commit of the job.
     * 
     * @param pProcessor
     */
    public void registerPostProcessor(IPostProcessor pProcessor) {
        // Processors run in registration order, and only after a successful commit.
        mPostProcessors.add(pProcessor);
    }
}
