/*
 * Renders an asset's service key and its list of UDDI registries as table rows; setNode builds the
 * rows in the ret field, and getHTMLValue returns them only while the cmee.uddi.enabled setting is
 * on, otherwise an empty string.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class UDDIPlugin extends AbstractPlugin {

	Node node = null;
	
	StringBuffer ret = new StringBuffer();
	
	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		// The service key block is added only when the key under the given node is non-empty.
		String service_key = xql.getString(node+"/service-key","");
		if(service_key != null && service_key.length() > 0)
		{
			ret.append("<tr><td colspan=\"2\"><br/>");
			ret.append("<table>");
			ret.append("<tr><td colspan=\"2\" valign=\"top\"><span class=\"bold\">" +"Service Key" + "</span><hr></td></tr>");
			ret.append("<tr><td valign=\"top\">" +Formatter.formatForHTML(service_key));
			ret.append("</table>");
			ret.append("</td></tr>");
		}
				
			
		// Registries are read from a fixed absolute path in the asset document, not from the node
		// passed in.
		int lRegistryCount = xql.getNodeCount("/cmee/assets/asset/custom-data/uddiRegistries/uddiRegistry");
		
		if (lRegistryCount > 0) {
			ret.append("<tr><td colspan=\"3\" valign=\"top\"><span class=\"bold\">"
					+ Formatter.formatForHTML("UDDI Registries") + "</span><hr></td></tr>");
			ret.append("<td><span class=\"bold\">Registry Name</td><td><span class=\"bold\">Registry URL</td><td><span class=\"bold\">Service Key</td>");
			for (int x = 0; x < lRegistryCount; x++) {
				
				String subnode = "/cmee/assets/asset/custom-data/uddiRegistries/uddiRegistry["+x+"]";
				
				// Each empty registry field becomes null before it is formatted.
				String lName = xql.getString(subnode+"/registry-name") != null && !(xql.getString(subnode+"/registry-name")).equals("") ? xql.getString(subnode+"/registry-name") : null;
				String lRegistryURL = xql.getString(subnode+"/registry-url") != null && !(xql.getString(subnode+"/registry-url")).equals("") ? xql.getString(subnode+"/registry-url") : null;
				String lServiceKey = xql.getString(subnode+"/service-key") != null && !(xql.getString(subnode+"/service-key")).equals("") ? xql.getString(subnode+"/service-key") : null;
				
				ret.append("<tr>");
				ret.append("<td >" +Formatter.formatForHTML(lName) + "</td>");
				ret.append("<td>" +Formatter.formatForHTML(lRegistryURL) + "</td>");
				ret.append("<td>" +Formatter.formatForHTML(lServiceKey) + "</td>");
				ret.append("</tr>");
			}
		}
	}
		
	public String getHTMLValue() {
		// setNode always builds the rows; this setting only decides whether they are shown.
		if (SettingsBroker.getInstance().getBooleanSetting("cmee.uddi.enabled"))
			return ret.toString();
		return "";
	}

}
