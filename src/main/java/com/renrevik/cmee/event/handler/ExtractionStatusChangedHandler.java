/*
 * Handles an extraction's status change by deleting the event-handler entries registered for the
 * event's thrower through EventHandlerFactory. Errors are printed to the debug log and never reach
 * the caller.
 */
package com.renrevik.cmee.event.handler;

import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;

/**
 * When the extraction status changes, remove the extraction's entries in the event handler table
 */
public class ExtractionStatusChangedHandler implements EventHandler {
    public ExtractionStatusChangedHandler() {
    }

    /*
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, com.renrevik.db.DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        try {
            // The loaded extraction is discarded; the call matters only because an exception here
            // jumps to the catch and skips the removal.
            ProjectFactory.getInstance().getExtraction(conn, event.getEventThrower().getID());
            // Fixed to true, so the removal runs whenever the lookup above returns without
            // throwing.
            boolean acceptedOrRejected = true;

            if (acceptedOrRejected) {
                // Only the event thrower is given as a criterion; the other two arguments are
                // passed as null.
                EventHandlerFactory.getInstance().removeEventHandlers(conn, null, event.getEventThrower(), null);
            }
        } catch (Exception e) {
            // Unlike ExtractionReassignHandler, failures are printed and swallowed, so the event
            // dispatch carries on.
            DebugLog.getInstance().printStackTrace(e);
        }
    }

    /*
     * @see com.renrevik.cmee.event.EventHandler#init(com.renrevik.db.DBconnection)
     */
    public void init(DBconnection conn) {
    }
}
