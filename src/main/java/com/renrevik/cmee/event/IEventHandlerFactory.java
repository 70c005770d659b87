package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;

/**
 * IEventHandlerFactory takes an event and notifies the associated handler for
 * the event. The interface takes an IEvent because the type (and thereby
 * associated EventHandler will be decoded from the IEvent. The handler will
 * then perform the work associated with this event.
 */
public interface IEventHandlerFactory
{
	/**
	 * Implementations may throw any Exception, so callers must handle it or pass it on.
	 */
	public void eventFired(DBconnection conn, IEvent event) throws Exception;
}
