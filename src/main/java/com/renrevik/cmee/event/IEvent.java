package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;

/**
 * This interface represents an interface for an Event that has been fired and needs to be subscribed.  When this event
 * gets subscribed, this event will then have a handler associated with it.
 */

public interface IEvent
{
	/**
	 * This method returns the 'EventThrower' for this event
	 * 
	 * @return IEventThrowerID
	 */
	public IEventThrowerID getEventThrower();
	
	/**
	 * This method fires the event, allowing the handler to provide the functionality required for this
	 * event
	 * @param conn
	 * @throws Exception
	 */
	public void fire(DBconnection conn) throws Exception;
	
	/**
	 * Write this event out as a String in html format.
	 * 
	 * @return the event as html
	 */
	public String toHTML();
}
