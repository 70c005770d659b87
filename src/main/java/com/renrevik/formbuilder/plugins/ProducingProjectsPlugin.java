/*
 * Lists the projects under a node, each as a link to the project tool's detail page for its id or
 * as plain text, beneath a bold heading with the plug-in's display name. Nothing is written unless
 * the producing-projects setting is on and at least one project exists; output accumulates in the
 * ret buffer that getHTMLValue returns.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class ProducingProjectsPlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer ret = new StringBuffer();
    Formatter formatter = new Formatter();
    
    public void setNode(DBconnection pConn, XQLTool xql, String node) {
        boolean lShowLinks = true;
        if (SettingsBroker.getInstance().getBooleanSetting(
                "cmee.project.producing.enabled")) {
            try {
            	// The session parameter renderAllButtons decides between links and plain names,
            	// defaulting to links when absent.
            	lShowLinks = cmeeSession.getBooleanParameterValue("renderAllButtons", true);
                xql.setBaseNode(node);
                // The count uses the full node path, while the per-project reads below use paths
                // relative to the base node set above.
                int nodecount = xql.getNodeCount(node + "/project");
                if (nodecount > 0) {
                    ret.append("<tr><td valign=top colspan=2><span class=bold>"
                        + Formatter.formatForHTML(getDisplayName())
                        + ":</span><BR>");
                    for (int i = 0; i < nodecount; i++) {
                        if (lShowLinks) {
                            ret.append("<a href=\"")
                               .append(cmeeSession.buildJSPLink("/view/projecttool?selectedEntity="))
                               .append(xql.getString("project[" + i + "]/@id"))
                               .append("&page=detail")
                               .append("\">")
                               .append(Formatter.formatForHTML(xql.getString("project[" + i + "]/name")))
                               .append("</a><br>");
                        } else {
                            ret.append(Formatter.formatForHTML(xql.getString("project[" + i + "]/name"))).append("<br>");
                        }
                    }
                    ret.append("</td></tr>");
                }
            } catch (Exception e) {
                ret.append("Unable to process ProducingProjectsPlugin: "
                        + e.toString());
            }
        }
    }
    
    public String getHTMLValue() {
        return ret.toString();
    }
}
