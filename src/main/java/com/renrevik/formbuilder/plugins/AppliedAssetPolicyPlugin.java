/*
 * Renders the policies applied to an asset as one HTML table row, with a pass, fail or
 * indeterminate icon per policy and a collapsible sublist of its assertions. setNode reads policy
 * ids and assertion results from the XML and loads each policy through AssetFactory for assertion
 * names and descriptions. It writes the HTML into ret, which getHTMLValue returns. cmeeSession
 * must be set before setNode, because it builds the icon links. A setting decides whether the
 * assertion sublists start hidden, and an inline script toggles them.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.PolicyHelper;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import java.net.URL;

import org.w3c.dom.Node;

public class AppliedAssetPolicyPlugin extends AbstractPlugin
{
	Node node = null;
    StringBuffer ret = new StringBuffer();
	Formatter formatter = new Formatter();


	
	public void setNode(DBconnection pConn, XQLTool xql, String node)
	{
		// Reset on each call, so getHTMLValue reflects only the most recent node.
		ret = new StringBuffer();

		boolean lCollapseAssertionList = SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.collapse.assertions");
		// Initial CSS display of each assertion sublist. The toggle script below treats anything
		// but inline as hidden, so a sublist starting at none shows on the first click.
		String lInitialState 			 = lCollapseAssertionList ? "none" : "inline";

		try
		{
			xql.setBaseNode(node);

			// With no applied-policy children nothing at all is appended, not even the header row
			// or the script.
			int policyCount = xql.getNodeCount(node+"/applied-policy");
			if (policyCount > 0)
			{
				String lPassedIcon        = cmeeSession.buildImageLink(PolicyHelper.IMAGE_PASS);
				String lFailedIcon        = cmeeSession.buildImageLink(PolicyHelper.IMAGE_FAIL);
				String lIndeterminateIcon = cmeeSession.buildImageLink(PolicyHelper.IMAGE_NORESULTS);

				// toggle the display of the policy assertions
				ret.append("<script language=\"javascript\"> function toggleDisplay(pElementID){ ");
				ret.append("  if(window.document.getElementById(pElementID).style.display == 'inline'){ ");
				ret.append("    window.document.getElementById(pElementID).style.display='none'; ");
				ret.append("  } else { ");
				ret.append("    window.document.getElementById(pElementID).style.display='inline'; ");
				ret.append("  } ");
				ret.append("} </script>");

				ret.append("<tr><td valign=top colspan=2><span class=bold>"+Formatter.formatForHTML(getDisplayName())+":</span> <span class= footercr>(Click Policy name to expand detail)</span><BR>");
					
				ret.append("<table border='0' cellpadding='2' width='100%'>");
				for (int i = 0; i < policyCount; i++)
				{
					String lPolicyResult = null;

					// The id must parse as a long. A missing or non-numeric id throws, lands in
					// the catch below, and leaves the partly built HTML in the buffer.
					long lPolicyID			= Long.parseLong(xql.getString(node+"/applied-policy["+i+"]/@id"));
					int assertionCount = xql.getNodeCount(node+"/applied-policy["+i+"]/policy-assertions/policy-assertion");

					// load the assertion names
					Asset lPolicy = AssetFactory.getInstance().get(pConn,lPolicyID );
					// The stored policy's assertion count, not the XML count, drives both inner
					// loops. XML assertion j is paired with stored assertion j purely by position.
					PolicyAssertion[] lAssertions = lPolicy.getPolicyAssertions();

					String[] lAssertionResults = new String[lAssertions.length];
					String[] lAssertionResultURLs = new String[lAssertions.length];
					for(int j = 0;j < lAssertions.length; j++ )
					{
						String lAssertionStatus = xql.getString(node+"/applied-policy["+i+"]/policy-assertions/policy-assertion["+j+"]/assertion-result/evaluation-value");
						String lEvaluationInformation = xql.getString(node+"/applied-policy["+i+"]/policy-assertions/policy-assertion["+j+"]/assertion-result/evaluation-information");
						// Blank statuses become null, so they count as no result just like a
						// missing one and later show the indeterminate icon.
						if (lAssertionStatus != null && lAssertionStatus.trim().equals("") )
						{
							lAssertionStatus = null;
						}
						
						lAssertionResults[j] = lAssertionStatus;
						lAssertionResultURLs[j] = lEvaluationInformation;

					}

					// combine the assertion results into the policy result
					lPolicyResult = PolicyHelper.evaluateResults(lAssertionResults);

					// Both the icon and the name are wrapped in this span, so clicking either
					// toggles the sublist whose id is policy followed by the policy id.
					String lSelectSpan = "<span onclick=\"toggleDisplay('policy"+lPolicy.getID()+"');\" style=\"cursor:hand; cursor:pointer\">";
					// A null combined result shows the indeterminate icon, the string true shows
					// the passed icon, and anything else shows the failed icon.
					ret.append("<tr><td width=\"24\">"+lSelectSpan+"<img src='" +  (lPolicyResult == null ? lIndeterminateIcon : 
					                                              (lPolicyResult.equals("true") ? lPassedIcon : lFailedIcon)) + "'></span></td><td colspan='2'>"+lSelectSpan+"<b><a href='#'>"+Formatter.formatForHTML(lPolicy.getDisplayName())+"</a></b></span><br>");
					
					// now display the assertion and pass/fail as a sublist per policy
					ret.append("<table border='0' cellpadding='2' width=\"100%\" id=\"policy"+lPolicy.getID()+"\" style=\"display:"+lInitialState+"\">");
					for(int j = 0;j < lAssertions.length; j++ )
					{
						boolean hasResultURL = false;
						// A result link is shown only when the evaluation information parses as a
						// URL. Null or malformed text throws, the exception is swallowed, and the
						// assertion name is shown bold instead.
						try
						{
							URL resultURL = new URL(lAssertionResultURLs[j]);
							if (resultURL != null)
							{
								hasResultURL = true;
							}
						}
						catch(Exception e) {}
						
						// Assertion icons key on the word pass, unlike the policy row, which keys
						// on true. A null result shows the indeterminate icon.
						ret.append("<tr><td width=\"24\"><img src='" +  
							(lAssertionResults[j] == null ? lIndeterminateIcon : 
							(lAssertionResults[j].equals("pass") ? lPassedIcon : lFailedIcon)) + "'></td>");
							ret.append("<td>");
							if (hasResultURL)
							{
								ret.append("<a href=\""+Formatter.formatForHTML(lAssertionResultURLs[j])+"\" target=\"_new\">"+Formatter.formatForHTML(lAssertions[j].getName())+"</a>");
							}
							else
							{
								ret.append("<b>"+Formatter.formatForHTML(lAssertions[j].getName())+"</b>");
							}
							// The description line is added only when the description is non-null
							// and not blank.
							ret.append((lAssertions[j].getDescription()!= null && !lAssertions[j].getDescription().trim().equals("") ? "<br><span class= site>" + Formatter.formatForHTML(lAssertions[j].getDescription())+"</span>" : "" ) +"</td></tr>");
							
							

					}
					ret.append("</table>");
					
					ret.append("</td></tr>");

				}


				ret.append("</table>");
				ret.append("</td></tr>");

			}
		}
		catch( Exception e)
		{
			// The error text is appended after whatever HTML was already built, so the output can
			// end inside an unclosed table.
			ret.append("Unable to process AppliedAssetPolicyPlugin: "+e.toString());
			e.printStackTrace();
		}

	}

    public String getHTMLValue()
    {
        return ret.toString();
    }

}
