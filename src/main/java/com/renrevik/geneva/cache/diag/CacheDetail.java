/*
 * Lists every key of one named cache, with the string form of its value, in an HTML table. Each
 * row links to CacheClear with that key so the single entry is removed. The Clear All link carries
 * no keyName, so CacheClear clears the whole cache. Returns null.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.util.Iterator;

public class CacheDetail extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        String cacheName = mRequest.getParameter("cacheName");
        ICache cache = CacheFactory.getInstance().getExistingCache(cacheName);

        // The cache name is escaped once and reused in every link below.
        String cacheNameHtml = escapeHtml(cacheName);
        writeln("<a href=\"CacheClear?cacheName=" + cacheNameHtml + "\">Clear All</a><BR>");

        Iterator it = cache.keySet().iterator();
        writeln("<table border=1>");
        writeln("<tr><th>KeyName</th><th>size</th></tr>");
        while (it.hasNext()) {
            Object keyName = null;
            keyName = it.next();
            Object value = cache.get(null, keyName);

            // The link is built as cacheName=...&keyName=<key>. CacheClear parses keyName back as
            // a Long, so a key whose text is not a number makes CacheClear clear the whole cache
            // instead of one entry.
            String keyLink = "CacheClear?cacheName="+cacheNameHtml+"&"+"keyName"+"="+keyName;

            writeln("<tr><td>"+keyName+"</a></td>"+"<td>"+value+"</td>"+
                    "<td><a href=\""+keyLink+"\">clear</a></td>"+"</tr>");
        }
        writeln("</table>");
        cleanup();
        return null;
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
