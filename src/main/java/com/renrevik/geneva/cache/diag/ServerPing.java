/*
 * Finds the peer whose ID matches the serverKey parameter and builds a URL to that peer's
 * EchoResponse or EchoRoundtrip endpoint. It writes source and destination tags naming both
 * servers, then fetches the URL and copies each response line into this command's output. On
 * failure it writes the URL and the exception, then rethrows.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

/**
 * Command that pings a peer server to verify connectivity.
 */
public class ServerPing extends ViewerCommand implements ICommand {
    public void reset() { }


    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        List lPeers = ServletCacheCommand.getPeerList();
        String pinglink = null;
        String action = mRequest.getParameter("action");
        long remoteServerID = 0;
        String lCommand;

        // determines the type of action to take - response or roundtrip - "response" is the default
        if ((action != null) && (action.equals("roundtrip"))) {
            // Only the exact value roundtrip selects this; a missing or different value falls
            // through to EchoResponse.
            lCommand = "EchoRoundtrip";
        } else {
            lCommand = "EchoResponse";
        }

        // get the server key from the request parameter
        try {
            // A missing or non-numeric key throws here and leaves the ID at 0, so only a peer with
            // ID 0 can match below.
            remoteServerID = Long.parseLong(mRequest.getParameter("serverKey"));

        } catch (Exception e) {

            writeln("Invalid remote server ID");
        }

        Iterator it = lPeers.iterator();

        while (it.hasNext()) {
            ServerInfo info = (ServerInfo) it.next();

            if(info.getID()!=remoteServerID){//check for correct peer
                continue;
            }

            pinglink = info.getCacheSyncURL() + "/" + lCommand +
                        "?" + PARAM_SERVERKEY + "=" + info.getID();

            writeln("<source alias=\"" + ServletCacheCommand.getLocalServer().getAlias() + "\">" + ServletCacheCommand.getLocalServer().getAlias() + "</source>");
            writeln("<dest alias=\"" + info.getAlias() + "\">" + info.getCacheSyncURL() + "</dest>");
        }

        try {
            // If no peer matched, pinglink is still null, this constructor throws, and the catch
            // below reports "Could not call null".
            URL externalCache = new URL(pinglink);
            URLConnection externalCacheConnection = externalCache.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                                            externalCacheConnection.getInputStream()));

            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null) {
                    writeln(inputLine);
                }
            } finally {
                // Closes the reader even if writing a line fails.
                in.close();
            }
        } catch (Exception e) {
            writeln("<BR>Could not call " + pinglink);
            writeln("<BR>" + e.toString());
            // Rethrowing skips both cleanup and the return below.
            throw e;
        }

        cleanup();
        return "ServerList";
    }
}
