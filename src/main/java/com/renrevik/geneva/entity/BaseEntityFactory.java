/*
 * Gives entity factories a default for every factory operation, so a concrete subclass overrides
 * only the ones it supports. The lookup, listing, index, remove, modify and parameter-based save
 * defaults all throw UnsupportedOperationException, so an unsupported call fails where it is made
 * instead of returning an empty or null result. The one working default, saving a linked entity,
 * is built from two other steps: it saves the wrapped entity through a save overload of this
 * factory and then hands the links to LinkBroker, so linked saves work once a subclass supplies
 * the matching entity save.
 */
package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * Base EntityFactory implementation. 
 * @see IEntityFactory
 * @see BaseEntity
 * @see IEntity
 */
public abstract class BaseEntityFactory implements IEntityFactory
{
	/**
	 * @see com.renrevik.geneva.entity.IEntityFactory#exists(DBconnection, long)
	 */
	public boolean exists(DBconnection pConn, long id) throws Exception
	{
		throw new UnsupportedOperationException("This entity factory does not support exists");
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntityFactory#getEmptyEntity()
	 */
	public IEntity getEmptyEntity()
	{
		throw new UnsupportedOperationException("This entity factory does not support getEmptyEntity()");

	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#get(com.renrevik.db.DBconnection, long)
	 */
	public IEntity get(DBconnection pConn, long id) throws EntityException
	{
		// UnsupportedOperationException is an unchecked JDK exception and not an EntityException,
		// so a caller that catches only EntityException will not stop it.
		throw new UnsupportedOperationException("This entity factory does not support get(long)");
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#get(com.renrevik.db.DBconnection, java.lang.String)
	 */
	public IEntity get(DBconnection pConn, String key) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support get(String)");
	}
	
	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#get(com.renrevik.db.DBconnection, com.renrevik.geneva.util.interfaces.IParameterProvider)
	 */
	public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support get(IParameterProvider pParameters)");
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#getAllEntities(com.renrevik.db.DBconnection)
	 */
	public List getAllEntities(DBconnection pConn) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support getAllEntities");
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#removeFromIndex(com.renrevik.db.DBconnection, long)
	 */
	public void removeFromIndex(DBconnection pConn, long id) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support removeFromIndex");
	}

	 /* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#addToIndex(com.renrevik.geneva.entity.IEntity)
	 */
	public void addToIndex(IEntity entity) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support addToIndex");
		 
	 }

	 /* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#replaceInIndex(com.renrevik.geneva.entity.IEntity)
	 */
	public void replaceInIndex(IEntity entity) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support replaceInIndex");
		 
	 }

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#remove(com.renrevik.db.DBconnection, long)
	 */
	public void remove(DBconnection pConn, long id) throws EntityException
	{
		throw new UnsupportedOperationException("This entity factory does not support remove(DBconnection, long)");
	}
	
	/**
	 * @see com.renrevik.geneva.entity.IEntityFactory#modify(com.renrevik.db.DBconnection, com.renrevik.geneva.relationships.ILinkedEntity, com.renrevik.geneva.util.interfaces.IParameterProvider)
	 */
	public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pParameters) throws EntityException
	{
		// The message carries the runtime class name, so the error says which concrete factory
		// lacks modify.
		throw new UnsupportedOperationException(this.getClass().getName()+"::modify(ILinkedEntity, IParameterProvider) not implemented");
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntityFactory#save(com.renrevik.db.DBconnection, com.renrevik.geneva.util.interfaces.IParameterProvider)
	 */
	public IEntity save(DBconnection pConn, IParameterProvider parameters) throws EntityException
	{
		// Like modify, the message names the runtime class of the factory that was called.
		throw new UnsupportedOperationException(this.getClass().getName()+"::modify(DBconnection, IParameterProvider) not implemented");
	}
	
	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntityFactory#save(com.renrevik.db.DBconnection, com.renrevik.geneva.relationships.ILinkedEntity)
	 */
	public IEntity save(DBconnection pConn, ILinkedEntity pLinkedEntity) throws EntityException
	{
		// The entity is saved before its links; if this save throws, LinkBroker.saveLinks is never
		// reached, so no links are written for an entity whose save failed.
		save(pConn, pLinkedEntity.getEntity());
		// Link persistence is handed wholly to LinkBroker, on the same connection the entity save
		// used.
		LinkBroker.saveLinks(pConn, pLinkedEntity);
		
		// Returns the linked entity passed in; whatever the inner save returned is discarded, so a
		// new object produced by that save is not handed back.
		return pLinkedEntity;
	}
}
