/*
 * Renders a Quality Center panel for one asset. setNode only records the asset id read from the
 * fixed asset path; getHTMLValue does the rest on each call, building fresh markup: nothing when
 * the quality-center setting is off, a not-connected message when the factory does not report the
 * asset as a QC asset, and otherwise a stamp image chosen by acceptance followed by a status table
 * and a history table. If getHTMLValue runs before setNode, the id is the default zero.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.QualityCenterFactory;
import com.renrevik.components.skintags.Skin;
import com.renrevik.components.skintags.SkinFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

public class QualityCenterPlugin extends AbstractPlugin {
	
	/**
	 * Set by setNode and read only by getHTMLValue; this is the only state shared between the two
	 * methods.
	 */
	private long assetid;
	public void setNode(DBconnection pConn, XQLTool xql, String node) {
		assetid =  xql.getLong("/cmee/assets/asset/@id");
	}
	
	public String getHTMLValue() {
		// A local buffer, so each call returns a complete, independent result rather than
		// accumulating.
		StringBuffer ret = new StringBuffer();
		
		boolean QualityCenterEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.component-certification.quality-center");
		if(!QualityCenterEnabled)
		{
			return "";
		}
		try
		{
			// Both the connection check and the accepted/failed choice below come from this
			// factory for the stored asset id.
			QualityCenterFactory factory = new QualityCenterFactory(assetid);
		
			
			if (factory.isQCAsset())
			{
				ret.append("<tr><td>");
				
				Skin lSkin = SkinFactory.getSkin();
				// An accepted asset gets the pass stamp image and any other gets the failed stamp,
				// each path normalized through the current skin.
				if (factory.isQCAccetpted())
				{
					factory.getAcceptedDate();
					ret.append("<a href='http://www.mercury.com/us'><img border='0' src='"+ lSkin.normalizePath("../../images/QualityCenter/QCstampPass.gif")+"'/></a>&nbsp;");
				}
				else
				{
					ret.append("<a href='http://www.mercury.com/us'><img border='0' src='"+ lSkin.normalizePath("../../images/QualityCenter/QCstampFailed.gif")+"'/></a>&nbsp;");
				}
	            ret.append("</td></tr><tr><td>");
				
				// fixed sample data
	            ret.append("<table width='*' cellspacing='0' cellpadding='0' border='0'>");
	            // The status and history rows are literal text and do not change with the asset id
	            // or the factory's answers.
	            ret.append("<tr><td><span class='bold'>Status:</span> <span style='color:green'><b>Passed</b></span></td></tr>");
	            ret.append("<tr><td><span class='bold'>Type:&nbsp;</span> </td><td>QUICKTEST_TEST</td></tr>");
	            ret.append("<tr><td><span class='bold'>Test Version:&nbsp;</span> </td><td>1.1.2</td></tr>");
	            ret.append("<tr><td><span class='bold'>Responsible Tester:&nbsp;</span></td><td>jdoe</td></tr>");
	            ret.append("<tr><td><span class='bold'>Exec Date :&nbsp;</span> </td><td>7/11/2005</td></tr>");
	            ret.append("<tr><td><span class='bold'>Time :&nbsp;</span> </td><td>12:34:00 PM</td></tr>");
	            ret.append("<tr><td><span class='bold'>Planned Operating System :&nbsp;</span> </td><td>MS Windows XP</td></tr>");
	            ret.append("<tr><td><span class='bold'>Planned Browser :&nbsp;</span> </td><td>Internet Explorer 6.0 SP2</td></tr>");
	            ret.append("</table>");
	            
	            ret.append("<p><b>History:</b><br>");
	            // History rows alternate the evenrow and oddrow classes so the table renders
	            // striped.
	            ret.append("<table border='0' cellspacing='0' cellpadding='5' style='border:1px solid Black;'>");
	            ret.append("<tr><th class='moduletitle'>Field</th>");
	              ret.append("<th class='moduletitle'>Change Date</th>");
	              ret.append("<th class='moduletitle'>Change Time</th>");
	              ret.append("<th class='moduletitle'>Changer</th>");
	              ret.append("<th class='moduletitle'>New Value</th></tr>");
	            ret.append("<tr class='evenrow'><td>Execution Status</td>");
	              ret.append("<td>7/11/2005</td>");
	              ret.append("<td>09:42</td>");
	              ret.append("<td>jdoe</td>");
	              ret.append("<td>Passed</td></tr>");
	            ret.append("<tr class='oddrow'><td>Status</td>");
	              ret.append("<td>7/11/2005</td>");
	              ret.append("<td>09:42</td>");
	              ret.append("<td>jdoe</td>");
	              ret.append("<td>Passed</td></tr>");
	            ret.append("<tr class='evenrow'><td>Status</td>");
	              ret.append("<td>6/28/2005</td>");
	              ret.append("<td>17:27</td>");
	              ret.append("<td>rroe</td>");
	              ret.append("<td>No Run</td></tr>");
	            ret.append("<tr class='oddrow'><td>Reviewed</td>");
	              ret.append("<td>6/28/2005</td>");
	              ret.append("<td>11:01</td>");
	              ret.append("<td>rroe</td>");
	              ret.append("<td>Reviewed</td></tr>");
	            ret.append("<tr class='evenrow'><td>Status</td>");
	              ret.append("<td>4/24/2005</td>");
	              ret.append("<td>09:24</td>");
	              ret.append("<td>jdoe</td>");
	              ret.append("<td>Ready</td></tr>");
	            ret.append("<tr class='oddrow'><td>Designer</td>");
	              ret.append("<td>4/24/2005</td>");
	              ret.append("<td>09:24</td>");
	              ret.append("<td>jdoe</td>");
	              ret.append("<td>jdoe</td></tr>");
	            ret.append("<tr class='evenrow'><td>Status</td>");
	              ret.append("<td>4/24/2005</td>");
	              ret.append("<td>09:24</td>");
	              ret.append("<td>jdoe</td>");
	              ret.append("<td>Design</td></tr>");
	            ret.append("</table>");
	            ret.append("</td></tr>");
			
			}
			else
			{
				// Assets the factory does not flag as QC assets get only this paragraph, with no
				// table-row wrapper.
				ret.append("<p>This asset is not connected to Quality Center</p>");
			}
		}
		catch(Exception e){e.printStackTrace();}

		// Exceptions inside the try are printed and swallowed, so this returns whatever markup was
		// built before the failure, which may be empty or partial.
		return ret.toString();
	}
}
