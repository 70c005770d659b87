/*
 * Renders the vendor name found at the given node as one "Vendor:" row; getHTMLValue returns the
 * buffer that setNode filled.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class VendorPlugin extends AbstractPlugin {
	Node			node	= null;
	StringBuffer	ret		= new StringBuffer();

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		Formatter f = new Formatter();
		StringBuffer temp = new StringBuffer();
		String vendorName = xql.getString(node);
		// A null or empty name adds nothing, so getHTMLValue then returns an empty string.
		if (vendorName != null && !vendorName.equals("")) {
			ret.append("<tr><td valign=\"top\" colspan=\"2\"><span class=\"bold\">Vendor:</span>"
					+ " <span class=\"detail\">").append(Formatter.formatForHTML(vendorName)).append("</span>"
					+ "</td></tr>");
		}

	}

	public String getHTMLValue() {
		return ret.toString();
	}
}
