/*
 * Shows no data: setNode ignores its input and getHTMLValue always returns a fixed row asking that
 * the plug-in be moved to the hidden viewer section.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;

public class FileInfoPlugin extends AbstractPlugin {
     
    public void setNode(DBconnection pConn, XQLTool xql, String node) {
    }

    public String getHTMLValue() {
        return "<tr><td colspan=\"2\">The File Information Plug-in does not have a viewer element. Please move this to the hidden section on the Viewer Tab in the Type Manager.</td></tr>";
    }
}
