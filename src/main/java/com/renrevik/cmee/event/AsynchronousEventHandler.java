package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;

import java.sql.SQLException;

/**
 * This handler will fire its action(s) asynchronously.
 * @see EventHandler#fire
 */
public abstract class AsynchronousEventHandler extends Thread implements EventHandler {
	protected IEvent mEvent = null;
	protected IEventReceiverID mReceiverID = null;
	protected DBconnection mConn = null;
	public final void fire(IEvent pEvent,IEventReceiverID pReceiverID,DBconnection pConn) {
		mEvent = pEvent;
		mReceiverID = pReceiverID;
		// A thread can be started only once, so each instance can be fired once. A second fire
		// throws IllegalThreadStateException.
		this.start();
	}
	public final void run() {
		// The caller goes on using, commits or closes its connection while this thread runs, so
		// the thread works on a connection of its own, released when it ends.
		try {
			mConn = new DBconnection(getClass().getName());
			fire();
		} catch (SQLException e) {
			throw new LoggableException("AsynchronousEventHandler: Unable to get a connection", e);
		} finally {
			if (mConn != null)
				mConn.cleanup();
		}
	}
	protected abstract void fire();
}
