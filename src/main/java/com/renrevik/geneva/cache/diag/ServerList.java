/*
 * Renders an HTML diagnostics page with the local server's details, then one table row per peer
 * from ServletCacheCommand.getPeerList. When action=refresh, the local RefreshServerList URL is
 * called first, after the peer list has already been fetched. Each peer is probed through callURL,
 * and its name cell turns green or red by the result. super.execute must run before any output,
 * and cleanup flushes the writer at the end.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

/**
 * Command that lists all of the peer servers that this server is configured to use.
 */
public class ServerList extends ViewerCommand implements ICommand {

    public void reset() { }


    /**
     * Returns true only if the URL can be built, opened and read to the end. The body is
     * discarded, and any exception, such as a bad URL, a failed connection or a read error, is
     * printed and gives false.
     */
    protected boolean callURL(String link) {
        boolean callOK = true;
        BufferedReader in = null;

        try {
            URL externalCache = new URL(link);
            URLConnection externalCacheConnection = externalCache.openConnection();

            in = new BufferedReader(new InputStreamReader(
                    externalCacheConnection.getInputStream()));

            while ((in.readLine()) != null);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            callOK = false;
        } finally {
            // Covers the exception path; closing an already closed BufferedReader has no effect.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return callOK;
    }


    public Object execute(Object pArgs) throws Exception {
        // Must come first because it sets mRequest and mOut; without it, getParameter below fails
        // on a null request.
        super.execute(pArgs);

        List lPeers = ServletCacheCommand.getPeerList();
        String action = mRequest.getParameter("action");
        String link = null;

        if ((action != null) && (action.equals("refresh"))) {
            ServerInfo info = ServletCacheCommand.getLocalServer();
            link = info.getCacheSyncURL() + "/RefreshServerList?";
            // The result is ignored, so the page renders whether or not the refresh succeeded.
            callURL(link);
        }

        writeln("<pre>");
        writeln("Current Server");
        writeln(ServletCacheCommand.getLocalServer().toString());
        writeln("</pre>");

        writeln("<a href=\"ServerList?action=refresh\">Refresh</a><BR>");
        writeln("<table border=1>");
        writeln("<tr>");
        writeln("<th>Server Name</th>");
        writeln("<th>Server IP</th>");
        writeln("<th>CacheSyncURL</th>");
        writeln("<th>lastActive</th>");
        writeln("<th>Cache Enabled</th>");
        writeln("<th>Echo</th>");
        writeln("<th>Roundtrip</th>");
        writeln("</tr>");


        Iterator it = lPeers.iterator();

        while (it.hasNext()) {
            boolean serverOK = false; // check to verify that we can call each server reference
            ServerInfo info = (ServerInfo) it.next();

            link = "ServerPing" + "?" + ViewerCommand.PARAM_SERVERKEY + "=" + info.getID();

            // The relative link is appended to the peer's sync URL with no separator added, as in
            // <syncURL>ServerPing?serverKey=7&action=response. Peers are probed one at a time,
            // before each row is written.
            serverOK = callURL(info.getCacheSyncURL()+link+"&action=response");


            writeln("<tr>");
            writeln("<td bgcolor=\""+((serverOK)?"green":"red")+"\"><a href=\"" + info.getCacheSyncURL() + "ServerList?" + "\">" + info.getServerName() + "</a></td>");
            writeln("<td>" + info.getServerIP() + "</td>");
            writeln("<td>" + info.getCacheSyncURL() + "</td>");
            writeln("<td>" + info.getLastActive() + "</td>");
            // Shows the local CacheFactory setting, so every row gets the same value.
            writeln("<td>" + CacheFactory.getInstance().isCachingEnabled() + "</td>");
            // These links stay relative, so the browser resolves them against this page's own
            // location.
            writeln("<td><a href=\"" + link + "&action=response\">" + info.getServerName() + "</a></td>");
            writeln("<td><a href=\"" + link + "&action=roundtrip\">" + info.getServerName() + "</a></td>");
            writeln("</tr>");
        }

        writeln("</table>");

        cleanup();
        return null;
    }
}
