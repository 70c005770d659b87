/*
 * Loads vendors into a shared MapOfEntities for import/export jobs. getAllProxies returns one
 * proxy for each vendor ID. load fills in a single proxy and stops early if the job is cancelled
 * or the entity is already in the map. It uses the entity the proxy holds, or reads it through
 * VendorSubsystem. It then logs it, adds it to the map and updates the job's progress counts.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.subsystem.VendorSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

public class VendorLoader implements EntityTypeLoader
{
	public VendorLoader()
	{
	}

	public List getAllProxies(DBconnection pConn)
	{
		// This type hash is the same key VendorSaver uses to fetch vendors from the map.
		String lEntityType = MapOfEntities.calculateEntityHash(Vendor.class);
		List lVendorIDs = VendorFactory.getInstance().getAllVendorIDs(pConn);
		List lVendorProxies = new ArrayList();
		for(int i=0; i<lVendorIDs.size(); i++)
		{
			// The cast assumes the factory returns IDs as Long.
			lVendorProxies.add(new EntityProxy(lEntityType, ((Long)lVendorIDs.get(i)).longValue()));
		}
		return lVendorProxies;
	}

	public void load(JobBean pStatusBean, AuthTokenBean pAuthToken,
			MapOfEntities pMapOfLoadedEntities, EntityProxy pEntityProxy, IParameterProvider pOptions) throws ImportExportCanceledException
	{
		if ( pStatusBean._isCancelled() )
		{
			// This check sits outside the try, so the cancel exception reaches the caller
			// unwrapped.
			throw new ImportExportCanceledException();
		}
		Vendor lVendor = null;

		// first check the map if it exists
		if ( pMapOfLoadedEntities.hasEntity(pEntityProxy.getEntityType(), pEntityProxy.getId()) )
		{
			// An entity that is already loaded is skipped with no log entry and no count change.
			return;
		}

		try
		{
			if ( pEntityProxy.isEntitySet() )
			{
				lVendor = (Vendor)pEntityProxy.getEntity();
			}
			else
			{
				try
				{
					lVendor = VendorSubsystem.getInstance().vendorRead(pAuthToken, pEntityProxy.getId());
				}
				catch(Exception ex)
				{
					throw ex;
				}
				finally
				{
					// The proxy is marked as requested even when the read fails. A failed read
					// propagates its exception, so nothing is logged or added.
					pEntityProxy.setEntityRequested(true);
				}
			}

			// A null read result leaves the proxy empty and adds nothing.
			if ( lVendor != null )
			{
				pEntityProxy.setEntity(lVendor);

				pStatusBean.log(1113, new String[]{lVendor.getEntityType(), lVendor.getName()}, "", pAuthToken._getUserID());

				if ( pEntityProxy.isEntitySet() )
				{
					// Total and complete each grow by one, and the job is saved after each change.
					// The count of pending items therefore rises before the entity is added.
					pStatusBean.addNumTotal(1);
					pStatusBean.save();
					pMapOfLoadedEntities.addEntity(pEntityProxy.getEntity());
					pStatusBean.addNumComplete(1);
					pStatusBean.save();
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure after the cancel check becomes a RuntimeException that carries only the
			// class name and the original message.
			throw new RuntimeException(getClass().getName() + "::load failed - " + ex.getMessage());
		}
	}
}
