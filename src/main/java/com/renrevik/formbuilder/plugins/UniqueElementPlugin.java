/*
 * Shows one labelled value from the form's XML as a single HTML row, using the plugin's display
 * name as the label; getHTMLValue returns whatever setNode appended.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class UniqueElementPlugin extends AbstractPlugin {
	Node			node	= null;
	StringBuffer	ret		= new StringBuffer();

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		// The enable setting is checked while building, so when it is off nothing is appended and
		// getHTMLValue returns an empty string.
		if (SettingsBroker.getInstance().getBooleanSetting("cmee.unique-element.enable")) {
			String value = xql.getString(node);
			if (value != null && !value.equals("")) {
				ret.append("<tr><td valign=\"top\" colspan=\"2\"><span class=\"bold\">" + Formatter.formatForHTML(getDisplayName()) + ":</span>"
						+ " <span class=\"detail\">").append(Formatter.formatForHTML(value)).append("</span>" + "</td></tr>");
			}
		}
	}

	public String getHTMLValue() {
		return ret.toString();
	}
}
