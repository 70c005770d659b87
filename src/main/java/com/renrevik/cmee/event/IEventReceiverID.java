/*
 * Read-only view of a receiver's numeric ID and entity type.
 */
package com.renrevik.cmee.event;

public interface IEventReceiverID
{
	public long getID();
	
	public String getEntityType();
	
}
