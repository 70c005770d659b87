/*
 * Renders UDDI registry details as HTML table rows for a form view. setNode fills the ret buffer:
 * if the asset's custom data holds any uddiRegistry entries, it writes a header and one row per
 * registry. Otherwise it falls back to a single registry URL and service key read under the given
 * node. getHTMLValue returns that buffer only while the cmee.uddi.enabled setting is on, so the
 * markup is built whatever the setting.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class UDDIRegistryPlugin extends AbstractPlugin {
	Node			node	= null;
	StringBuffer	ret		= new StringBuffer();

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		// Both fallback values default to an empty string, which is what the else-if branch below
		// tests against.
		String registry_url = xql.getString(node + "/registry-url", "");
		String service_key = xql.getString(node + "/service-key", "");
		// The count uses an absolute path under /cmee/assets/asset rather than the node argument,
		// so the list branch does not depend on which node the plugin was bound to.
		int lRegistryCount = xql.getNodeCount("/cmee/assets/asset/custom-data/uddiRegistries/uddiRegistry");
		if (lRegistryCount > 0) {
			ret.append("<tr><td colspan=\"3\" valign=\"top\"><span class=\"bold\">"
					+ Formatter.formatForHTML("UDDI Registries") + "</span><hr></td></tr>");
			ret.append("<td><span class=\"bold\">Registry Name</td>" + "<td><span class=\"bold\">Registry URL</td>"
					+ "<td><span class=\"bold\">Service Key</td>");
			for (int x = 0; x < lRegistryCount; x++) {
				// Entries are addressed by index 0 to lRegistryCount - 1, so a count of 3 reads
				// uddiRegistry[0], [1] and [2].
				String subnode = "/cmee/assets/asset/custom-data/uddiRegistries/uddiRegistry" + "[" + x + "]";
				// Blank values are turned into null before formatting, so an empty element and a
				// missing one are passed to Formatter the same way.
				String lName = xql.getString(subnode + "/registry-name") != null
						&& !xql.getString(subnode + "/registry-name").equals("") ? xql
						.getString(subnode + "/registry-name") : null;
				String lRegistryURL = xql.getString(subnode + "/registry-url") != null
						&& !xql.getString(subnode + "/registry-url").equals("") ? xql.getString(subnode + "/registry-url")
						: null;
				String lServiceKey = xql.getString(subnode + "/service-key") != null
						&& !xql.getString(subnode + "/service-key").equals("") ? xql.getString(subnode + "/service-key")
						: null;
				ret.append("<tr>");
				ret
						.append("<td >" + Formatter.formatForHTML(lName) + "</td><td>" + Formatter.formatForHTML(lRegistryURL) + "</td>"
								+ "<td>" + Formatter.formatForHTML(lServiceKey) + "</td>");
				ret.append("</tr>");
			}
		} else if (false == registry_url.equals("") || false == service_key.equals("")) {
			ret.append("<tr><td colspan=\"2\"><br/>");
			ret.append("<table>");
			ret.append("<tr><td colspan=\"2\" valign=\"top\"><span class=\"bold\">"
					+ Formatter.formatForHTML(getDisplayName()) + "</span><hr></td></tr>");

			ret.append("<tr><td valign=\"top\">Registry URL:</td>" + "<td valign=\"top\">"
					+ Formatter.formatForHTML(registry_url) + "</td></tr>");
			ret.append("<tr><td valign=\"top\">Service Key:</td>" + "<td valign=\"top\">"
					+ Formatter.formatForHTML(service_key));
			ret.append("</table>");
			ret.append("</td></tr>");
		}

	}

	public String getHTMLValue() {
		// The setting is read at display time, not in setNode, so toggling it hides or shows
		// markup that was already built.
		if (SettingsBroker.getInstance().getBooleanSetting("cmee.uddi.enabled") == true) {
			return ret.toString();
		} else {
			return "";
		}
	}
}
