/*
 * Resets the messaging failure count of the peer whose ID matches the serverid request parameter,
 * the value sent by ClusterInfo's Reset link. It records a result message naming that peer's alias
 * and returns null.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.util.List;

public class ResetFailureCount extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        String serveridstr = mRequest.getParameter("serverid");
        // A missing or non-numeric serverid makes parseLong throw NumberFormatException out of
        // execute.
        long lServerID = Long.parseLong( serveridstr );
        List peers = ServletCacheCommand.getPeerList();
        if ( ( peers != null ) && ( peers.size() != 0 ) ) {
            for( int i = 0; i < peers.size(); i++ ) {
                //find the server we wanted...
                ServerInfo peer = (ServerInfo)peers.get( i );
                // The loop does not stop at a match. With no match, nothing is reset and no result
                // is set.
                if ( peer.getID() == lServerID ) {
                    peer.getMessageSenderThread().resetFailureCount();
                    setResult( "Failure count reset for server "+peer.getAlias() );
                }
            }
        }
        cleanup();
        return null;
    }
}
