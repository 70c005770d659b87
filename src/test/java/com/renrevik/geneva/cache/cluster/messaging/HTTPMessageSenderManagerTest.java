/*
 * Starts a JDK HttpServer on a free loopback port as a cluster peer. The peer records each request
 * URI and answers 200 with no body. A CacheMessage is then sent to a ServerInfo whose cache sync
 * URL points at that peer. Delivery is awaited by polling isDelivered, so the send may finish
 * after sendMessage returns.
 */
package com.renrevik.geneva.cache.cluster.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * Messages sent to a cluster peer over HTTP.
 */
public class HTTPMessageSenderManagerTest
{
	@Test
	public void aMessageBuiltFromALinkIsSent() throws Exception
	{
		// StringBuffer is synchronized, and it is written on the server's handler thread and read
		// on the test thread.
		StringBuffer lSeen = new StringBuffer();
		HttpServer lPeer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lPeer.createContext("/", pExchange -> {
			lSeen.append(pExchange.getRequestURI());
			// A length of -1 tells HttpServer that the response has no body.
			pExchange.sendResponseHeaders(200, -1);
			pExchange.close();
		});
		lPeer.start();
		try {
			ServerInfo lServer = new ServerInfo();
			lServer.setCacheSyncURL("http://127.0.0.1:" + lPeer.getAddress().getPort() + "/");
			CacheMessage lMsg = HTTPMessageSenderManager.getInstance().sendMessage(lServer, new CacheMessage("Ping", "Ping?from=link"));
			// Up to 50 polls of 100 ms, about five seconds, before the assertion below.
			for (int i = 0; i < 50 && !lMsg.isDelivered(); i++)
				Thread.sleep(100);
			assertTrue(lMsg.isDelivered());
			// The request path is the message link put after the URL's trailing slash: "/" plus
			// "Ping?from=link".
			assertEquals("/Ping?from=link", lSeen.toString());
		} finally {
			lPeer.stop(0);
		}
	}
}
