package com.renrevik.cmee.event;

/**
 * IEventThrowerID provides a specification for which entity type and entity id threw the event.  This is important
 * if you do not want to subscribe ALL events of a specific type or you only want to subscribe events fired by a specific
 * entity (by type or by id).
 */
public interface IEventThrowerID
{
	/**
	 * EventThrowerID.WILDCARD returns 0 here and a null entity type.
	 */
	public long getID();
	
	public String getEntityType();
}
