/*
 * Builds a single HTML table row showing the granularity value read from the node's granularity
 * child, and getHTMLValue hands it back. No row is added when granularity reads as zero, and since
 * ret is never cleared, repeated setNode calls append further rows.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class AddJarIntrospectionPlugin extends AbstractPlugin
{
	Node node = null;
    StringBuffer ret = new StringBuffer();
	Formatter formatter = new Formatter();

	
	
	public void setNode(DBconnection pConn, XQLTool xql, String node)
	{
		long granularity = xql.getLong(node+"/granularity");
		xql.getNodeCount(node+"/classes/class");

		if(granularity != 0)
		{
			ret.append("<tr><td valign=\"top\" colspan=\"2\"><span class=\"bold\">Granularity:</span> <span class=\"detail\">"+granularity+"</span></td></tr>");
		}
	}

    public String getHTMLValue()
    {
        return ret.toString();
    }

}
