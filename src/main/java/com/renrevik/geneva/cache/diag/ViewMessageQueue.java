/*
 * Builds a plain-text report for the peer chosen by the serverid parameter. It lists each message
 * in that peer's history with its key, its age and any CName or CKey parameter, then the key of
 * each message waiting in its sender thread's queue. The text goes to setResult rather than to the
 * response writer.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.geneva.cache.cluster.messaging.CacheMessage;
import com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSenderThread;

import java.util.List;
import java.util.Map;

/**
 * Command that prints the history and queued messages for a given peer.
 */
public class ViewMessageQueue extends ViewerCommand implements ICommand {
    public void reset() { }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        String serveridstr = mRequest.getParameter("serverid");
        // A missing or non-numeric serverid throws NumberFormatException, which propagates to the
        // caller.
        long lServerID = Long.parseLong(serveridstr);
        ServerInfo peer;
        List history;
        String result = "";

        peer = ServletCacheCommand.getPeer(lServerID);
        result += "The following is a subset of the messages received from " + peer.getAlias() + ":\r\n";
        history = peer.getMessageHistory();

        for ( int i = 0; i < history.size(); i++) {
        	CacheMessage msg = (CacheMessage) history.get(i);
        	Map params = msg.getParameters();

        	// The age is the current time minus the delivery time in milliseconds; for example,
        	// 3723004 gives 01h:02m:03s:004ms through convertTime.
        	result += msg.getMessageKey() + " - " + convertTime((System.currentTimeMillis()-msg.getDeliveryTime())) + " ago ";
        	if (params!=null) {
        		if (params.containsKey("CName")) {
        			result += "--"+((String)params.get("CName"));
        		}
        		if (params.containsKey("CKey")) {
        			result += "--"+((String)params.get("CKey"));
        		}
        	}

        	result += "\r\n";
        }

		result += "The following messages are queued to be sent to " + peer.getAlias() + ":\r\n";

		HTTPMessageSenderThread mst = peer.getMessageSenderThread();

		List messages = mst.getMessageQueue();

		// Holds the list's monitor across the size/get loop, so code that locks the same list
		// cannot change it mid-loop.
		synchronized(messages) {
			for ( int i = 0; i < messages.size(); i++) {
				result += ((CacheMessage)messages.get(i)).getMessageKey() + "\r\n";
			}
		}
        setResult(result);

        cleanup();
        return null;
    }
}
