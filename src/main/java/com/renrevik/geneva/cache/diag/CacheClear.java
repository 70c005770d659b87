/*
 * Clears a whole named cache, or one entry from it, according to request parameters. It then
 * writes an HTML confirmation and returns the name of the command to show next: CacheList after a
 * full clear, CacheDetail after a single key.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

public class CacheClear extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        String cacheName = mRequest.getParameter("cacheName");
        String keyName = mRequest.getParameter("keyName");

        Long keyLongName = null;
        String nextCommand = null;

        //keys are Long; a missing or non-numeric keyName clears the whole cache
        try {
            // new Long throws NumberFormatException for null or non-numeric text. For example,
            // keyName "42" removes key 42, while "x" or an absent keyName falls to the catch and
            // clears everything.
            keyLongName = new Long(keyName);
        } catch (Exception e) {
            keyLongName = null;
        }

        ICache cache = CacheFactory.getInstance().getExistingCache(cacheName);

        writeln("<br>");

        if (keyLongName == null) {
            cache.clear(false);
            writeln("cache " + escapeHtml(cacheName) + " cleared.");
            nextCommand = "CacheList";
        } else {
            cache.remove(null, keyLongName, true);
            writeln("key " + keyLongName + " cleared from " + escapeHtml(cacheName) + " cache.");
            nextCommand = "CacheDetail";
        }

        writeln("<hr>");
        cleanup();
        return nextCommand;
    }

    /**
     * Replaces the five HTML-special characters with entities so the cache name prints as text;
     * "a<b" becomes "a&lt;b". A null input returns null, which string concatenation then shows as
     * "null".
     */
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
