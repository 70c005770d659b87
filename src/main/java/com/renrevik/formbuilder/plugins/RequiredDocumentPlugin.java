/*
 * Renders the approved documents listed under the given node as one table cell of links, turning
 * paths without a recognized scheme into download links; setNode fills the ret field and
 * getHTMLValue returns it.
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

public class RequiredDocumentPlugin extends AbstractPlugin {

	Node node = null;
	
	StringBuffer ret = new StringBuffer();
	
	
	public void setNode(DBconnection pConn, XQLTool xql, String node) {

		new Formatter();

		int docCount = xql.getNodeCount(node+"/document");
		StringBuffer tempRet = new StringBuffer();
		int count = 0;
		
		if (docCount > 0) {
			
			tempRet.append("<tr><td colspan=\"2\" class=\"detail\" valign=\"top\">");

			for (int i=0; i < docCount; i++) {
				
				String root = node+"/document["+i+"]/";
				
				String name = xql.getString(root+"document-name");
				String url = xql.getString(root+"document-url");
				boolean approved = xql.getString(root+"document-approved").equalsIgnoreCase("true");
				
				// Unapproved documents are skipped and not counted, so a list with none approved
				// adds nothing.
				if (approved) {

					String ret = "";
					if (url != null && !url.equals("") &&
							!url.toLowerCase().startsWith("http") &&
							!url.toLowerCase().startsWith("news") &&
							!url.toLowerCase().startsWith("file") &&
							!url.toLowerCase().startsWith("ftp")) {
						
						//this is an internal file and must be downloaded
						boolean downloadRedirect = SettingsBroker.getInstance().getBooleanSetting("cmee.extraction.redirect-on-download");
						if(downloadRedirect)
						{
						  //send the file to the download servlet for downloading
						  try 
						  {
						    // The path is URL-encoded as a query parameter; if encoding fails the
						    // stack trace is printed and url keeps the raw path.
						    url = cmeeSession.buildServletLink("com.renrevik.cmee.servlet.enterprisetab.Download"+"?path=" + URLEncoder.encode(url, "UTF-8"));
						  } 
						  catch (UnsupportedEncodingException uee) 
						  {
						    uee.printStackTrace();
						  }
						}
						else
						{
						  //modify the path to download the file
						  url = DownloadUtil.getDownloadPath(pConn, url);
						}
					}
					
					String link = Formatter.formatForHTML(url);
					String display = Formatter.formatForHTML(name);
					
					// With no name the escaped link doubles as the text; with no link the name is
					// shown as plain text.
					if (display == null || display.equals("")) {
						display = link;
					}
					
					if (link == null || link.equals("") || url == null || url.equals("")) {
						ret = display+"<br>";
					} else {
						ret = "<a href=\""+link+"\" target=\"_blank\">"+display+"</a><br>";
					}
					tempRet.append(ret);
					count++;
				}
			}			
			
			tempRet.append("</td></tr>");			
		}
		
		// count stays zero when nothing is approved, so the opening cell tags never reach the
		// output.
		if (count > 0) {
			this.ret.append(tempRet.toString());
		}
	}
	
	public String getHTMLValue() {
		return ret.toString();
	}

}
