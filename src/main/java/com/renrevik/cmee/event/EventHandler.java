package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;

/**
 * An <code>EventHandler</code> implements the fire() method conservatively so as
 * to allow it to perform business logic when needed or not perform it when not
 * needed. As such, two separate handlers may be used when a more precise fire()
 * interface is required (e.g. one for Deployment, one for Violations, etc.)
 * <p>
 * Event handlers should always be non-destructive to higher-level objects that
 * are in transaction.  Calling a commit() or rollback() directly is a bad idea.
 */
public interface EventHandler
{
	/**
	 * The connection belongs to the caller's transaction. Per the interface contract, handlers
	 * must not commit or roll it back.
	 */
	public void fire(IEvent event, IEventReceiverID receiverID, DBconnection pConn);
  /**
   * eventFired calls init and then fire on the wrapper, passing the same connection to both.
   */
  public void init(DBconnection pConn);
}
