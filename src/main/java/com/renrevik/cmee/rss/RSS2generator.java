/*
 * Serves an RSS 2.0 feed of one asset's events. The request is checked first (id, then action),
 * then the asset and its events are read on one pooled connection, which is released before any
 * output is written. A missing asset answers 404; otherwise the channel and its items are built in
 * a buffer and written as UTF-8 bytes in one call.
 */
package com.renrevik.cmee.rss;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.url.AssetURL;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The RSS 2.0 feed of one asset (AssetHeaderPlugin links to it with action=subscribe&amp;id=):
 * the events the RSS handlers recorded for the asset, newest first, from
 * RSSEventFactory.loadAllEvents.
 */
public class RSS2generator extends HttpServlet
{
	protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException
	{
		long lAssetID;
		try
		{
			// A missing id gives parseLong a null, which also throws NumberFormatException, so
			// that case answers 400 too.
			lAssetID = Long.parseLong(pRequest.getParameter("id"));
		}
		catch (NumberFormatException e)
		{
			pResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "id must name an asset");
			return;
		}
		if (!"subscribe".equals(pRequest.getParameter("action")))
		{
			pResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action");
			return;
		}

		DBconnection lConn = null;
		Asset lAsset;
		RSSEvent[] lEvents;
		try
		{
			lConn = new DBconnection("RSS2generator");
			lAsset = AssetFactory.getInstance().assetExists(lConn, lAssetID) ? AssetFactory.getInstance().get(lConn, lAssetID) : null;
			// Events are read only when the asset exists, so the 404 below needs no second query.
			lEvents = lAsset == null ? null : RSSEventFactory.getInstance().loadAllEvents(lConn, lAssetID);
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw new ServletException(e);
		}
		finally
		{
			if (lConn != null)
				lConn.cleanup();
		}
		if (lAsset == null)
		{
			pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "no asset " + lAssetID);
			return;
		}

		String lJspPath = SettingsBroker.getInstance().getStringSetting("cmee.server.paths.jsp", "");
		// The JSP path gets exactly one trailing slash before the asset URL is formed: "/cmee"
		// becomes "/cmee/", and an empty setting becomes "/".
		String lLink = new AssetURL(lJspPath.endsWith("/") ? lJspPath : lJspPath + "/", lAssetID).getURL();
		StringBuffer lRet = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		lRet.append("<title>").append(Formatter.formatForXML(lAsset.getLongName() + " RSS Feed")).append("</title>\n");
		lRet.append("<link>").append(Formatter.formatForXML(lLink)).append("</link>\n");
		lRet.append("<description>").append(Formatter.formatForXML("Events of " + lAsset.getLongName())).append("</description>\n");
		if (lEvents != null)
		{
			// Sorts by GUID in descending order: GUIDs 3, 7, 5 come out as 7, 5, 3, so the highest
			// GUID is first.
			Arrays.sort(lEvents, new Comparator() {
				public int compare(Object p1, Object p2)
				{
					return Long.compare(((RSSEvent) p2).getGUID(), ((RSSEvent) p1).getGUID());
				}
			});
			for (int i = 0; i < lEvents.length; i++)
			{
				RSSEvent lEvent = lEvents[i];
				lRet.append("<item>\n<title>").append(Formatter.formatForXML(lEvent.getTitle())).append("</title>\n");
				// Every item links to the same asset page as the channel.
				lRet.append("<link>").append(Formatter.formatForXML(lLink)).append("</link>\n");
				lRet.append("<description>").append(Formatter.formatForXML(lEvent.getDescription())).append("</description>\n");
				if (lEvent.getAuthor() != null)
					lRet.append("<author>").append(Formatter.formatForXML(lEvent.getAuthor())).append("</author>\n");
				lRet.append("<pubDate>").append(lEvent.getPubdate()).append("</pubDate>\n");
				// The GUID is a number, not a URL, hence isPermaLink="false".
				lRet.append("<guid isPermaLink=\"false\">").append(lEvent.getGUID()).append("</guid>\n</item>\n");
			}
		}
		lRet.append("</channel>\n</rss>\n");

		pResponse.setContentType("application/rss+xml; charset=UTF-8");
		// The bytes are encoded as UTF-8 to match the XML declaration and the content type.
		pResponse.getOutputStream().write(lRet.toString().getBytes("UTF-8"));
	}
}
