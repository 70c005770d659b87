/*
 * Produces no output: setNode does nothing, so the html buffer stays empty and getHTMLValue always
 * returns an empty string.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;

import org.w3c.dom.Node;

public class ForumPlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer html = new StringBuffer();

    public void setNode(DBconnection pConn, XQLTool xql, String node) {
    }
    
    public String getHTMLValue() {
        return html.toString();
    }
}
