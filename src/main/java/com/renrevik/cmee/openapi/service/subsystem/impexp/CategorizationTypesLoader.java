/*
 * Turns categorization types into entries in a MapOfEntities for an export. getAllProxies wraps
 * every categorization type ID in an EntityProxy, and load resolves one proxy into its
 * CategorizationType and adds it to the map. Progress goes through the JobBean: load raises the
 * total, then the completed count, and saves after each step. A failed read leaves the type null,
 * so the proxy is only marked as requested and nothing is added, yet the completed count still
 * advances.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.CategorizationTypeSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategorizationTypesLoader implements EntityTypeLoader
{
    public List getAllProxies( DBconnection pConn )
    {
        String lEntityType = MapOfEntities.calculateEntityHash(CategorizationType.class);
        List lCatTypeIDs = CategorizationFactory.getInstance().getAllCategorizationTypeIDs( pConn );
        List lCatProxies =  new ArrayList();
        // The factory list holds Long IDs; each is unboxed and paired with the CategorizationType
        // entity hash, so proxies carry no loaded entity yet.
        for( int i=0; i<lCatTypeIDs.size(); i++ )
        {
            lCatProxies.add( new EntityProxy( lEntityType, ((Long)lCatTypeIDs.get(i)).longValue() ));
        }
        return lCatProxies;
    }

    public void load
    (
        JobBean pStatusBean,
        AuthTokenBean pAuthToken,
        MapOfEntities pMapOfLoadedEntities,
        EntityProxy pEntityProxy,
        IParameterProvider pOptions
    )
    throws ImportExportCanceledException
    {
        // Cancellation is checked before the duplicate test, so a cancelled job throws even for a
        // proxy already in the map.
        if (pStatusBean._isCancelled())
        {
            throw new ImportExportCanceledException();
        }

        CategorizationType lCategorizationType = null;
        Iterator lIteratorCategorizatoins = null;
        Categorization lCategorization = null;

        //
        // If this entity is already in the map of loaded entities then do nothing.
        //
        if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId()))
        {
            // Returning here skips both counters, so a proxy seen twice is counted once.
            return;
        }

        try
        {
            //
            // add to the status bean total, and save
            //
            pStatusBean.addNumTotal( 1 );
            // The total is raised before any lookup so the job shows pending work while the read
            // runs.
            pStatusBean.save();

            //
            // the entity may already be in the proxy
            //
            if ( pEntityProxy.isEntitySet() )
            {
                // A preset entity is used as is: no read happens and the proxy is not marked as
                // requested.
                lCategorizationType = (CategorizationType)pEntityProxy.getEntity();
            }
            else
            {
                //
                // try retrieving the categorization type by id
                //
                try
                {
                    lCategorizationType = CategorizationTypeSubsystem.getInstance().categorizationTypeRead
                    (
                        pAuthToken,
                        pEntityProxy.getId()
                    );
                }
                catch ( Exception e )
                {
                    //
                    // Just catch exception.  This will allow iteration to continue
                    // when a specific categorization type has been requested and it fails.
                }
                finally
                {
                    // Runs whether the read succeeded or threw, so a failed lookup is still
                    // recorded as requested.
                    pEntityProxy.setEntityRequested( true );
                }
            }

            //
            // Now we should have the entity
            //
            if ( lCategorizationType != null )
            {
                pEntityProxy.setEntity( lCategorizationType );

                pStatusBean.log
                (
                    1113,
                    new String[]{
                        lCategorizationType.getEntityType(),
                        lCategorizationType.getName()
                    },
                    "",
                    pAuthToken._getUserID()
                );

                //
                // add the categorization type to the map of loaded entities.
                //
                if ( pEntityProxy.isEntitySet() )
                {
                    pMapOfLoadedEntities.addEntity( pEntityProxy.getEntity() );

                }
            }

            // Counted even when no type was found, keeping complete in step with total for each
            // proxy that passed the duplicate check.
            pStatusBean.addNumComplete(1);
            pStatusBean.save();
        }
        catch ( Exception e )
        {
            // Every failure, including a failed save on the status bean, becomes an unchecked
            // exception that keeps only the class name and message.
            throw new RuntimeException( getClass().getName() + "::load failed - " + e.getMessage() );
        }
    }
}
