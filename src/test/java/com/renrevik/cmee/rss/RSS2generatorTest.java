/*
 * Drives an asset through create, submit and accept in one committed transaction, reads back the
 * RSS events stored for it, and fetches the servlet feed over HTTP from the running web app. The
 * setting is flipped before each lifecycle, so the first asset shows nothing recorded and the
 * second shows three events. A second test checks pubDate formatting while the default locale is
 * not English.
 */
package com.renrevik.cmee.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.testsupport.WebApp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Test;

/**
 * The RSS handlers record an asset's lifecycle events when cmee.rss.enabled is set, and
 * RSS2generator serves them as the asset's RSS 2.0 feed.
 */
public class RSS2generatorTest {

    /**
     * All three steps share one connection and one transaction, and cleanup in finally releases
     * the connection whether or not the commit was reached.
     */
    private static Asset lifecycle(String pName) throws Exception {
        DBconnection lConn = new DBconnection("RSS2generatorTest");
        try {
            lConn.getNativeConnection().beginTransaction();
            AssetFactory lFactory = AssetFactory.getInstance();
            Asset lAsset = lFactory.assetCreate(lConn, 1, pName, "1.0", 1);
            lFactory.submit(lConn, lAsset.getID(), 1);
            lFactory.accept(lConn, lAsset.getID(), 1);
            lConn.getNativeConnection().commit();
            return lAsset;
        } finally {
            lConn.cleanup();
        }
    }

    /**
     * Uses its own connection, so the events are read after the lifecycle's connection is gone;
     * the caller expects null, not an empty array, when nothing was recorded.
     */
    private static RSSEvent[] events(long pAssetID) throws Exception {
        DBconnection lConn = new DBconnection("RSS2generatorTest");
        try {
            return RSSEventFactory.getInstance().loadAllEvents(lConn, pAssetID);
        } finally {
            lConn.cleanup();
        }
    }

    /**
     * Any non-200 response comes back as its status code in text, so callers can compare it with
     * "404". Otherwise the content type is checked and the whole body is read, because the \A
     * delimiter matches only at the start of input and next() therefore returns everything.
     */
    private static String get(String pPath) throws Exception {
        HttpURLConnection lHttp = (HttpURLConnection) new URL(WebApp.baseUrl() + pPath).openConnection();
        if (lHttp.getResponseCode() != 200)
            return String.valueOf(lHttp.getResponseCode());
        try (InputStream lIn = lHttp.getInputStream(); Scanner lScanner = new Scanner(lIn, "UTF-8")) {
            assertTrue(lHttp.getContentType().startsWith("application/rss+xml"));
            return lScanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void feedServesTheRecordedEventsWhenEnabled() throws Exception {
        SettingsBroker.getInstance().setSettingValue("cmee.rss.enabled", "false");
        Asset lQuiet = lifecycle("RSS quiet");
        assertNull(events(lQuiet.getID()));

        SettingsBroker.getInstance().setSettingValue("cmee.rss.enabled", "true");
        Asset lAsset = lifecycle("RSS feed");
        assertEquals(3, events(lAsset.getID()).length);

        String lFeed = get("/servlet/com.renrevik.cmee.rss.RSS2generator?action=subscribe&id=" + lAsset.getID());
        assertTrue(lFeed, lFeed.contains("<rss version=\"2.0\">"));
        assertTrue(lFeed, lFeed.contains("<title>RSS feed (1.0) RSS Feed</title>"));
        // Newer events come first in the feed, so accepted is found before submitted; the
        // submitted title is matched without its closing tag.
        assertTrue(lFeed, lFeed.indexOf("<title>RSS feed was accepted</title>") < lFeed.indexOf("<title>RSS feed was submitted"));
        assertTrue(lFeed, lFeed.contains("<title>RSS feed was unsubmitted</title>"));
        // An id with no asset gives a 404 rather than an empty feed.
        assertEquals("404", get("/servlet/com.renrevik.cmee.rss.RSS2generator?action=subscribe&id=999999"));
    }

    @Test
    public void pubdateNamesAreEnglishWhateverTheDefaultLocale() {
        Locale lDefault = Locale.getDefault();
        // Under a German default locale, day and month names would come out in German if the
        // formatter took the default locale; finally puts the original locale back for other
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            RSSEvent lEvent = new RSSEvent();
            lEvent.setPubdate(new Date(1715774400000L)); // 2024-05-15 12:00 UTC, a Wednesday
            assertTrue(lEvent.getPubdate(), lEvent.getPubdate().startsWith("Wed, 15 May 2024 "));
        } finally {
            Locale.setDefault(lDefault);
        }
    }
}
