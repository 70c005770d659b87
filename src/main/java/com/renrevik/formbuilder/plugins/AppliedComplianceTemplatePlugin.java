/*
 * Lists the projects named under the node as links, inside one table row headed by the display
 * name. A project is shown only if ProjectChecker lets the session's user view it. The link form
 * depends on the request's parentTargetName parameter. Output accumulates in ret, which is never
 * cleared, and getHTMLValue returns it.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class AppliedComplianceTemplatePlugin extends AbstractPlugin
{
	Node node = null;
    StringBuffer ret = new StringBuffer();
	Formatter formatter = new Formatter();

	
	public void setNode(DBconnection pConn, XQLTool xql, String node)
	{
		
        // A missing parentTargetName falls back to results, which takes the plain detail-link
        // branch below.
        String lParentTargetName = (Formatter.formatParameter(cmeeSession.getRequest(),"parentTargetName")==null)?"results":Formatter.formatParameter(cmeeSession.getRequest(),"parentTargetName");
		String lDisplayName = "";

		try
		{
			xql.setBaseNode(node);
			int nodecount = xql.getNodeCount(node+"/project");
            if(nodecount > 0)
			{
				// The header row is written once any project exists, even if the user may view
				// none of them.
				ret.append("<tr><td valign=top colspan=2><span class=bold>"+Formatter.formatForHTML(getDisplayName())+":</span><BR>");
				for(int i = 0; i < nodecount; i++)
				{
					// check for access by this user
					long projectid = xql.getLong("project["+i+"]/@id");
					if(ProjectChecker.canView(pConn, cmeeSession.getLogin().getSecUser(), projectid))
					{
						// Inside a thinkmap popup the project frame opens in a new window instead
						// of the page navigating.
						if(lParentTargetName.equals("thinkMapDetail")) // popup from thinkmap?
						{
							ret.append("<a onclick=\"openWindow('"+cmeeSession.buildJSPLink("/cmee/projectframe.jsp?selectedEntity="+xql.getString("project["+i+"]/@id")+"', false, 'ROADMAP'); return false;\" href=\"#\">")).append(Formatter.formatForHTML(xql.getString("project["+i+"]/name"))).append("</a><br>");	
						}
						else
						{
							ret.append("<a href=\"").append(cmeeSession.buildJSPLink("/view/projecttool?selectedEntity=")).append(xql.getString("project["+i+"]/@id")).append("&page=detail").append("\">").append(Formatter.formatForHTML(xql.getString("project["+i+"]/name"))).append("</a><br>");
						}
					}
				}
				ret.append("</td></tr>");
			}
		}
		catch(Exception e)
		{
			ret.append("Unable to process AppliedComplianceTemplatePlugin: "+e.toString());
		}
	}

    public String getHTMLValue()
    {
        return ret.toString();
    }

}
