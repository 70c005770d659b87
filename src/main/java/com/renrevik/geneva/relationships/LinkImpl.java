package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;

/**
 * A related entity that also knows its primary entity
 *
 **/
public class LinkImpl
	extends RelatedEntity
	implements ILink
{
	protected ILinkedEntity primaryEntity;

	public LinkImpl()
	{
	}

	public LinkImpl(RelatedEntity pRelatedEntity)
	{
		super(pRelatedEntity);
	}

	/**
	 * Returns the primary ILinkedEntity
	 */
	public ILinkedEntity getPrimaryEntity()
	{ return primaryEntity; }

	/**
	 * Set the primary entity
	 */
	public void setPrimaryEntity(IEntity pEntity)
	{
		// The entity is stored wrapped as an ILinkedEntity; null stays null.
		primaryEntity = com.renrevik.geneva.relationships.LinkBroker.getLinkedEntity(pEntity);
	}

	/**
	 * Set the primary entity
	 */
	public void setPrimaryEntity(DBconnection pConn, String primaryEntityType, long primaryEntityID)
	{
		// If the entity cannot be loaded, getEntity returns null and the primary entity becomes
		// null without any error.
		IEntity entity = com.renrevik.geneva.relationships.LinkBroker.getEntity(pConn, primaryEntityType, primaryEntityID);
		primaryEntity = com.renrevik.geneva.relationships.LinkBroker.getLinkedEntity(entity);
	}


}
