/*
 * Writes the navigation bar, linking to the CacheList, PropertiesDisplay and ServerList commands
 * with pipe separators and a paragraph break after them; returns null.
 */
package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.ICommand;

public class DrawHeader extends ViewerCommand implements ICommand {
    public void reset() {
    }

    public Object execute(Object pArgs) throws Exception {
        super.execute(pArgs);
        writeln(" | <B><a href=\"CacheList\">Cache List</a></B> | ");
        writeln("<B><a href=\"PropertiesDisplay\">Properties</a></B> | ");
        writeln("<B><a href=\"ServerList\">Registered Servers</a></B> | ");
        writeln("<P>");
        cleanup();
        return null;
    }
}
