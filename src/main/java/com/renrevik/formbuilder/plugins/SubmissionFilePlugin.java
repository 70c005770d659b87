/*
 * Renders no content from the node; getHTMLValue always returns one fixed row telling the user to
 * move this plug-in to the viewer's hidden section.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;

public class SubmissionFilePlugin extends AbstractPlugin {

	public void setNode(DBconnection pConn, XQLTool xql, String node) {
	}
	
	public String getHTMLValue() {
		return "<tr><td colspan=\"2\">"
		    +"The Submission File Plug-in does not have a viewer element."
		    +" Please move this to the hidden section on the Viewer Tab in"
		    +" the Type Manager.</td></tr>";
	}

}
