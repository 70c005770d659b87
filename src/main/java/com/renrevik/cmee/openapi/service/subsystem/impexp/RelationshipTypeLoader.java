/*
 * Lists relationship types as proxies and loads them into a shared map of entities. getAllProxies
 * wraps each stored type ID in an EntityProxy, and load resolves one proxy into a RelationshipType
 * and records it in the map. The map also keeps a type from being loaded twice, and the job bean
 * carries cancellation and the progress counts.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.RelationshipTypeSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

public class RelationshipTypeLoader implements EntityTypeLoader
{
  public List getAllProxies(DBconnection pConn)
  {
    // Every proxy gets the same entity-type key derived from the RelationshipType class, which
    // load later checks against the map.
    String lEntityType = MapOfEntities.calculateEntityHash(RelationshipType.class);
    List lRelationshipTypeIDs = RelationshipFactory.getInstance().getAllTypeIDs(pConn);
    List lRelationshipTypeProxies = new ArrayList();
    for (int i = 0; i < lRelationshipTypeIDs.size(); i++)
    {
      lRelationshipTypeProxies.add(new EntityProxy(lEntityType
        , ((Long)lRelationshipTypeIDs.get(i)).longValue()));
    }

    return lRelationshipTypeProxies;
  }

  public void load(JobBean pStatusBean
          , AuthTokenBean pAuthToken
          , MapOfEntities pMapOfLoadedEntities
          , EntityProxy pEntityProxy
          , IParameterProvider pOptions)
    throws ImportExportCanceledException
  {
    // Cancellation is checked first, even for proxies that were already loaded.
    if (pStatusBean._isCancelled())
    {
      throw new ImportExportCanceledException();
    }
    
    RelationshipType lRelationshipType = null;
    
    // skip proxies that have already been loaded
    if (pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(),pEntityProxy.getId()))
    {
      return;
    }
    
    try
    {
      // check to see if we already have an entity attached to the proxy
      if (pEntityProxy.isEntitySet())
      {
        lRelationshipType = (RelationshipType)pEntityProxy.getEntity();
      }
      else
      {
        // otherwise, load the entity; a failed read is ignored and the
        // relationship type is treated like a "soft link"
        try
        {
          // A failed read leaves the type null, so the proxy is skipped without error; the proxy
          // is marked requested whether or not the read succeeds.
          lRelationshipType = RelationshipTypeSubsystem.getInstance().relationshipTypeRead(pAuthToken
              , pEntityProxy.getId());
        }
        catch (Exception e) {}
        finally
        {
          pEntityProxy.setEntityRequested(true);
        }
      }
      
      // we got a valid relationship
      if (lRelationshipType != null)
      {
        // attach to proxy
        pEntityProxy.setEntity(lRelationshipType);

        // update status
        pStatusBean.log(1113,
                      new String[] {lRelationshipType.getEntityType(), lRelationshipType.getName()}, "", pAuthToken._getUserID());
        if (pEntityProxy.isEntitySet()) {
          // The total is raised and saved before the entity is added, then the complete count is
          // raised and saved, so the item counts as pending while it is stored.
          pStatusBean.addNumTotal(1);
          pStatusBean.save();
        
          // add to the map of loaded entities
          pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());
        
          pStatusBean.addNumComplete(1);
          pStatusBean.save();
        }
      }
    }
    catch (Exception e) {
      // Any failure, including a ClassCastException from an attached entity of another type,
      // becomes an unchecked RuntimeException carrying the class name and the original message.
      throw new RuntimeException(getClass().getName()+"::load failed - "+e.getMessage());
    }
    
  }
}
