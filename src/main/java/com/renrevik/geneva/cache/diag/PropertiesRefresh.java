/*
 * Writes the same key/value table of CacheFactory's properties as PropertiesDisplay. Its Refresh
 * link points back to this command, so each click calls getProperties again and shows the current
 * map.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;
import com.renrevik.geneva.cache.base.CacheFactory;

import java.util.Iterator;
import java.util.Map;

public class PropertiesRefresh extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        writeln("<a href=\"PropertiesRefresh\">Refresh</a><BR>");

        writeln("<table border=1>");
        writeln("<tr><th>key</th><th>value</th></tr>");
        Map props = CacheFactory.getInstance().getProperties();
        Iterator it = props.keySet().iterator();

        while (it.hasNext()) {

            // The casts require String keys and values; any other type throws ClassCastException.
            String keyName = (String) it.next();
            String value = (String) props.get(keyName);

            writeln("<tr><td>" + keyName + "</a></td><td>" + value + "</td></tr>");
        }
        writeln("</table>");
        cleanup();
        return null;
    }
}
