package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.MetadataSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.enterprise.metadata.MetadataEntryTypeSummary;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads metadata entry types into the map of entities. Types are leaves, so nothing below them is
 * traversed.
 */
public class MetadataTypeLoader implements EntityTypeLoader
{

    /**
     * Returns one proxy per metadata entry type, keyed by the MetadataEntryType entity hash.
     */
    public List getAllProxies(DBconnection pConn)
    {
        String lEntityType = MapOfEntities.calculateEntityHash(MetadataEntryType.class);
        // Get all metadata entry types
        IMetadataEntryType[] lTypes = MetadataFactory.getInstance().getAllMetadataEntryTypes(pConn);

        List lTypeProxies = new ArrayList();
        for (IMetadataEntryType lType : lTypes) {
            lTypeProxies.add(new EntityProxy(lEntityType, lType.getID()));
        }

        return lTypeProxies;
    }

    public void load(JobBean pStatusBean, AuthTokenBean pAuthToken,
            MapOfEntities pMapOfLoadedEntities, EntityProxy pEntityProxy,
            IParameterProvider pOptions)
            throws ImportExportCanceledException
    {
        // If cancel requested, stop importing
        if (pStatusBean._isCancelled())
        {
            // Cancellation is checked before any work or counting.
            throw new ImportExportCanceledException();
        }

        IMetadataEntryType lMetadataEntryType = null;
        Iterator   lIteratorCategorizatoins = null;
        Categorization  lCategorization = null;

        // If metadata entity already traversed then no need to do it again
        if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId()))
        {
            // A type shared by many entries is loaded only once. Later proxies for it return here
            // without changing the counts.
            return;
        }

        try
        {
            // Update the status of the job complete with this entity
            pStatusBean.addNumTotal(1);
            // The total is raised before the lookup, and the complete count is raised even when no
            // type is found. This keeps both counts matched for every proxy that gets past the map
            // check.
            pStatusBean.save();

            // A proxy that already holds an entity must hold a MetadataEntryType, or the cast
            // throws and is wrapped below.
            if (pEntityProxy.isEntitySet())
            {
                // Use the passed-in metadata entity
                lMetadataEntryType = (MetadataEntryType) pEntityProxy.getEntity();
            } else
            {
                try
                {
                    MetadataEntryTypeSummary lSummary = null;

                    // Find the metadata entry type
                    lSummary = MetadataSubsystem.getInstance().metadataEntryTypeRead(pAuthToken, pEntityProxy.getId());
                    // Any failure in the subsystem read leaves the type null. The proxy is then
                    // counted as complete but is not added to the map.
                    lMetadataEntryType = lSummary.createEntryType();

                } catch (Exception e)
                {

                    // The caller requested an ID, but one was not found
                    // that is acceptable

                } finally
                {
                    // Access to Dependent was made, alert the Proxy
                    pEntityProxy.setEntityRequested(true);
                }
            }

            // Verify a entity was located, exit if not.
            if (lMetadataEntryType != null)
            {
                // Update the Proxy with this Dependent object
                pEntityProxy.setEntity(lMetadataEntryType);

                // Log the fact that an entity has been found
                pStatusBean.log(1113, new String[]{"metadataentrytype", lMetadataEntryType.getName()},
                                "", pAuthToken._getUserID());

                // Only add it if this is a new entity for the map
                if (pEntityProxy.isEntitySet())
                {

                    // add this metadata entity to the map of loaded entities
                    pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());

                }
           }

            // Update the status of the job complete with this entity
            pStatusBean.addNumComplete(1);
            pStatusBean.save();

        } catch (Exception e)
        {
            // something has gone wrong in trying to load this entity
            throw new RuntimeException(getClass().getName() + "::load failed - " + e.getMessage());
        }
    }

    
}
