/*
 * Lists the policy assertions under a node as an HTML block: a bold heading with the plug-in's
 * display name, then a table row per assertion showing its name in bold and, when not blank, its
 * description. Output is appended to the ret buffer, which getHTMLValue returns, so repeated
 * setNode calls accumulate.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class PolicyAssertionPlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer ret = new StringBuffer();
    Formatter formatter = new Formatter();
    
    public void setNode(DBconnection pConn, XQLTool xql, String node) {
        String lDisplayName = "";
        try {
            // The base node is set first because the per-assertion reads below use relative paths,
            // while the count uses the full node path.
            xql.setBaseNode(node);
            int nodecount = xql.getNodeCount(node+"/policy-assertion");
            // With no assertions nothing, not even the heading, is written.
            if (nodecount > 0) {
                ret.append("<tr><td valign=top colspan=2><span class=bold>"
                        + Formatter.formatForHTML(getDisplayName()) 
                        + ":</span><BR>");
                ret.append("<table border='0' cellpadding='2' width='100%'>");
                for (int i=0;i<nodecount;i++) {
                    String lName = xql.getString("policy-assertion["+i+"]"+"/name");
                    String lDescription  = xql.getString("policy-assertion["+i+"]"+"/description");
                    String lExternalReference = xql.getString("policy-assertion["+i+"]"+"/external-reference");
                    String lFieldMapping = xql.getString("policy-assertion["+i+"]"+"/field-mapping");
                    String lURLFieldMapping = xql.getString("policy-assertion["+i+"]"+"/url-field-mapping");
                    String lRequiredValue = xql.getString("policy-assertion["+i+"]"+"/required-value");
                    ret.append("<tr><td>&nbsp;</td><td>" 
                            + "<b>"+Formatter.formatForHTML(lName)+"</b>"
                            + (lDescription != null && !lDescription.trim().equals("")
                                    ?"<br><span class=\"site\">"+Formatter.formatForHTML(lDescription)+"</span>"
                                    :"")
                            + "</td></tr>");
                }
                ret.append("</table></td></tr>");
            }
        } catch (Exception e) {
            ret.append("Unable to process AppliedAssetPolicyPlugin: " + e.toString());
        }
    }
    
    public String getHTMLValue() {
        return ret.toString();
    }
}
