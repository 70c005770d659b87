/*
 * Renders two HTML tables. The first appears only when HTTPMessageSenderManager returns a queue
 * map, and shows each messaging thread's name as Alive or Dead according to Thread.isAlive. The
 * second lists every cache known to CacheFactory with its size and a link to CacheDetail for that
 * cache. Returns null.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSenderManager;

import java.util.Iterator;
import java.util.Map;

public class CacheList extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        // A null map skips the thread table entirely, while the cache table below is always
        // written.
        if (HTTPMessageSenderManager.getInstance().getQueues() != null) {
            //messaging threads
            Map threads = HTTPMessageSenderManager.getInstance().getQueues();
            Iterator it = threads.keySet().iterator();
            writeln("<table border=1>");
            writeln("<tr><th>ThreadName</th><th>status</th></tr>");
            while (it.hasNext()) {
                // Map keys must be Strings and values Threads, or these casts throw
                // ClassCastException and end the page.
                String threadName = (String)it.next();
                Thread thread = (Thread)threads.get(threadName);
                String threadState = "Alive";
                if (!thread.isAlive())
                threadState = "Dead";
                writeln("<tr><td>"+threadName+"</td>"+"<td>"+threadState+"</td></tr>");
            }
            writeln("</table>");
        }

        Iterator it = CacheFactory.getInstance().getCacheList();
        writeln("<table border=1>");
        writeln("<tr><th>CacheName</th><th>size</th></tr>");
        while (it.hasNext()) {
            String cacheName = (String) it.next();
            ICache cache = CacheFactory.getInstance().getExistingCache(cacheName);
            // CacheDetail reads this back as its cacheName parameter and looks the cache up by
            // that exact name.
            String link = "CacheDetail"+"?cacheName="+cacheName;
            writeln("<tr><td><a href=\""+link+"\">"+cacheName+"</a></td>"+"<td>"+cache.size()+"</td>"+"</tr>");
        }
        writeln("</table>");

        cleanup();
        return null;
    }
}
