/*
 * Renders a coupling value and a bulleted list of requirement texts read from the given node as
 * table rows; setNode fills the ret field and getHTMLValue returns it.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class RequirementListPlugin extends AbstractPlugin {

	Node node = null;
	
	StringBuffer ret = new StringBuffer();
	
	
	public void setNode(DBconnection pConn, XQLTool xql, String node) {

		long coupling = xql.getLong(node+"/coupling");
		int reqCount = xql.getNodeCount(node+"/requirements/requirement");
		StringBuffer tempRet = new StringBuffer();
		int count = 0;
		
		// The coupling row is written only together with the requirements, so a node with no
		// requirement elements produces nothing even when coupling is set.
		if (reqCount > 0) {
			
			 tempRet.append("<tr><td colspan=\"2\" class=\"detail\" valign=\"top\">");			 
			 tempRet.append("<span class=\"bold\">Coupling:</span> ").append(coupling);
			 tempRet.append("</td></tr>");

			tempRet.append("<tr><td colspan=\"2\" class=\"detail\" valign=\"top\">");			 
			 tempRet.append("<span class=\"bold\">Requirements:</span><br>");
			 tempRet.append("<TABLE CELLSPACING=\"1\" CELLPADDING=\"0\" BORDER=\"0\">");
		
			for (int i=0; i < reqCount; i++) {				
				String root = node+"/requirements/requirement["+i+"]";				
				String requirement = xql.getString(root);
				
				tempRet.append("<tr>");
				tempRet.append("<td align=\"center\" valign=\"top\"><img src=\"" + cmeeSession.buildImageLink("view/listdot.gif") + "\" border=\"0\" width=\"5\" height=\"5\">&nbsp;&nbsp;</td>");
				// Each requirement's text is escaped for HTML and placed beside a small list dot
				// image.
				tempRet.append("<td valign=\"top\">").append(Formatter.formatForHTML(requirement)).append("</td>");
				tempRet.append("</tr>");
				count++;
			}			
			
			tempRet.append("</table>");
			tempRet.append("</td></tr>");			
		}
		
		// After the loop count equals reqCount, so this holds exactly when at least one
		// requirement exists.
		if (count > 0) {
			this.ret.append(tempRet.toString());
		}
	}
	
	public String getHTMLValue() {
		return ret.toString();
	}

}
