package com.renrevik.cmee.entity.asset;

import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

/**
 * Loads assets through AssetFactory, e.g. as the linked entities of type "asset" or
 * "compliancetemplate".
 */
public class AssetPortlet extends GenericPortlet
{
	public IEntity getEmptyEntity() throws EntityException
	{
		return new Asset();
	}

	public IEntity getEntity(DBconnection pConn, long pID) throws EntityException
	{
		try {
			return AssetFactory.getInstance().get(pConn, pID);
		}
		catch (Exception e) {
			throw new EntityException(e);
		}
	}

	/**
	 * The assets linked to the entities named by the request's "links".
	 */
	public List getEntities(DBconnection pConn) throws EntityException
	{
		return getEntities(pConn, applyLinks(pConn, request));
	}
}
