package com.renrevik.geneva.cache.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.cache.cluster.command.ServletComm;
import com.renrevik.testsupport.WebApp;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two instances of the web application on loopback, each with classes of its own (so caches and
 * peer lists are its own) and the shared in-memory database: they register in clusterinfo, find
 * each other, and a cache change on one reaches the other through ServletComm.
 */
public class ClusterSyncTest
{
	private static Server sA, sB;
	private static String sUrlA, sUrlB;

	@BeforeClass
	public static void startPeers() throws Exception
	{
		sA = peer();
		sUrlA = WebApp.url(sA);
		sB = peer();
		sUrlB = WebApp.url(sB);
		System.clearProperty("cmee.cachesyncurl");
	}

	@AfterClass
	public static void stopPeers() throws Exception
	{
		sA.stop();
		sB.stop();
	}

	/** A peer on a free port whose cache sync URL names that port. */
	private static Server peer() throws Exception
	{
		int lPort;
		try (ServerSocket lSocket = new ServerSocket(0, 1, null)) {
			lPort = lSocket.getLocalPort();
		}
		System.setProperty("cmee.cachesyncurl", "http://127.0.0.1:" + lPort + "/");
		Server lServer = new Server(new InetSocketAddress("127.0.0.1", lPort));
		WebAppContext lContext = new WebAppContext("src/main/webapp", "/");
		// the test and main class folders (test resources first), loaded by the web application itself
		lContext.setExtraClasspath(folder(ClusterSyncTest.class) + "," + folder(ServletComm.class));
		lContext.setParentLoaderPriority(false);
		lServer.setHandler(lContext);
		lServer.start();
		return lServer;
	}

	private static String folder(Class pClass) throws Exception
	{
		return new File(pClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static String get(String pUrl) throws Exception
	{
		try (InputStream lIn = new URL(pUrl).openStream(); Scanner lScan = new Scanner(lIn, "UTF-8")) {
			return lScan.useDelimiter("\\A").hasNext() ? lScan.next() : "";
		}
	}

	/** Polls pUrl until its page contains (or, with pPresent false, lacks) pText. */
	private static String await(String pUrl, String pText, boolean pPresent) throws Exception
	{
		String lPage = null;
		for (int i = 0; i < 100; i++) {
			lPage = get(pUrl);
			if (lPage.contains(pText) == pPresent)
				return lPage;
			Thread.sleep(100);
		}
		throw new AssertionError(pUrl + (pPresent ? " lacks " : " still has ") + pText + ":\n" + lPage);
	}

	@Test
	public void peersRegisterAndFindEachOther() throws Exception
	{
		DBconnection lConn = new DBconnection("ClusterSyncTest");
		try {
			DBcursorEx lCursor = lConn.getNewCursor();
			assertTrue(lCursor.selectOne("select count(*) from clusterinfo where cachesyncurl in ("
				+ lCursor.format(sUrlA + "/cachesync/") + ", " + lCursor.format(sUrlB + "/cachesync/") + ")"));
			assertEquals(2, lCursor.getInt(1));
		} finally {
			lConn.cleanup();
		}
		// B's registration told A to refresh its peer list (RegisterServer, RefreshServerList)
		await(sUrlA + "/cachediag/ClusterInfo", sUrlB + "/cachesync/", true);
		await(sUrlB + "/cachediag/ClusterInfo", sUrlA + "/cachesync/", true);
		assertTrue(get(sUrlB + "/cachediag/CacheList").contains("<th>CacheName</th>"));
	}

	@Test
	public void changedKeyIsInvalidatedOnThePeer() throws Exception
	{
		await(sUrlA + "/cachediag/ClusterInfo", sUrlB + "/cachesync/", true);
		get(sUrlA + "/TestCluster?action=add&key=inv&value=one");
		get(sUrlB + "/TestCluster?action=add&key=inv&value=one");
		// replacing the value on A sends InvalidateKey to B
		get(sUrlA + "/TestCluster?action=change&key=inv&value=two");
		await(sUrlB + "/TestCluster", "inv=", false);
		assertTrue(get(sUrlA + "/TestCluster").contains("inv=two"));
	}

	@Test
	public void addKeySentFromOnePeerReachesTheOther() throws Exception
	{
		await(sUrlA + "/cachediag/ClusterInfo", sUrlB + "/cachesync/", true);
		get(sUrlA + "/cachesync/SendMessage?Message=AddKey&CName=test&CKey=added&CValue=v1");
		await(sUrlB + "/TestCluster", "added=v1", true);
	}

	@Test
	public void requestNamingNoCommandIsAnswered() throws Exception
	{
		assertTrue(get(sUrlA + "/cachesync").contains("Invalid Command"));
	}
}
