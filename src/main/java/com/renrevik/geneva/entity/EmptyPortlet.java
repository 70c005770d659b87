package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.errors.EntityException;

import java.util.ArrayList;
import java.util.List;

/**
 * Portlet with no backing entities: name, single-entity and empty-entity lookups give null, list
 * lookups give an empty list, and cache removal does nothing.
 */
public class EmptyPortlet extends GenericPortlet
{
	/**
	 * @see com.renrevik.geneva.entity.GenericPortlet#getEntityName()
	 */
	public String getEntityName()
	{
		return null;
	}

	/**
	 * @see com.renrevik.geneva.entity.GenericPortlet#getEntity(DBconnection, long)
	 */
	public IEntity getEntity(DBconnection pConn, long id) throws EntityException
	{
		return null;
	}

	/**
	 * @see com.renrevik.geneva.entity.GenericPortlet#getEntities(DBconnection)
	 */
	public List getEntities(DBconnection pConn) throws EntityException
	{
		// A new list on each call, so a caller that adds to it affects no other caller.
		return new ArrayList();
	}

	/**
	 * @see com.renrevik.geneva.entity.GenericPortlet#getEntities(DBconnection, java.util.List)
	 */
	public List getEntities(DBconnection pConn, List ids) throws EntityException
	{
		return new ArrayList();
	}
	
	/**
	 * @see com.renrevik.geneva.entity.GenericPortlet#getEmptyEntity()
	 */
	public IEntity getEmptyEntity() throws EntityException
	{
		return null;
	}

	public void removeEntityFromCache(String pId)
	{
	}
}
