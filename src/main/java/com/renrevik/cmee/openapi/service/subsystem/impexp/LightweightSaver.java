/*
 * Writes a loaded MapOfEntities to the database for an import job, inside one transaction. save
 * runs each saver that SaverFactory returns for each entity type in mSaverOrder, passing them the
 * shared connection and the moid ID translation. The asset saver's results are given to later
 * MetadataSaver instances and used to rewrite metadata-entry file URIs with translated IDs. The
 * transaction commits only if the job is still running, and then registered post processors run;
 * any failure clears the asset XML index cache, rolls back and rethrows.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.factory.AssetXmlIndexFactory;
import com.renrevik.cmee.factory.LightweightAssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LightweightSaver implements IImportSaver{
	
	protected static final long BASE_ID = 0;
    /**
     * Set to the map passed to the most recent save call.
     */
    MapOfEntities moe=null;
    /**
     * Passed to every saver and post processor and read when rewriting file URIs; it is created
     * once per saver object, not per call.
     */
    IDTranslation moid=new IDTranslation();
    /**
     * Post processors run in registration order, and only after a successful commit.
     */
    protected List mPostProcessors=new ArrayList();
	
	private static Category sLog=Category.getInstance(LightweightSaver.class);
	
	/**
	 * Savers run type by type in this order, assets before metadata entries, so the asset saver's
	 * results exist when MetadataSaver instances are configured.
	 */
	public static String[] mSaverOrder = new String[] {
	MapOfEntities.calculateEntityHash(Asset.class),
	MapOfEntities.calculateEntityHash(MetadataEntryImpl.class)};

	/**
	 * Throws ImportExportCanceledException if the job is cancelled before a type's savers run, or
	 * is not in state "running" before commit; any other exception is logged on the job and
	 * rethrown as ImportExportException.
	 */
	public void save(JobBean pJob, MapOfEntities pMOE, IParameterProvider pQualifiers) throws ImportExportCanceledException, ImportExportException{

		DBconnection conn=null;
        List mFileInfosForMetadataEntries=null;
        // These stay null until a LightweightAssetSaver has run, so a MetadataSaver that runs
        // earlier receives nulls.
        Set mAssetsToIgnore=null;
        HashMap mNewArtifactAssets=null;

        AbstractEntityTypeSaver saver=null;
        moe = pMOE;
		try {
            pJob.refresh();
            // The total counts entities of every type in the map.
            pJob.setNumTotal(pMOE.getEntityCount());
            pJob.save();
            pJob.log(1103, null, "", pJob.getUserID());

			conn=new DBconnection("importexport.saver.save");
			// All savers and the URI updates share this transaction, so a rollback undoes every
			// one of them.
			conn.getNativeConnection().beginTransaction();
			
            for (int i=0; i< mSaverOrder.length; i++){
                // Cancellation is checked once per entity type, not between savers of the same
                // type.
                if (pJob._isCancelled()){
                    throw new ImportExportCanceledException();
                }

                List savers = SaverFactory.getInstance().getSaver(mSaverOrder[i], pQualifiers);
            	
            	if(savers!=null) {
            		
            		Iterator saveIterator = savers.iterator();
            			while(saveIterator.hasNext()) {
            			
            			saver = (AbstractEntityTypeSaver)saveIterator.next();
            			// The asset saver's results are set before this saver runs, since saving
            			// may depend on them.
            			if(saver instanceof MetadataSaver) {
                    		((MetadataSaver)saver).setAssetsToIgnore(mAssetsToIgnore);
                    	    ((MetadataSaver)saver).setNewArtifactAssets(mNewArtifactAssets);
                    	}
                        saver.save(conn,pJob, pMOE, moid);
			
                        // Results are read after the save; if several asset savers run, the last
                        // one's values win.
                        if(saver instanceof LightweightAssetSaver){
                        	   mFileInfosForMetadataEntries = ((LightweightAssetSaver)saver).getFileInfosForMetadatEntries();
                               mAssetsToIgnore = ((LightweightAssetSaver)saver).getAssetsToIgnore();
                               mNewArtifactAssets = ((LightweightAssetSaver)saver).getNewArifactAssetsMap();
                        }

    				}
            
                  
            	}else{
            		// A missing saver is only logged; the remaining types are still saved.
            		sLog.fatal("Could not find saver for "+mSaverOrder[i]);
            	}
            
            }
            
            // rewrite metadata entry file locations using the mapped asset and entry IDs
            Iterator it = mFileInfosForMetadataEntries.iterator();
            // The batch statement is prepared only when at least one file info needs rewriting.
            if(it.hasNext()){
                FileInfo file;
                long fileinfoid,lAssetID,lEntryID;
                String lFileInfoQuery="update files set location=? where id=?";
                String uri,newURI;
                int startIndex, lastSlash;
                DBcursorEx lFileInfoCursor = conn.getNativeConnection().prepareCursor(lFileInfoQuery);
                while(it.hasNext()){
                    file = (FileInfo)it.next();
                    fileinfoid = file.getID();
                    uri = file.getURI();
                    lastSlash = uri.lastIndexOf("/");
                    // URIs have the form PROTOCOL + "METADATAENTRY/asset/<assetId>/<entryId>", so
                    // for one ending in "/asset/42/7", lAssetID is 42 and lEntryID is 7.
                    startIndex = (FileInfo.PROTOCOL + "METADATAENTRY" + "/asset/").length();
                    lAssetID = Long.parseLong(uri.substring(startIndex, lastSlash));
                    lEntryID = Long.parseLong(uri.substring(lastSlash+1));
                    // An entry with no mapping is mapped to its own ID, so the lookup below
                    // succeeds and keeps the original entry ID.
                    try {
					moid.getMappedID("metadataentry", lEntryID);}
                    catch (MappedIdNotFoundException mnfe){
                 	   moid.mapNewID("metadataentry", lEntryID, lEntryID);
                    }
                    // If asset 42 was mapped to 1042 and entry 7 kept 7, the new location ends in
                    // "/asset/1042/7".
                    newURI = FileInfo.PROTOCOL + "METADATAENTRY" + "/asset/" + moid.getMappedID("asset", lAssetID) + "/" + moid.getMappedID("metadataentry", lEntryID);
                    lFileInfoCursor.setString(1, newURI);
                    lFileInfoCursor.setLong(2, fileinfoid);
                    lFileInfoCursor.addBatch();
                    // The target asset is evicted from the factory cache once for each rewritten
                    // file, so one asset may be evicted several times.
                    LightweightAssetFactory.getInstance().removeFromCache(conn, new Long(moid.getMappedID("asset", lAssetID)));
                    }
                lFileInfoCursor.executeBatch();
                }

   
            // The job state is re-read just before commit, so a cancel requested while saving
            // rolls back all the work.
            pJob.refresh();
            if (!pJob.getState().equals("running")){
                throw new ImportExportCanceledException();
            }
            
            conn.getNativeConnection().commit();
            pJob.log(1109, null, "", pJob.getUserID());

            if (mPostProcessors.size() > 0){
                Iterator lIter = mPostProcessors.iterator();
                while (lIter.hasNext()){
                    ((IPostProcessor)lIter.next()).postProcess(pJob, pMOE, moid);
                }
            }		
        } catch(ImportExportCanceledException iece){
            try{
            	// Errors from clearing the cache are ignored so that the rollback still runs.
            	AssetXmlIndexFactory.getInstance().clearIndexCache();
            }catch(Exception ex){}
            try{
                conn.getNativeConnection().rollback();
            } catch (SQLException sqle){
            }
            throw iece;
        } catch(Exception e) {
            e.printStackTrace();
            try{
            	AssetXmlIndexFactory.getInstance().clearIndexCache();
            }catch(Exception ex){}
            
            try{
                if (conn!=null) conn.getNativeConnection().rollback();
            } catch (SQLException sqle){
           
            }
            try {
                // A failure to log is ignored so that the original exception still propagates.
                pJob.log(1111, new String[]{e.getMessage()}, "", pJob.getUserID());
            } catch (ImportExportException iee){
            }
            // An ImportExportException is rethrown unchanged; anything else is wrapped.
            if (e instanceof ImportExportException){
                throw((ImportExportException)e);
            } else {
                throw new ImportExportException(e);
            }
        } finally {
            if (conn!=null){
                // The connection is cleaned up on every path, after commit or rollback.
                conn.cleanup();
            }
        }
	}
    

    /**
 * Registers a post processor that runs after a successful save
 * 
 * @param pProcessor the post processor to register
 * 
 */
    public void registerPostProcessor(IPostProcessor pProcessor){
        mPostProcessors.add(pProcessor);
    }
	
}
