/*
 * Renders a link to an asset's RAS file when the RAS repository setting is on and the node holds a
 * non-empty path or URL. Unlike the plug-ins that append to a kept buffer, setNode replaces the
 * html buffer on each call, so getHTMLValue returns only the latest node's markup.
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

public class RASFilePlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer html = new StringBuffer();

    public void setNode(DBconnection pConn, XQLTool xql, String node) {
        html = new StringBuffer();
        if(SettingsBroker.getInstance().getBooleanSetting("cmee.ras.repository"))
        {
            String url = xql.getString(node, "");
            if(!url.equalsIgnoreCase("") )
            {    
            	
            	html.append("<tr><td colspan=\"2\" class=\"detail\" valign=\"top\"><span class=\"bold\">Reusable Asset Specification:</span> ");
                
                // The prefix checks below lower-case the value first and test only its start, so
                // https and FTP addresses also count as known protocols, while a relative value
                // such as docs/spec.xml is rewritten.
                String link;

                // paths without a known protocol are turned into download links
                if (url != null && !url.equals("") &&
                    !url.toLowerCase().startsWith("http")  &&
                    !url.toLowerCase().startsWith("news")  &&
                    !url.toLowerCase().startsWith("file") &&
                    !url.toLowerCase().startsWith("ftp") ){
                    
                    
                    // The redirect setting chooses between a servlet download link carrying the
                    // URL-encoded path and a path resolved by DownloadUtil from the database
                    // connection.
                    boolean downloadRedirect = SettingsBroker.getInstance().getBooleanSetting("cmee.extraction.redirect-on-download");
                    if(downloadRedirect)
                    {
                        try 
                        {
                            url = cmeeSession.buildServletLink("com.renrevik.cmee.servlet.enterprisetab.Download?path=" + URLEncoder.encode(url,"UTF-8"));
                        } 
                        catch (UnsupportedEncodingException uee) 
                        {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // is not reached in practice; if it were, url would stay unchanged.
                            uee.printStackTrace();
                        }
                    }
                    else
                    {
                        url = DownloadUtil.getDownloadPath(pConn,url);
                    }
                }
                
                new Formatter();
                link = Formatter.formatForHTML(url);
                
                
                // The anchor opens in a new window and always shows the text RAS File rather than
                // the path.
                if ( link != null && !link.equals("") && url != null && !url.equals("") )
                    html.append( "<a href=\"" + link + "\" target=\"_blank\">" + "RAS File" + "</a><br>"  );
                else 
                    html.append("<br>");
                
                
                html.append("</td></tr>");
            }
            
        }
    }

    /* (non-Javadoc)
     * @see com.renrevik.formbuilder.plugins.IWebtoolPlugin#getHTMLValue()
     */
    public String getHTMLValue() {
        return html.toString();
    }
}
