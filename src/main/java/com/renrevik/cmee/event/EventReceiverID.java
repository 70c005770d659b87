/*
 * Mutable holder pairing a numeric ID with an entity-type string behind IEventReceiverID; the
 * constructor stores both through the public setters.
 */
package com.renrevik.cmee.event;

public class EventReceiverID implements IEventReceiverID
{
	/**
	 * Shared instance with ID 0 and a null entity type.
	 */
	public static EventReceiverID WILDCARD = new EventReceiverID(0, null);
	
	long id;
	String entityType;

	public EventReceiverID(long id, String entityType)
	{
		setID(id);
		setEntityType(entityType);
	}
	
	@Override
	public long getID()
	{
		return id;
	}

	@Override
	public String getEntityType()
	{
		return entityType;
	}

	public void setID(long id)
	{
		this.id = id;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

}
