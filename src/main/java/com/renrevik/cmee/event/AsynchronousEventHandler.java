package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;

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
		mConn = pConn;
		// A thread can be started only once, so each instance can be fired once. A second fire
		// throws IllegalThreadStateException.
		this.start();
	}
	public final void run() { fire(); }
	protected abstract void fire();
}
