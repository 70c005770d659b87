/*
 * Builds the cluster diagnostics page from ServletCacheCommand's local server and peer list.
 * execute copies the peer list; if any peers exist, it writes four sections in order: the local
 * server, every registered server, outgoing message state per remote peer, and incoming contact
 * state per remote peer. Rows are coloured light green for healthy, light red for a problem and
 * grey for the local server. Each show method writes its own heading, table and explanatory note.
 * With no peers, only a notice is written.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.RefreshServerList;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSenderThread;

import java.util.ArrayList;
import java.util.List;

public class ClusterInfo extends ViewerCommand implements ICommand {

    /**
     * The row colour follows CacheFactory.isCachingEnabled. The alias links to the server's sync
     * URL with "Diag" appended directly, with no separator added between them. The last cell links
     * to EchoRoundtrip with depth=1 and no serverKey, which the page labels as a test of all
     * servers.
     */
    public void showLocalServer( ServerInfo local ) throws Exception {
        writeln("<hr>");
        writeln("Local Server:<br>");
        writeln( "<table border=\"1\">" );
        writeln( "<tr>" );
        writeln( "<th>ID</th>" );
        writeln( "<th>Initial Registration time</th>" );
        writeln( "<th>Registration last updated</th>" );
        writeln( "<th>Caching Enabled</th>" );
        writeln( "<th>Test Connection</th>" );
        writeln( "</tr>" );
            write( "<tr bgcolor=\"" );
            if ( CacheFactory.getInstance().isCachingEnabled() )
                write( "DDFFDD" );
            else
                write( "FFDDDD" );
            writeln( "\">" );
            writeln("<td><a href=\"" + local.getCacheSyncURL() +"Diag\">" + local.getAlias() + "</a></td>");
            writeln("<td>"+local.getFirstActive()+"</td>");
            writeln("<td>"+local.getLastActive()+"</td>");
            writeln("<td>"+CacheFactory.getInstance().isCachingEnabled()+"</td>");
            writeln( "<td colspan=4>This is the server you are connected to<br>" );
            writeln( "<a href=\"EchoRoundtrip?depth=1\">test all servers</a>" );
            writeln( "</td>" );
        writeln("</tr>");
        writeln("</table>");
        writeln("<br>");
    }

    /**
     * Writes one row per peer, including the local server if it is in the list. Colour is decided
     * in order: local server grey first, then isEnabled green, otherwise red, so the local server
     * stays grey even when enabled. The test link passes the peer ID as serverKey.
     */
    public void showRegisteredServers( List peers ) throws Exception {
        writeln("<hr>");
        writeln("Servers Registered in Cluster:<br>");
        writeln( "<table border=\"1\">" );
        writeln( "<tr>" );
        writeln( "<th>ID</th>" );
        writeln( "<th>Initial Registration time</th>" );
        writeln( "<th>Registration last updated</th>" );
        writeln( "<th>Active</th>" );
        writeln( "<th>Test Connection</th>" );
        writeln( "</tr>" );
        for( int i = 0; i < peers.size(); i++ ) {
            ServerInfo peer = (ServerInfo)peers.get( i );
            write( "<tr bgcolor=\"" );
            if ( peer.isLocalServer() )
                write( "CCCCCC" );
            else if ( peer.isEnabled() )
                write( "DDFFDD" );
            else
                write( "FFDDDD" );
            writeln( "\">" );
            writeln("<td><a href=\"" + peer.getCacheSyncURL() +"Diag\">" + peer.getAlias() + "</a></td>");
            writeln("<td>"+peer.getFirstActive()+"</td>");
            writeln("<td>"+peer.getLastActive()+"</td>");
            writeln("<td>"+peer.isEnabled()+"</td>");
            writeln("<td><a href=\"EchoRoundtrip?depth=1&serverKey=" + peer.getID() + "\">test</a></td>");
            writeln("</tr>");
        }
        writeln("</table>");
        writeln("<br>");
        writeln("Server would be 'red' if it has not updated its registration in a timely manner.  This may mean that the server is unable to contact the database, or that it is not running.<br>");
        writeln("Servers that are 'red' will not be sent messages until they are active again.");
    }

    /**
     * Skips the local server. A row is green only when the peer has a sender thread, that thread
     * reports isActive, and its last active time is not -1, the value shown below as never
     * contacted; otherwise the row is red. A peer without a thread gets only its alias cell.
     */
    public void showOutgoingActivity( List peers ) throws Exception {
        writeln("<hr>");
        writeln("Outgoing Activity:<br>");
        writeln( "<table border=\"1\">" );
        writeln( "<tr>" );
        writeln( "<th>ID</th>" );
        writeln( "<th>Message Queue Size</th>" );
        writeln( "<th>Failures</th>" );
        writeln( "<th>Time since lastContact</th>" );
        writeln( "<th>last message</th>" );
        writeln( "<th>result of last message</th>" );
        writeln( "</tr>" );
        for( int i = 0; i < peers.size(); i++ ) {
            ServerInfo peer = (ServerInfo)peers.get( i );
            if ( !peer.isLocalServer() ) {
                write( "<tr bgcolor=\"" );
                HTTPMessageSenderThread sms = peer.getMessageSenderThread();
                if ( peer.isLocalServer() )
                    write( "CCCCCC" );
                else if ( sms != null && peer.getMessageSenderThread().isActive() && ( sms.getLastActiveTime() != -1 ) )
                    write( "DDFFDD" );
                else
                    write( "FFDDDD" );
                writeln( "\">" );
                writeln( "<td>" + peer.getAlias() + "</td>" );
                if ( sms != null ) {
                    // Both links pass the peer ID as serverid; ResetFailureCount parses it with
                    // Long.parseLong and matches it against getID.
                    writeln( "<td>" + sms.getQueueLength() + " <a href=\"ViewMessageQueue?serverid=" + peer.getID() + "\">View</a></td>" );
                    writeln( "<td>" + sms.getFailureCount() + " <a href=\"ResetFailureCount?serverid=" + peer.getID() + "\">Reset</a></td>" );
                    writeln( "<td>" );
                    // Elapsed time is the current time minus the last active time; a thread last
                    // active 90000 ms ago passes 90000 to convertTime.
                    if ( sms.getLastActiveTime() == -1 )
                        writeln( "Never contacted" );
                    else
                        writeln( convertTime( System.currentTimeMillis() - sms.getLastActiveTime() ) );
                    writeln( "</td>" );
                    writeln( "<td>" + sms.getLastMessageType() + "</td>" );
                    writeln( "<td><pre>" + sms.getLastContactResult() + "</pre></td>" );
                }
                writeln("</tr>");
            }
        }
        writeln("</table>");

        writeln("<br>");
        writeln("Server would be 'red' if a number of consecutive messaging attempts failed.  This may mean that the server is not accepting http requests or that there is a network issue.<br>");
    }

    /**
     * Skips the local server. getLastContactedByDiff is -1 when the peer has never contacted this
     * server. Otherwise it is compared with the value from RefreshServerList.getMaxTimeoutSeconds,
     * and a smaller difference that is not -1 gives a green row.
     */
    public void showIncomingActivity( List peers ) throws Exception {
        long lTimeoutMSeconds = RefreshServerList.getMaxTimeoutSeconds();

        writeln("<hr>");
        writeln("Incoming Activity:<br>");
        writeln( "<table border=\"1\">" );
        writeln( "<tr>" );
        writeln( "<th>ID</th>" );
        writeln( "<th>time since last contact from server</th>" );
        writeln( "<th>last received message</th>" );
        writeln( "</tr>" );
        for( int i = 0; i < peers.size(); i++ ) {
            ServerInfo peer = (ServerInfo)peers.get( i );
            if ( !peer.isLocalServer() ) {
                write( "<tr bgcolor=\"" );
                if ( peer.isLocalServer() )
                    write( "CCCCCC" );
                else if ( ( peer.getLastContactedByDiff() < lTimeoutMSeconds ) && ( peer.getLastContactedByDiff() != -1 ) )
                    write( "DDFFDD" );
                else
                    write( "FFDDDD" );
                 writeln( "\">" );
                writeln( "<td>" + peer.getAlias() + "</td>" );
                if( peer.isLocalServer() )
                    writeln( "<td colspan=5>This is the server you are connected to</td>" );
                else {
                    // For -1, one cell spanning two columns keeps the row aligned under the three
                    // headers.
                    if ( peer.getLastContactedByDiff() == -1 )
                        writeln( "<td colspan=2>Never contacted</td>" );
                    else {
                        writeln( "<td>" + convertTime( peer.getLastContactedByDiff() ) + "</td>" );
                        writeln( "<td>" + peer.getLastReceivedMessage() + "</td>" );
                    }
                }
                 writeln("</tr>");
            }
         }
        writeln("</table>");
        writeln("<br>");
        writeln("Server would be 'red' if it has not been contacted recently.  This may indicate a communication issue or an inactive server.<br>");
    }

    /**
     * The Refresh Page link is written only when the cachediagurl property is set. The peer list
     * is copied with addAll, so the tables iterate this separate list. A null list leaves the copy
     * empty, which leads to the no-peers notice.
     */
    public Object execute(Object pArgs) throws Exception {
        super.execute( pArgs );

        writeln("<b><a href=\"ReloadProperties\">Reload Properties</a></b>");
        if ( mProps.get( "cachediagurl") != null )
        writeln("<b><a href=\""+(String)mProps.get( "cachediagurl")+"\">Refresh Page</a></b>");

        ServerInfo local = ServletCacheCommand.getLocalServer();
        List peers = new ArrayList();
        if ( ServletCacheCommand.getPeerList() != null )
            peers.addAll( ServletCacheCommand.getPeerList() );

        // All four sections read the same copied list, and each writes its own heading and closing
        // note.
        if ( ( peers != null ) && ( peers.size() != 0 ) ) {
            showLocalServer( local );
            showRegisteredServers( peers );
            showOutgoingActivity( peers );
            showIncomingActivity( peers );
        } else
            writeln("<B>This server has no peers registered in the cluster.</B>");


        cleanup();
        return null;
    }
}
