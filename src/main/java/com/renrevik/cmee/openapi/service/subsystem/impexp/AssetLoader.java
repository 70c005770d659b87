/*
 * Loads an asset into the export map of entities, along with the entities it refers to. The public
 * load starts at depth 0. The private load reads the asset through its proxy unless the proxy
 * already carries it, and records it in the MapOfEntities. It then calls one handler each for
 * metadata, asset type, vendor and relationship types. Each handler runs that entity type's own
 * loader and, except the relationship-type handler, records a "HAS" EntityPair from the asset to
 * the loaded entity. The job bean is checked for cancellation before and after the read, and its
 * total and complete counters are raised and saved along the way.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.AssetSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.AssetTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.VendorSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asset loader class.
 *  
 *
 */
public class AssetLoader implements EntityTypeLoader
{	
    /**
     * Deepest recursion level the private load accepts; depth 0 is the requested asset and depth 1
     * is one hop of related assets.
     */
    private static final int DEFAULT_MAX_DEPTH = 1;
    
    /**
     * pEntityType is not read, so every category (metadata, assettype, vendor, relationshiptype)
     * gets the same answer from the single "export.loadRelatedEntities" option. A missing option
     * or a null parser means true.
     */
    public boolean loadRelatedEntities(ParameterParser pOptionsParser, String pEntityType)
    {
        String lParamName = "export.loadRelatedEntities";

        if (pOptionsParser != null)
            return pOptionsParser.getBoolean(lParamName, true);
        else
            return true;
    }

	public List getAllProxies(DBconnection pConn)
    {              
        // Every proxy carries the Asset entity hash, so the map later files these entities under
        // the same key that hasEntity checks.
        String lEntityType = MapOfEntities.calculateEntityHash(Asset.class);
        List lAssetIDs = AssetFactory.getInstance().getAllAssetIDs(pConn);
        List lAssetProxies = new ArrayList();
                        
        // Each element of the ID list is cast to Long; an element of any other type fails here
        // with a ClassCastException.
        for(int i=0; i<lAssetIDs.size(); i++)
        	lAssetProxies.add(new EntityProxy(lEntityType, ((Long)lAssetIDs.get(i)).longValue()));    
        
        return lAssetProxies;
    }

    /**
     * Loads one asset at the given depth. Cancellation exits with ImportExportCanceledException,
     * and failures other than cancellation are rethrown as RuntimeException carrying only the
     * original message. An asset already in the map returns at once, which stops cycles and
     * repeated loads.
     */
    private void load(int pDepth,
 						 JobBean pStatusBean, 
						 AuthTokenBean pAuthToken,
						 MapOfEntities pMapOfLoadedEntities, 
						 EntityProxy pEntityProxy, 
						 IParameterProvider pOptions) throws ImportExportCanceledException
	{
        ParameterParser lOptionsParser = null;
        boolean lLoadRelatedEntities = true;
    
        // This check runs before any read, so a job cancelled earlier does no database work here.
        if(pStatusBean._isCancelled())
            throw new ImportExportCanceledException();
            
        // Limit recursion for related assets to a depth of 1
        if (pDepth > DEFAULT_MAX_DEPTH)
            throw new MaxDepthExceededException();

		// Depth is checked before the try block, so MaxDepthExceededException reaches the caller
		// as thrown and is not turned into the RuntimeException below.
		Asset lAsset = null;        
        
        // Skip entities that have already been loaded.
        if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId()))
            return;

        try
        {                   
            // A proxy built from an entity is used as is. A proxy that holds only an ID triggers a
            // read through AssetSubsystem.
            if (pEntityProxy.isEntitySet())
                lAsset = (Asset) pEntityProxy.getEntity();
            else{
                // A failed read is rethrown and fails the load; the proxy is marked requested
                // either way.
                try{
                    // The false flag is passed to assetRead unchanged; its meaning is defined by
                    // the subsystem.
                    lAsset = AssetSubsystem.getInstance().assetRead(pAuthToken, pEntityProxy.getId(), false);
                }catch(Exception e){
                    throw e;
                }finally{
                    pEntityProxy.setEntityRequested(true);
                }
            }
            
            // The job bean is reloaded before the second cancellation check, so a cancel stored
            // during the possibly slow read is noticed here; this check throws with code 102.
            pStatusBean.refresh();
    
            if (pStatusBean._isCancelled())
                throw new ImportExportCanceledException(102);
          
            // A null read result skips logging, counting and related entities, so the proxy stays
            // marked requested but holds no entity.
            if (lAsset != null) 
            {   
                if (pOptions != null) {
                    // With null options the parser stays null, and loadRelatedEntities(null, …)
                    // then yields true for every category.
                    lOptionsParser = new ParameterParser(pOptions);
                    lLoadRelatedEntities = loadRelatedEntities(lOptionsParser, null);
                }

                // we are loading related entities, so increase the total
                if ( lLoadRelatedEntities )
                {
                    // The total goes up by one per asset that loads related entities;
                    // addNumComplete at the end balances it once the related entities are done.
                    pStatusBean.addNumTotal(1);
                    pStatusBean.save();
                }

                // The proxy has to hold the entity before the metadata handler runs, because that
                // handler reads it back through pEntityProxy.getEntity().
                pEntityProxy.setEntity(lAsset);

                // Message 1113 is logged with the asset's entity type and long name under the
                // token's user.
                pStatusBean.log(1113, new String[]{ lAsset.getEntityType(), lAsset.getLongName() }, "", pAuthToken._getUserID());

                // The asset enters the map before its related entities are loaded, so a related
                // loader that leads back to this asset finds it through hasEntity and stops.
                if (pEntityProxy.isEntitySet())
                    pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());

                if ( loadRelatedEntities(lOptionsParser, "metadata") )
                    handleMetadata(pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, lAsset);
                
                if ( loadRelatedEntities(lOptionsParser, "assettype") )
                    handleAssetType(pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, lAsset);
                
                if ( loadRelatedEntities(lOptionsParser, "vendor") )
                    handleVendor(pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, lAsset);
                
                if ( loadRelatedEntities(lOptionsParser, "relationshiptype") )
                    handleRelationshipTypes(pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, lAsset);                    
                
	            // Counted as complete only after all enabled handlers return without throwing.
	            pStatusBean.addNumComplete(1);
                pStatusBean.save();
            }
        }
        catch (ImportExportCanceledException iec)
        {
            // Catch and rethrow the ImportExportCanceled Exception before Exception is caught.
            throw iec;
        }
        catch (Exception e)
        {
            throw new RuntimeException(getClass().getName() 
                    				 + "::load failed - " 
        							 + e.getMessage());            
        }
    }
    
     /**
      * Uses its own DBconnection, which the finally block cleans up, including on the early return
      * when no metadata exists.
      */
     private void handleMetadata(JobBean pStatusBean, 
             AuthTokenBean pAuthToken,
             MapOfEntities pMapOfLoadedEntities,
             EntityProxy pEntityProxy,
            Asset pAsset) throws ImportExportCanceledException
    {
        IMetadataEntry[] lMetadata = null;
        DBconnection lConn = null;

        try
        {
            lConn = new DBconnection("AssetLoader::handleMetadata");
            lMetadata = 
                MetadataFactory.getInstance().getMetadata(lConn, pEntityProxy.getEntity()); 

            if (lMetadata == null)
                return;
                
            for(int i=0; i<lMetadata.length; i++)
            {
               // A new MetadataLoader is made for each entry, and its load gets null options, so
               // that loader's defaults apply.
               MetadataLoader mdLoader = new MetadataLoader();
 
               mdLoader.load(pStatusBean, 
                           pAuthToken, 
                           pMapOfLoadedEntities, 
                           new EntityProxy(lMetadata[i]),
                           null);
 
               // The HAS pair runs from the asset's type and key to the metadata entry's type and
               // key.
               pMapOfLoadedEntities.addRelationship("HAS",
                                  new EntityPair(pEntityProxy.getEntityType(), pEntityProxy.getKey(), 
                                  lMetadata[i].getEntityType(), lMetadata[i].getKey()));
            }
        }
        catch (ImportExportCanceledException iec)
        {
            // Catch and rethrow the ImportExportCanceled Exception before Exception is caught.
            throw iec;
        }
        catch (Exception e)
        {
             throw new RuntimeException(getClass().getName() 
                                 + "::handleMetadata - " 
                               + e.getMessage()); 
        }
        finally {
            if (lConn != null)
                lConn.cleanup();
        }
    }

     private void handleAssetType(JobBean pStatusBean, 
             AuthTokenBean pAuthToken,
             MapOfEntities pMapOfLoadedEntities,
             EntityProxy pEntityProxy,
             Asset pAsset) throws  ImportExportCanceledException
    {
        AssetType lAssetType = null;
        try
        {
          // The asset's type ID is resolved to a full AssetType so its loader and the HAS pair can
          // use that entity's type and key.
          lAssetType = 
        	  AssetTypeSubsystem.getInstance().assetTypeRead(pAuthToken, pAsset.getTypeID());
          AssetTypeLoader atLoader = new AssetTypeLoader();
          
          atLoader.load(pStatusBean, 
        		  pAuthToken, 
        		  pMapOfLoadedEntities, 
        		  new EntityProxy(lAssetType),
                   null);
          
          // Store relationship
          pMapOfLoadedEntities.addRelationship("HAS",
                              new EntityPair(pEntityProxy.getEntityType(), pEntityProxy.getKey(), 
                              lAssetType.getEntityType(), lAssetType.getKey()));
           
        }
        catch (ImportExportCanceledException iec)
        {
            // Catch and rethrow the ImportExportCanceled Exception before Exception is caught.
            throw iec;
        }
        catch (Exception e)
        {            
             throw new RuntimeException(getClass().getName() 
                                 + "::handleAssetType - " 
                               + e.getMessage()); 
        }
    }

      private void handleVendor(JobBean pStatusBean, 
             AuthTokenBean pAuthToken,
             MapOfEntities pMapOfLoadedEntities,
             EntityProxy pEntityProxy,
             Asset pAsset) throws ImportExportCanceledException
    {
        Vendor lVendor = null;
        try
        {
          lVendor = 
               VendorSubsystem.getInstance().vendorRead(pAuthToken, pAsset.getVendorID());
          // A null vendor is skipped, so no vendor is loaded and no HAS relationship is stored for
          // it.
          if (lVendor != null) {
              VendorLoader vLoader = new VendorLoader();
              vLoader.load(pStatusBean, 
                           pAuthToken, 
                           pMapOfLoadedEntities, 
                           new EntityProxy(lVendor),
                           null);
              
              // Store relationship
              pMapOfLoadedEntities.addRelationship("HAS",
                                  new EntityPair(pEntityProxy.getEntityType(), pEntityProxy.getKey(), 
                                  lVendor.getEntityType(), lVendor.getKey()));
          }
        }
        catch (ImportExportCanceledException iec)
        {
            // Catch and rethrow the ImportExportCanceled Exception before Exception is caught.
            throw iec;
        }
        catch (Exception e)
        {
             throw new RuntimeException(getClass().getName() 
                                 + "::handleVendor - " 
                               + e.getMessage()); 
        }
    }
  
    private void handleRelationshipTypes(JobBean pStatusBean, 
            AuthTokenBean pAuthToken,
            MapOfEntities pMapOfLoadedEntities,
            EntityProxy pEntityProxy,
            Asset pAsset) throws  ImportExportCanceledException
    {
        RelationshipType lRelationshipType = null;
        EntityProxy lEntityProxy = null;
        try
        {
            // Each relationship type is loaded through its own loader. No pair is added to the map
            // here, unlike the other handlers.
            RelationshipType[] lTypes = pAsset.getRelationshipTypes();
            for(int i=0; i<pAsset.getRelationshipTypes().length; i++)
            {                                            
                lRelationshipType = lTypes[i];                        
                lEntityProxy = new EntityProxy(lRelationshipType);
                
                RelationshipTypeLoader rtLoader = new RelationshipTypeLoader();
                  rtLoader.load(pStatusBean, 
                          pAuthToken, 
                          pMapOfLoadedEntities, 
                          lEntityProxy,
                          null);
            }
        }
        catch (ImportExportCanceledException iec)
        {
            // Catch and rethrow the ImportExportCanceled Exception before Exception is caught.
            throw iec;
        }
        catch (Exception e)
        {
             throw new RuntimeException(getClass().getName() 
                                 + "::handleRelationshipTypes - " 
                               + e.getMessage()); 
        }
    }
    
    /**
     * Follows secondary entities of each relationship type only when pDepth is below
     * DEFAULT_MAX_DEPTH. For each one it calls the private load with a raised depth and then
     * records a pair named after the relationship type.
     */
    private void handleRelatedAssets(DBconnection pConn,
            					int pDepth,
            					JobBean pStatusBean,
								AuthTokenBean pAuthToken,
            					MapOfEntities pMapOfLoadedEntities,
            					EntityProxy pEntityProxy,
            					Asset pAsset) 
    {   
        RelationshipType lRelationshipType = null;        
        Long[] lRelatedAssetIds = null;
        EntityProxy lEntityProxy = null;
        List lListRelatedAssets = null;
        IEntity lRelatedAsset = null;   
        Iterator lIterator = null;
              
        try
        {        	
        	// Example: a call with depth 0 passes the test; a call with depth 1 does nothing.
        	if (pDepth < DEFAULT_MAX_DEPTH) {
				for(int i=0; i<pAsset.getRelationshipTypes().length; i++)
				{
					lRelationshipType = pAsset.getRelationshipTypes()[i];
				// Secondary entities come from the relationship type via this method's pConn, not
				// from a connection opened here.
				lListRelatedAssets = lRelationshipType._getSecondaryList(pConn);
					lIterator = lListRelatedAssets.iterator();
					while(lIterator.hasNext()) {
					lRelatedAsset = (IEntity) lIterator.next();
    				lEntityProxy = new EntityProxy(lRelatedAsset);
        
    				// pDepth keeps each increase for the rest of both loops. The first related
    				// entity is loaded at depth 1, the next at 2, which load rejects with
    				// MaxDepthExceededException, caught below.
    				pDepth = pDepth + 1;
    				load(pDepth, pStatusBean, pAuthToken, pMapOfLoadedEntities, lEntityProxy,
    						null);
    				// Record the relationship in the map of loaded entities.
            	    pMapOfLoadedEntities.addRelationship(lRelationshipType.getName(),
                    	  new EntityPair(pEntityProxy.getEntityType(), pEntityProxy.getKey(), 
                            lRelatedAsset.getEntityType(), lRelatedAsset.getKey()));
				}
				}
            }            
          }
        catch (MaxDepthExceededException mdee)
        {
            // Swallow this exception
        }
        catch (Exception e)
        {
             throw new RuntimeException(getClass().getName() 
                                 + "::handleRelatedAssets - " 
                               + e.getMessage()); 
        }
    }
        
    /**
     * Public entry point; depth starts at 0, so the requested asset sits at the top of any
     * depth-limited chain.
     */
    public void load(JobBean pStatusBean, 
			              AuthTokenBean pAuthToken, 
			              MapOfEntities pMapOfLoadedEntities, 
			              EntityProxy pEntityProxy, 
                          IParameterProvider pOptions) throws ImportExportCanceledException
    {
        load(0, pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, pOptions);
    }	  	
}
