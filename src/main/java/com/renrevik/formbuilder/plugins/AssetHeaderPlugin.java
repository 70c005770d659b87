/*
 * Builds the header block of an asset detail view: a title with an optional policy icon, an RSS
 * link, the description, status lines and a tree of related assets. setNode loads the asset by the
 * id under /cmee/assets/asset and takes name, version and description from the node's mandatory
 * data. It appends HTML to ret, which getHTMLValue returns. Related assets are found through the
 * artifact rules of the asset's type, and printRecursiveRelationships walks them depth-first,
 * emitting collapsible tables driven by an inline toggleTable script. cmeeSession must be set
 * first, since links, images and request parameters come from it.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.RegistrationStatus;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.PolicyHelper;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.url.AssetURL;
import com.oracle.entity.entityartifact.EntityArtifactRule;

import java.util.List;

import org.jdom.Document;
import org.w3c.dom.Node;

public class AssetHeaderPlugin extends AbstractPlugin
{
	Node node = null;
    StringBuffer ret = new StringBuffer();
	String name = "";
	String version = "";
	String description = "";

	/**
	 * Builds a colon-separated path from the outermost super categorization down to root,
	 * recursing while a super/categorization child exists, and root must end with a slash. For
	 * example, name Leaf under super Mid under super Top gives Top:Mid:Leaf.
	 */
	public String getCategorization(XQLTool xql, String root)
	{
		String ret = "";
		ret += xql.getString(root+"name");
		if(xql.getNodeCount(root+"super/categorization") >0)
		{
			ret = getCategorization(xql,root+"super/categorization/")+":"+ret;
		}
		return ret;
	}
	
	/**
	 * Wraps a related asset for display. Instances compare by their escaped label text, so a sort
	 * orders them alphabetically by short name and version.
	 */
	private class RelationshipAssetKey implements Comparable
	{
		long id = 0;
		Asset lAsset = null;
		String name = "";
		String version = "";
		int activeStatus = 0;
		String lShortName = "";
		
		public RelationshipAssetKey(Asset pAsset)
		{
			id = pAsset.getID();
			name = pAsset.getName();
			version = pAsset.getVersion();
			activeStatus = pAsset.getActiveStatus();
			lShortName = pAsset.getShortName();
		}

		/**
		 * The label is the short name, plus the version in parentheses when it is non-empty,
		 * HTML-escaped; for example, Foo with version 2.0 gives Foo (2.0). Both toHTML and
		 * compareTo rely on it.
		 */
		public String toString()
		{
			String ret = lShortName;
			if(version != null && !version.equals(""))
			{
				ret += " ("+version+")";
			}
			return Formatter.formatForHTML(ret);
		}

		public String toHTML()
		{
			StringBuffer ret = new StringBuffer();

            boolean lIsSearch = Boolean.valueOf(cmeeSession.getRequest().getParameter("isSearch")).booleanValue();
            String lParentTargetName = Formatter.formatParameter(cmeeSession.getRequest(),"parentTargetName");
            // Resolves the link target: a missing parentTargetName becomes detail during a search
            // and results otherwise, and a present value is used as given.
            lParentTargetName = ((lParentTargetName==null && lIsSearch) ? "detail" : ((lParentTargetName==null)?"results":Formatter.formatParameter(cmeeSession.getRequest(),"parentTargetName")));

			/* add transient features here like target viewer open in new window */
			if(lParentTargetName.equals("thinkMapDetail")) // popup from thinkmap?
			{
				// Inside a thinkmap popup the link opens the asset frame in a new window instead
				// of navigating.
				ret.append("<a title=\""+Formatter.formatForHTML(name)+"\" onclick=\"openWindow('"+cmeeSession.buildJSPLink("/cmee/assetframe.jsp?parentTargetName=navDetail&assetid="+id+"', false, 'ROADMAP'); return false;\" href=\"#\">")).append(this.toString()).append("</a><br>");	
			}
			else
			{
				AssetURL lAdurl = cmeeSession.getAssetDetailJSPURL(id);

				ret.append("<a title=\""+Formatter.formatForHTML(name)+"\" href=\"").append(lAdurl.getURL()).append("&parentTargetName=" + Formatter.formatForHTML(lParentTargetName) +"\">").append(toString()).append("</a><br>");	
			}
			return ret.toString();
		}

		public int compareTo(Object o)
		{
			return this.toString().compareTo(((RelationshipAssetKey)(o)).toString());
		}
	
	}

	/**
	 * Emits one row per related asset under a header per artifact rule, indenting 30px per level
	 * with entries a further 15px in. It recurses into each related asset unless the rule is a
	 * final destination. Consecutive rules with the same plural display name share one header and
	 * one table.
	 */
	private void printRecursiveRelationships(DBconnection pConn, Asset pAsset, int pIndentLevel)
	{
		AssetType lType = AssetTypeFactory.getInstance().get(pConn,pAsset.getTypeID());
		String lPrevHeader = null;
		for(int i = 0; i < lType._getArtifactRules().size(); i++)
		{
			EntityArtifactRule lRule = lType._getArtifactRules().get(i);
			List<Asset> lRelated = AssetFactory.getInstance().findRelatedAssetsByRule(pConn, pAsset, lRule,false);
			if(lRelated.size() > 0)
			{
				if(lPrevHeader == null || !lPrevHeader.equals(lRule.getDisplayNamePlural()))
				{
					ret.append("\n<TR class=bgcolor1>\n");							
					ret.append("\n<TD class=\"listpane\" style=\"padding-left:"+pIndentLevel*30+"px;\">");
					// The element ids join the asset id and the relationship type id. toggleTable
					// finds the table and image by adding the TABLE and SHOWMORE suffixes.
					ret.append("<IMG onclick=\"toggleTable('"+pAsset.getID()+lRule.getRelationshipType().getID()+"')\" id=\""+pAsset.getID()+lRule.getRelationshipType().getID()+"SHOWMORE\" name=\""+pAsset.getID()+lRule.getRelationshipType().getID()+"SHOWMORE\" alt=\"Expand\" SRC=\""+cmeeSession.buildImageLink("/tree/minus.gif")+"\"/>&nbsp;\n");
					ret.append("<B>"+Formatter.formatForHTML(lRule.getDisplayNamePlural())+"</B></TD></TR>\n");
					ret.append("\n<TR><TD><TABLE width=\"100%\" id=\""+pAsset.getID()+lRule.getRelationshipType().getID()+"TABLE\" name=\""+pAsset.getID()+lRule.getRelationshipType().getID()+"TABLE\">\n");
					lPrevHeader = lRule.getDisplayNamePlural();
				}

				for(Asset lRelatedAsset : lRelated)
				{
					RelationshipAssetKey lKey = new RelationshipAssetKey(lRelatedAsset);

					ret.append("\n<TR><TD style=\"padding-left:"+(pIndentLevel*30+15)+"px;\">\n");
					ret.append(lKey.toHTML());
					ret.append("\n</TD></TR>\n");

					// not for destinations though
					if(!lRule.getFinalDestination())
					{
						printRecursiveRelationships(pConn,lRelatedAsset, pIndentLevel+1);
					}
				}
			}

			
			// Decides whether to close the current table, which stays open only when the next rule
			// that has related assets uses the same plural name. For rules A and B named Services
			// and C named Docs, each with assets, A leaves the table open, B shares it and closes
			// it before C, and C closes its own as the last rule.
			if(lRelated.size() > 0)
			{
				// check the next ones (same types) and if same, spare the </table>
				if(i+1 == lType._getArtifactRules().size())
				{
					ret.append("</TABLE></TD></TR>");
				}
				else
				{
					boolean lFound = false;
					int lCount = 1;
					do
					{
						// Running off the end of the rule list closes the table and ends the scan.
						if(i+lCount == lType._getArtifactRules().size())
						{
							ret.append("</TABLE></TD></TR>");
							break;
						}
						EntityArtifactRule lNextRule = lType._getArtifactRules().get(i+lCount);
						List<Asset> lNextRelated = AssetFactory.getInstance().findRelatedAssetsByRule(pConn, pAsset, lNextRule);								
						// Rules with no related assets are skipped, so the scan stops at the first
						// later rule that has some.
						if(lNextRelated.size() > 0)
						{
							if(!lNextRule.getDisplayNamePlural().equals(lRule.getDisplayNamePlural())) // different
							{
								if(lNextRelated.size() > 0) // if val > 0
								{
									ret.append("</TABLE></TD></TR>");
								}
							}
							lFound = true;
						}
						lCount++;
					}
					while(!lFound);
				}
			}
		}
		
	}

	/**
	 * Returns true as soon as any artifact rule of the asset's type yields a related asset, so the
	 * related section is never drawn empty.
	 */
	private boolean lHasRelatedEntities(DBconnection pConn, Asset pAsset)
	{
		AssetType lType = AssetTypeFactory.getInstance().get(pConn,pAsset.getTypeID());
		for(EntityArtifactRule lRule : lType._getArtifactRules())
		{
			List<Asset> lRelated = AssetFactory.getInstance().findRelatedAssetsByRule(pConn, pAsset, lRule);
			if(lRelated.size() > 0)
			{
				return true;
			}
		}
		return false;
	}

	public void setNode(DBconnection pConn, XQLTool xql, String node)
	{
		Asset asset = null;
		try
		{
			// The asset id is read from an absolute path, not from node. If loading throws, only
			// an error message is written.
			asset = AssetFactory.getInstance().get(pConn,xql.getLong("/cmee/assets/asset/@id"));
		}
		catch(Exception e)
		{
			ret.append("Error loading asset");
			return;
		}

		name = xql.getString(node+"/mandatory-data/name");
		version = xql.getString(node+"/mandatory-data/version");
		description = xql.getString(node+"/mandatory-data/description");

		ret.append("<script language=\"javascript\">\n");
		ret.append("function toggleTable(pAssetID) {\n");
		ret.append("  var lTable = document.getElementById(pAssetID+'TABLE');\n");
		ret.append("  var lImage = document.getElementById(pAssetID+'SHOWMORE');\n");
		ret.append("  if (lTable.style.display=='') {\n");
		ret.append("    lImage.src = '"+cmeeSession.buildImageLink("/tree/plus.gif")+"'\n");
		ret.append("    lTable.style.display='none';\n");
		ret.append("  } else { \n");
		ret.append("    lImage.src = '"+cmeeSession.buildImageLink("/tree/minus.gif")+"'\n");
		ret.append("    lTable.style.display='';\n");
		ret.append("  }\n");
		ret.append("}\n");
		ret.append("</script>\n");
		
		// Closes the surrounding table and opens a div. The trailing table tag at the end of
		// setNode opens a new one, so the output is meant to sit inside an open table.
		ret.append("<tr><td></td></tr></table>");
		ret.append("<div class=\"modmargin\">");
		ret.append("<SPAN CLASS=\"titleheader\"><b>");
		// The policy icon appears only when policies are enabled and the asset has at least one
		// applied policy. A null or empty icon name adds nothing.
		if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable") && asset._getAppliedPolicies(pConn).size() > 0)
		{
			String lImage = PolicyHelper.iconFor(PolicyHelper.evaluateAsset(pConn, asset),true); 	
			if (lImage != null && lImage.length() > 0)
			{
				ret.append("<img src=\"" + cmeeSession.buildImageLink(lImage) + "\" hspace=10 vspace=0 align=middle border=\"0\">");
			}
		}
		ret.append(Formatter.formatForHTML(name));
		if(version != null && !version.equals(""))
		{
			ret.append(" (").append(Formatter.formatForHTML(version)).append(")");
		}
		ret.append("</b></span>");
		
		if(SettingsBroker.getInstance().getBooleanSetting("cmee.rss.enabled"))
		{
			ret.append("&nbsp;&nbsp;<a href=\"\" onclick=\"openCMEEWindow('"+cmeeSession.buildServletLink("com.renrevik.cmee.rss.RSS2generator?action=subscribe&id="+ asset.getID())+"',800,600); return false;\" target=\"_blank\"><img src=\""+cmeeSession.buildImageLink("rss/rssicon.gif")+"\" border=0></a>");
			ret.append("<link rel=\"alternate\" type=\"application/rss+xml\" title=\""+Formatter.formatForHTML(asset.getName())+" RSS Feed\" href=\""+cmeeSession.buildServletLink("com.renrevik.cmee.rss.RSS2generator?action=subscribe&id="+asset.getID())+"\">");
		}
		
		ret.append("<p><b>Description:</b>");
		Document lDoc = XmlUtil.createDocument(description);

		// A description that XmlUtil turns into a document with content is formatted as XML;
		// otherwise it is escaped as plain HTML.
		if(lDoc != null && lDoc.getContentSize() > 0)
		{
			ret.append("<br/>").append(Formatter.formatForXML(description)).append("<br><br>");
		}
		else
		{
			ret.append("<br/>").append(Formatter.formatForHTML(description)).append("<br><br>");
		}
		
		// status displays as Rejected, even if the 'rejected' active status is removed
		if(asset.getRegistrationStatus() == RegistrationStatusFactory.REJECTED.intValue())
		{
			ret.append("<br><b>Status:</b> ").append("Rejected").append("<br>");
		} else
		{
			if(asset.getActiveStatus() != 0)
			{
				ret.append("<br><b>Status:</b> ").append(asset.getActiveStatusBaseName()).append("<br>");
			}
		}

		// Registration details appear only when both in-progress settings are on.
		boolean aip_visible = SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
		if (aip_visible)
		{
			RegistrationStatus regstat = RegistrationStatusFactory.getInstance().get(asset.getRegistrationStatus());
			try
			{
				// Rejected assets show the date, the reason and a resubmit hint, while others show
				// the status name. Any exception here is only printed, so the section may be cut
				// short.
				if(regstat.getID().intValue() == RegistrationStatusFactory.REJECTED.intValue())
				{
					ret.append("<b>Date Rejected:</b> ").append(Formatter.formatLongDate(asset.getUpdatedDate())).append("<br>");
					ret.append("<b>Rejection Reason:</b> ").append(Formatter.formatForHTML(asset._getRejectionReason())).append("<br>");
					ret.append("If you have resolved the rejection reason, you may edit and re-submit.").append("<br>");
				}
				else
				{
					ret.append("<b>Registration Status:</b> ").append(regstat.toString()).append("<br>");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		

		// get rel based assets (if any) and print them like rel search results
		boolean lIsSource = false;
		AssetType lType = AssetTypeFactory.getInstance().get(pConn,asset.getTypeID());
		// The related-asset section is drawn only when some rule marks this type as a source and
		// at least one rule yields a related asset.
		for(EntityArtifactRule lRule : lType._getArtifactRules())
		{
			if(lRule.getSource()) // the asset is source of rels, print details from rules
			{
				lIsSource = true;
				break;
			}
		}	
		if(lIsSource)
		{
			if(lHasRelatedEntities(pConn,asset))
			{
				ret.append("<BR>\n<TABLE style=\"border: 0px solid\" width=\"100%\">\n");
				ret.append("<TR class=\"moduletitle\"><TD><B>"+Formatter.formatForHTML(asset.getTypeName())+"</B></TD></TR>\n");
				printRecursiveRelationships(pConn,asset,0);
				ret.append("\n</TABLE>\n");
			}
		}
		ret.append("</div><table>");
	}

    public String getHTMLValue()
    {
        return ret.toString();
    }

}
