/*
 * Lists a node's approved translated documents as links inside a single detail row. Each document
 * entry supplies a name, a result location and an approval flag. Locations that are not already
 * URLs are turned into download links through a servlet link or DownloadUtil. Output goes to the
 * ret field only when at least one document is approved, and getHTMLValue returns it.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.util.DownloadUtil;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Node;

public class XMLTranslationPlugin extends AbstractPlugin {
	Node node = null;
	StringBuffer ret = new StringBuffer();

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		Formatter f = new Formatter();
		int docCount = xql.getNodeCount(node + "/document");
		// Rows are collected here first so the wrapper row can be dropped when no document
		// qualifies.
		StringBuffer tempRet = new StringBuffer();
		int count = 0;

		if (docCount > 0) {
			tempRet.append("<tr><td colspan=\"2\" class=\"detail\" valign=\"top\">");
			for (int i = 0; i < docCount; i++) {
				String root = node + "/document[" + i + "]/";
				String name = xql.getString(root + "document-name");
				String url = xql.getString(root + "document-result");
				// Only a value equal to "true", ignoring case, counts as approved; any other value
				// or a missing element skips the document.
				boolean approved = "true".equalsIgnoreCase(xql.getString(root + "document-approved")) ? true : false;
				if (approved) {
					// This local shadows the field of the same name, which is why the final append
					// uses this.ret.
					String ret = "";
					// Null, empty, or http-, news-, file- or ftp-prefixed values
					// (case-insensitive; "https" matches the "http" prefix) are left as they are.
					if (url == null || url.equals("") || url.toLowerCase().startsWith("http")
							|| url.toLowerCase().startsWith("news")
								|| url.toLowerCase().startsWith("file") || url.toLowerCase().startsWith("ftp")) {
							// this is already a url, no need to process
					} else {
						
						boolean downloadRedirect = SettingsBroker.getInstance().getBooleanSetting("cmee.extraction.redirect-on-download");
						if (downloadRedirect){
							try {
								// The path is URL-encoded as a query parameter; for example,
								// "docs/a b.xml" becomes "docs%2Fa+b.xml".
								url = cmeeSession.buildServletLink("com.renrevik.cmee.servlet.enterprisetab.Download?path=" +
										URLEncoder.encode(url,"UTF-8"));
							} catch (UnsupportedEncodingException uee) {
								uee.printStackTrace(); // shouldn't ever happen
							}
							
						} else {
							url = DownloadUtil.getDownloadPath(pConn, url);
						}							
					}
					String link = Formatter.formatForHTML(url);
					String display = Formatter.formatForHTML(name);

					// When the name is empty, the link text falls back to the formatted location
					// itself.
					if (display == null || display.equals(""))
						display = link;
					// Without a usable location the entry is plain text rather than an anchor.
					if (link == null || link.equals("") || url == null || url.equals(""))
						ret = display + "<br>";
					else
						ret = "<a href=\"" + link + "\" target=\"_blank\">" + display + "</a><br>";
					tempRet.append(ret);
					count++;
				}
			}
			tempRet.append("</td></tr>");
		}
		// A count of zero means no document was approved, so tempRet, including its wrapper row,
		// is discarded.
		if (count > 0)
			this.ret.append(tempRet.toString());
	}

	public String getHTMLValue() {
		return ret.toString();
	}
}
