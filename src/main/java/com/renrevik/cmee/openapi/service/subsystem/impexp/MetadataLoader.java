package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.MetadataSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryTypeSummary;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads metadata entries into the map of entities. Every entry that is loaded also pulls in its
 * metadata entry type through MetadataTypeLoader.
 */
public class MetadataLoader implements EntityTypeLoader
{

    /**
     * Returns one proxy per metadata entry ID, keyed by the MetadataEntryImpl entity hash. The
     * proxies hold only an ID; the entry itself is resolved later in load(). If there are no IDs,
     * the list is empty.
     */
    public List getAllProxies(DBconnection pConn)
    {
        String lEntityType = MapOfEntities.calculateEntityHash(MetadataEntryImpl.class);
        List lMetadataProxies = null;

        // Get the IDs of all metadata entries
        long[] lMetadataIDs = MetadataFactory.getInstance().getAllMetadataEntryIDs(pConn);
        lMetadataProxies = new ArrayList();
        for (int i = 0; i < lMetadataIDs.length; i++)
        {
            // add this metadata entity as a dependent
            lMetadataProxies.add(new EntityProxy(lEntityType, lMetadataIDs[i]));
        }
        return lMetadataProxies;
    }

    public void load(JobBean pStatusBean, AuthTokenBean pAuthToken,
            MapOfEntities pMapOfLoadedEntities, EntityProxy pEntityProxy,
            IParameterProvider pOptions)
            throws ImportExportCanceledException
    {
	        // If cancel requested, stop importing
        if (pStatusBean._isCancelled())
        {
            // Cancellation is checked before any work, so a cancelled job stops at the next proxy
            // it reaches.
            throw new ImportExportCanceledException();
        }

        IMetadataEntry lMetadataEntry = null;

        // If metadata entity already traversed then no need to do it again
        if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId()))
        {
            // An entry that is already in the map is skipped. This keeps shared entries from being
            // loaded twice and stops cycles.
            return;
        }

        try
        {
            if (pEntityProxy.isEntitySet())
            {
                // Use the passed-in metadata entity
                lMetadataEntry = (IMetadataEntry) pEntityProxy.getEntity();
            } else
            {
                DBconnection lConn = null;
                try
                {
                    // This connection is private to the lookup and is always released in the
                    // finally block.
                    lConn = new DBconnection("MetadataLoader.load");

                    // Find the metadata entity
                    lMetadataEntry = MetadataFactory.getInstance().getMetadataEntry(lConn, pEntityProxy.getId());
                } catch (Exception e)
                {

                    // The caller requested an ID, but one was not found
                    // that is acceptable

                } finally
                {
                    // Access to Dependent was made, alert the Proxy
                    pEntityProxy.setEntityRequested(true);
                    // The proxy is marked as requested whether or not the lookup found anything.
                    // Any lookup failure leaves the entry null, so the checks below skip it.
                    if (lConn != null)
                    {
                        lConn.cleanup();
                    }
                }
            }

            // Verify a entity was located, exit if not.
            if (lMetadataEntry != null)
            {
                // Update the Proxy with this Dependent object
                pEntityProxy.setEntity(lMetadataEntry);

                // Log the fact that an entity has been found
                pStatusBean.log(
                        1113,
                        new String[] {lMetadataEntry.getEntityType(),lMetadataEntry.getName()},
                        "", pAuthToken._getUserID());

                // Only traverse down the structure if this is a new entity for the map
                if (pEntityProxy.isEntitySet())
                {
                    // Update the status of the job complete with this entity
                    pStatusBean.addNumTotal(1);
                    // The total is raised before the entry type is loaded, and the complete count
                    // only after it returns. The entry type loader adds its own total and complete
                    // counts.
                    pStatusBean.save();

                     // add this metadata entity to the map of loaded entities (do this first to prevent cyclic deadly embrace situations)
				    pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());

				    // The entry must already be in the map before this call, so a traversal that
				    // comes back to it stops at the hasEntity check.
				    handleMetadataType(pStatusBean, pAuthToken, pMapOfLoadedEntities, pEntityProxy, lMetadataEntry);

				    // Update the status of the job complete with this entity
	                pStatusBean.addNumComplete(1);
	                pStatusBean.save();
                }
            }
        } catch (ImportExportCanceledException iec)
        {
            throw iec;
        } catch (Exception e)
        {
            // something has gone wrong in trying to load this entity
            throw new RuntimeException(getClass().getName() 	+ "::load failed - " + e.getMessage());
        }
    }

    /**
     * Reads the entry's type through MetadataSubsystem and loads it as a dependent. A cancellation
     * is rethrown unchanged. Any other failure becomes a RuntimeException that carries only the
     * message.
     */
    private void handleMetadataType(JobBean pStatusBean, AuthTokenBean pAuthToken, MapOfEntities pMapOfLoadedEntities, EntityProxy pEntityProxy, IMetadataEntry pMetadataEntry) throws ImportExportCanceledException {

        MetadataEntryTypeSummary lType = null;
        try
        {
            // Read the metadata entry type of this entry
            lType = MetadataSubsystem.getInstance().metadataEntryTypeRead(pAuthToken, pMetadataEntry._getEntryTypeID());

            // load the metadata entry type as well
            MetadataTypeLoader lTypeLoader = new MetadataTypeLoader();
            // The proxy is built from the type object itself, so the type loader uses it directly
            // instead of reading it by ID. The loader options are passed as null.
            lTypeLoader.load(pStatusBean, pAuthToken, pMapOfLoadedEntities, new EntityProxy(lType.createEntryType()), null);


        } catch (ImportExportCanceledException iec)
        {
            throw iec;
        } catch (Exception e)
        {
            throw new RuntimeException(getClass().getName() + "::handleAssetType - " + e.getMessage());
        }

 }

}
