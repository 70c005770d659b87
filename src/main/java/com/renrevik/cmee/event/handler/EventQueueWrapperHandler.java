/*
 * Defers event handling until a database transaction commits. Wrapping another handler, it fires
 * events at once when there is no connection or no active transaction. Otherwise it stores them in
 * a static map, shared by all instances and keyed by the transaction's hash code. init has to run
 * while a transaction is active for this wrapper to be registered as a commit and rollback
 * listener. On commit, the queued items are replayed in order through their own handlers on a new
 * connection; on rollback, they are discarded. The inner EventQueueItem holds the handler, event
 * and receiver captured at fire time.
 */
package com.renrevik.cmee.event.handler;

import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.db.DBconnection;
import com.renrevik.db.ITransaction;
import com.renrevik.db.ITransactionCommittedListener;
import com.renrevik.db.ITransactionRollbackListener;
import com.renrevik.db.TransactionCommitted;
import com.renrevik.db.TransactionRollback;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventQueueWrapperHandler implements  EventHandler,
                                                  ITransactionCommittedListener,
                                                  ITransactionRollbackListener {

    private EventHandler mEventHandler = null;
    /**
     * There is one map for the whole class, so a list queued by any wrapper for a transaction is
     * drained by whichever registered wrapper is notified of the commit first.
     */
    protected static Map mEvents = null;
    static Category log = Category.getInstance(EventQueueWrapperHandler.class.getName());

    /**
     * The map is created on the first construction and reused by later instances. The synchronized
     * wrapper makes each single get, put and remove call atomic.
     */
    public EventQueueWrapperHandler(EventHandler pEventHandler) {
        if(mEvents == null)
            mEvents = Collections.synchronizedMap(new HashMap());

        mEventHandler = pEventHandler;
    }

    /**
     * fire
     *
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void fire(IEvent pEvent, IEventReceiverID pIEventReceiverID, DBconnection pConn){
        ITransaction lTrans = null;
        List lEvents = new ArrayList();

        try{
            // A null connection is treated as being outside any transaction.
            if(pConn == null){
                lTrans = null;
            }else{
                lTrans = pConn.getNativeConnection().getTransaction();
            }

            if(lTrans == null){
                // we are not in a transaction so fire the event
                log.debug("not in transcation - fire event immediately eventhandler["+mEventHandler.getClass().getName()+"] receiverid["+pIEventReceiverID.getID()+"]");
                mEventHandler.fire(pEvent, pIEventReceiverID, pConn);
            }else{
                // we are in a transaction - queue this event
                log.debug("queue event handler["+mEventHandler.getClass().getName()+"] event["+pEvent.toHTML()+"] receiverid["+pIEventReceiverID.getID()+"]");
                // Queued items carry no connection; the commit listener supplies a new one.
                lEvents.add(new EventQueueItem(mEventHandler, pEvent, pIEventReceiverID));
            }


            // This is only true on the queued path, so lTrans is non-null whenever the map is
            // touched.
            if (lEvents.size() != 0) {
                // store all of the events in the static map
                List lOldEvents = (List)mEvents.get(lTrans.hashCode()+"");
                // A later event on the same transaction is appended to the existing list. For
                // example, three fires in one transaction give one list of three items, fired in
                // that order.
                if(lOldEvents != null){
                    lOldEvents.addAll(lEvents);
                    mEvents.put(lTrans.hashCode()+"", lOldEvents);
                }else{
                    mEvents.put(lTrans.hashCode()+"", lEvents);
                }
            }
        }catch(Exception exc){
            LoggableException le = new LoggableException(exc);
            le.log();
            throw le;
        }
    }

    /**
     * init
     * Initializes the wrapped handler and, inside a transaction,
     * registers this handler for commit and rollback notifications.
     * @see com.renrevik.cmee.event.EventHandler
     */
    public void init(DBconnection pConn) {
        // The wrapped handler is initialized first, outside the try, so its own failures are not
        // wrapped here.
        mEventHandler.init(pConn);

        try {
            ITransaction lTrans = pConn.getNativeConnection()
                .getTransaction();

            // Registration happens only for an active transaction, and the same wrapper is then
            // told of both commit and rollback.
            if (lTrans != null) {
                lTrans.addTransactionCommittedListener( this );
                lTrans.addTransactionRollbackListener( this );
            }
        }catch(SQLException sqlex){
            LoggableException le = new LoggableException("EventQueueWrapperHandler: Unable to initialize",sqlex);
            le.log();
            throw le;
        }
    }

    /**
     * transactionCommittedOccurred
     *
     * @see com.renrevik.db.ITransactionCommittedListener
     */
    public void transactionCommittedOccurred( TransactionCommitted pTransactionCommitedEvent ) {
        log.debug("transaction commited");
        DBconnection lConn = null;
        // A missing entry, as when nothing was queued or another wrapper already drained it,
        // becomes an empty list, so the loop below does nothing.
        List lEvents = (List)mEvents.get(pTransactionCommitedEvent.getTransactionHashCode());
        if(lEvents == null){
            lEvents = new ArrayList();
        }
        try{
            // A new connection is opened even when the list is empty, and it is cleaned up in
            // finally.
            lConn = new DBconnection("EventQueueWrapperHandler::transactionCommittedOccurred");
            // The committed event decides whether queued items are fired or dropped; either way,
            // the entry is removed afterwards.
            if(pTransactionCommitedEvent.fireEvents()){
                log.debug("   firing queued events num["+lEvents.size()+"]");
                // configuration is set to fire the events
                for(int i=0; i<lEvents.size(); i++){
                    EventQueueItem lEventQueueItem = (EventQueueItem)lEvents.get(i);
                    // If one handler throws, the rest of the list is not fired, and the finally
                    // block still removes the whole entry.
                    lEventQueueItem.getEventHandler().fire(lEventQueueItem.getEvent(), lEventQueueItem.getReceiverId(), lConn);
                    log.debug("   firing queued event eventhandler["+lEventQueueItem.getEventHandler().getClass().getName()+"] receiverid["+lEventQueueItem.getReceiverId().getID()+"]");
                }
            }else{
                log.debug("   ignoring queued events");
            }
        }catch(Exception e){
            LoggableException le = new LoggableException("EventQueueWrapperHandler: Unable to send the queued events within a transaction",e);
            le.log();
            throw le;
        }finally{
            mEvents.remove(pTransactionCommitedEvent.getTransactionHashCode());
            if(lConn != null){
                lConn.cleanup();
            }
        }
    }

    /**
     * transactionRollbackOccurred
     *
     * @see com.renrevik.db.ITransactionRollbackListener
     */
    public synchronized void transactionRollbackOccurred( TransactionRollback pTransactionRollbackedEvent ) {
        log.debug("transaction rollbacked");
        if(mEvents.get(pTransactionRollbackedEvent.getTransactionHashCode()) != null){
            // Removing the list means events queued during a rolled-back transaction are never
            // fired.
            mEvents.remove(pTransactionRollbackedEvent.getTransactionHashCode());
        }
    }

    //----------------------------------------------------------------------------
    // inner class EventQueueItem
    //----------------------------------------------------------------------------
    private class EventQueueItem{
        EventHandler mEventHandler;
        IEvent mEvent;
        IEventReceiverID mReceiverId;

        public EventQueueItem(EventHandler pEventHandler, IEvent pEvent, IEventReceiverID pReceiverId){
            mEventHandler = pEventHandler;
            mEvent = pEvent;
            mReceiverId = pReceiverId;
        }

        public EventHandler getEventHandler(){
            return mEventHandler;
        }
        public IEvent getEvent(){
            return mEvent;
        }
        public IEventReceiverID getReceiverId(){
            return mReceiverId;
        }
    }
}
