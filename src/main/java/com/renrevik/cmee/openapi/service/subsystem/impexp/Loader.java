/*
 * Gathers the entities an export asks for into one new MapOfEntities. Each entity type name in the
 * NormalizedQuery is matched to an EntityTypeLoader from the table built in setupLoaders.
 * loadEntities gives that loader each EntityProxy listed for the type, or every proxy the loader
 * knows when the type's options set loadAll, together with the job, auth token, shared result map
 * and options. When a setting is on, disassociated metadata entries are added to the query first.
 * The job is checked for cancellation before each type, and failures are logged on the job before
 * being rethrown.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Loader implements ILoader{

    /**
     * Keyed by the entity type name that calculateEntityHash gives for each entity class.
     */
    private Map mRegisteredLoaders = null;

    public Loader() {
        super();
        // Because setupLoaders is called from the constructor, a subclass that overrides it
        // replaces the table.
        mRegisteredLoaders = setupLoaders();
    }

    /**
     * Eight types are registered; a query type missing here makes loadEntities fail with a
     * RuntimeException that is wrapped in ImportExportException.
     */
    public Map setupLoaders(){
        Map lLoaders = new HashMap();
        lLoaders.put(MapOfEntities.calculateEntityHash(RelationshipType.class), new RelationshipTypeLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(Asset.class), new AssetLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(AssetType.class), new AssetTypeLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(AcceptableValueList.class), new AcceptableValueListLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(CategorizationType.class), new CategorizationTypesLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(Vendor.class), new VendorLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(MetadataEntryImpl.class), new MetadataLoader());
        lLoaders.put(MapOfEntities.calculateEntityHash(MetadataEntryType.class), new MetadataTypeLoader());
        return lLoaders;
    }

    /**
     * This method returns all entities specified in the NormalizedQuery.
     * Options can be passed in per entity type as well.
     * 
     * Each passed in entityType must have a corresponding Loader
     * registered in setupLoaders()
     * 
     * @param pConn database connection
     * @param pStatusBean job used for status, logging and cancellation
     * @param pAuthToken authentication token
     * @param pQuery the entities and options to load
     * @return MapOfEntities
     * @throws ImportExportCanceledException
     * @throws ImportExportException
     */
    public MapOfEntities loadEntities(DBconnection pConn, JobBean pStatusBean, AuthTokenBean pAuthToken, NormalizedQuery pQuery) throws ImportExportCanceledException, ImportExportException{
        MapOfEntities lMapOfLoadedEntities=null;
        Set lEntityTypes=null;
        Iterator lIteratorEntityTypes=null;
        String lEntityType=null;
        List lListEntityItems=null;
        IParameterProvider lOptions=null;
        ParameterParser lOptionsParser=null;
        EntityProxy lEntityProxy=null;
        Iterator lIteratorEntityItems=null;
        EntityTypeLoader lEntityTypeLoader=null;
        try{
            pStatusBean.log(1102, null, "", pStatusBean.getUserID());
            // This one map is passed to every loader call, so entities of all types collect in it.
            lMapOfLoadedEntities=new MapOfEntities();
            // get the types of lists we have to return
            lEntityTypes=pQuery.getEntities().keySet();

            // When this setting is on, the IDs of all disassociated metadata entries become
            // proxies in the query's metadataentry list, which is created if absent.
            if (SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.export.disassociated.cmfentries")){
                List lMetadataProxies=null;
                if (lEntityTypes.contains("metadataentry")){
                    lMetadataProxies = pQuery.getEntities("metadataentry");
                } else {
                    lMetadataProxies = new ArrayList();
                }
                long[] lMetadataIDs=MetadataFactory.getInstance().getAllDisassociatedMetadataEntryIDs(pConn);
                for (int i=0; i<lMetadataIDs.length; i++){
                    lMetadataProxies.add(new EntityProxy(MapOfEntities.calculateEntityHash(MetadataEntryImpl.class), lMetadataIDs[i]));
                }
                pQuery.getEntities().put("metadataentry", lMetadataProxies);
            }
            
            lIteratorEntityTypes=lEntityTypes.iterator();
            while (lIteratorEntityTypes.hasNext()){
                // The job is refreshed first so that a cancel made elsewhere is seen; it is
                // checked once per type, so a cancel during a type takes effect at the next type.
                pStatusBean.refresh();
                if (pStatusBean._isCancelled()){
                    throw new ImportExportCanceledException(102);
                }
                // for each type of list we have to return
                lEntityType=(String)lIteratorEntityTypes.next();
                // pull all entities for that entity type out of the query.
                // each is a list of entity proxies
                lListEntityItems=(List)pQuery.getEntities().get(lEntityType);

                lOptions=pQuery.getOptions(lEntityType);
                lOptionsParser = new ParameterParser(lOptions);
                // Defaults to true; the job total is raised here only when it is false.
                boolean lLoadRelatedEntities=lOptionsParser.getBoolean("export.loadRelatedEntities", true);
                lEntityTypeLoader=(EntityTypeLoader)(mRegisteredLoaders.get(lEntityType));
                if (lEntityTypeLoader==null){
                    // This RuntimeException is caught below, logged and wrapped in
                    // ImportExportException.
                    throw new RuntimeException(this.getClass().getName() + "::loadEntities - Unable to find loader for entitytype["+lEntityType+"]");
                } else {
                    // loadAll replaces the query's proxies for this type with every proxy the
                    // loader returns from the database.
                    if(lOptionsParser != null && lOptionsParser.getBoolean("loadAll", false)) {
                        lListEntityItems=lEntityTypeLoader.getAllProxies(pConn);
                    }
                    lIteratorEntityItems=lListEntityItems.iterator();
                    // For example, 5 proxies with loadRelatedEntities false add 5 to the job
                    // total; when it is true the total is not changed here.
                    if (!lLoadRelatedEntities){
                        pStatusBean.addNumTotal((lListEntityItems.size()));
                        pStatusBean.save();
                    }
                    if (lIteratorEntityItems!=null){
                        while (lIteratorEntityItems.hasNext()){
                            lEntityProxy=(EntityProxy)lIteratorEntityItems.next();
                            // Each proxy is loaded with its type's options into the shared result
                            // map.
                            lEntityTypeLoader.load(pStatusBean, pAuthToken, lMapOfLoadedEntities, lEntityProxy, lOptions);
                        }
                    }
                }
            }
            pStatusBean.log(1108, null, "", pStatusBean.getUserID());
        } catch (ImportExportCanceledException iece){
            try{
                // A cancellation is logged with its message and rethrown unchanged, as is an
                // ImportExportException; other exceptions are wrapped.
                pStatusBean.log(1110,new String[]{iece.getMessage()},"",pStatusBean.getUserID());
            } catch (ImportExportException iee){
            }
            throw iece;
        } catch (ImportExportException iee){
            try{
                pStatusBean.log(1110,new String[]{iee.getMessage()},"",pStatusBean.getUserID());
            } catch (ImportExportException eiee){
            }
            throw iee;
        } catch (Exception e){
            try{
                pStatusBean.log(1110,new String[]{e.getMessage()},"",pStatusBean.getUserID());
            } catch (ImportExportException iee){
            }
            throw new ImportExportException(e);
        }
        return lMapOfLoadedEntities;
    }

}
