/*
 * Renders an asset's relationships as HTML table rows from the asset XML read through XQLTool.
 * setNode walks each child element under the given path and calls processNode for it. It keeps
 * rows for immutable relationships apart from the rest, so a setting can show them under a
 * system-supplied heading or drop them. processNode reads one relationship's primary and secondary
 * asset lists, drops assets already reached through the main asset type's artifact rules, filters
 * the rest through addToList, and builds header links to the relationship detail servlet. The
 * coupling count and showCoupling flag are fields shared by every processNode call and become a
 * header row only at the end of setNode.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.url.AssetURL;
import com.oracle.entity.entityartifact.EntityArtifactRule;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelationshipPlugin extends AbstractPlugin {

	Node node = null;
	
	StringBuffer ret = new StringBuffer();
	
	Formatter formatter = new Formatter();
		
	boolean showCoupling = false;

	/**
	 * Counts related assets that passed the filters in addToList on a side marked calccoupling,
	 * summed over every relationship processed by this instance.
	 */
	long coupling = 0;
	
	/**
	 * Holds one related asset for display; its text form is the escaped short name plus version,
	 * and compareTo orders keys by that text.
	 */
	private class RelationshipAssetKey implements Comparable {
		
		long id = 0;
		String name = "";
		String mShortName = "";
		String version = "";
		int activeStatus = 0;
			
		public RelationshipAssetKey(long id, String name, String pShortName, String version, int activeStatus) {
			this.id = id;
			this.name = name;
			mShortName = pShortName;
			this.version = version;
			this.activeStatus = activeStatus;
		}
		
		/**
		 * Example: short name Foo with version 2.0 gives Foo (2.0), while a null or empty version
		 * gives just Foo; the result is escaped for HTML so it can go straight into markup.
		 */
		public String toString() {
			String ret = mShortName;
			if (version != null && !version.equals("")) {
				ret += " ("+version+")";
			}
			return Formatter.formatForHTML(ret);			
		}

		/**
		 * Builds one link to this asset, choosing how it opens from the request's parentTargetName
		 * parameter.
		 */
		public String toHTML() {
			StringBuffer ret = new StringBuffer();
			boolean lIsSearch = (Boolean.valueOf(cmeeSession.getRequest().getParameter("isSearch"))).booleanValue();
			String lParentTargetName = Formatter.formatParameter(cmeeSession.getRequest(), "parentTargetName");
			// A missing parentTargetName becomes detail when isSearch is true and results
			// otherwise; a present one is read again from the request.
			lParentTargetName = (lParentTargetName == null && lIsSearch) ? "detail" : (lParentTargetName == null) ? "results" : Formatter.formatParameter(cmeeSession.getRequest(), "parentTargetName");
			// For the thinkMapDetail target the link opens assetframe.jsp in a ROADMAP window
			// through openWindow instead of navigating.
			if (lParentTargetName.equals("thinkMapDetail")) {
				ret.append("<a title=\""+Formatter.formatForHTML(name)+" \" onclick=\"openWindow('" + cmeeSession.buildJSPLink("/cmee/assetframe.jsp?"+"parentTargetName=navDetail" + "&assetid=" + id + "', false, 'ROADMAP'); return false;\" href=\"#\">"))
				.append(toString())
				.append("</a><br>");
			} else {
				// Otherwise it is a plain link to the asset detail URL with the resolved target
				// name appended, so the detail page keeps the same frame context.
				AssetURL lAdurl = cmeeSession.getAssetDetailJSPURL(id);
				ret.append("<a title=\""+Formatter.formatForHTML(name)+" \" href=\"")
				.append(lAdurl.getURL()).append("&parentTargetName="+ Formatter.formatForHTML(lParentTargetName)+"\">")
				.append(toString())
				.append("</a><br>");				
			}
			
			return ret.toString();
		}
		
		/**
		 * Compares the escaped display text, so two assets with the same short name and version
		 * compare as equal even when their IDs differ.
		 */
		public int compareTo(Object o) {
			return this.toString().compareTo(((RelationshipAssetKey)o).toString());
		}
		
	}

	/**
	 * Adds an asset to the given list only if the current user may view it, its active status is
	 * below the retired ID and it is visible; coupling grows by one only for added assets and only
	 * when calcCoupling is set. Any exception from the checks is printed and the asset is left
	 * out.
	 */
	public void addToList(DBconnection pConn, long id, String name, String pShortName, String version, int activeStatus, boolean calcCoupling, List list) {
		try {
			if (AssetChecker.getInstance().canView(pConn, cmeeSession.getLogin().getUser(), id)
					&& activeStatus < ActiveStatus.RETIRED.getID()
					&& assetIsVisible(pConn,id)) {
				list.add(new RelationshipAssetKey(id,name,pShortName,version,activeStatus));
				if (calcCoupling) {
					coupling ++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the asset to see if it is visible
	 * @param pConn
	 * @param assetID
	 * @return
	 */
	 public boolean assetIsVisible(DBconnection pConn, long assetID) {
		// Stays false when the asset lookup or visibility check throws, so an asset that cannot be
		// loaded is treated as hidden.
		boolean ret = false;
		
		try {
			Asset asset = AssetFactory.getInstance().get(pConn, assetID);
			ret = asset.isVisible() ? true: false;
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		}
		
		return ret;
	 }

	 /**
	  * Returns a boolean indicating whether the asset with the given ID is reached from the specified asset
	  * through the artifact rules of its type with the given relationship type.
	  *
	  * @param pConn DBconnection
	  * @param pAsset Asset
	  * @param pRelatedAssetID long
	  * @param pRelationshipTypeID long
	  * @return boolean
	  */
	 private boolean relatedAssetExistsInRules(DBconnection pConn, Asset pAsset, long pRelatedAssetID, long pRelationshipTypeID) {
	   // Walks the rule list of the asset's type in order, fetching the assets each source rule
	   // reaches; a match needs both the target ID and the relationship type ID to agree.
	   AssetType lType = AssetTypeFactory.getInstance().get(pConn, pAsset.getTypeID());
	   for (EntityArtifactRule lRule : lType._getArtifactRules()) {
	     if (!lRule.getSource()) {
	       //Note: we assume that all source rules come before all destination rules in the rules list.
	       return false;
	     }
	     List<Asset> lRelated = AssetFactory.getInstance().findRelatedAssetsByRule(pConn, pAsset, lRule);
	     if (lRelated.size() == 0) {
	       continue;
	     }
	     for (Asset lRelatedAsset : lRelated) {
	       if (lRelatedAsset.getID() == pRelatedAssetID &&
	           lRule.getRelationshipType().getID() == pRelationshipTypeID) {
	         return true;
	       }
	       // Rules not marked final destination are followed further: the search recurses from
	       // each reached asset through its own type's rules, so indirect chains also count.
	       if (!lRule.getFinalDestination() && relatedAssetExistsInRules(pConn, lRelatedAsset, pRelatedAssetID, pRelationshipTypeID)) {
	         return true;
	       }
	     }
	   }
	   return false;
	 }


	 /**
	  * Returns the HTML rows for the relationship element at path, or an empty string when the
	  * relationship is handled by a plugin or no asset survives filtering.
	  */
	 public String processNode(DBconnection pConn, XQLTool xql, String path) {
		
		StringBuffer ret = new StringBuffer();

		List<RelationshipAssetKey> primary = new ArrayList<RelationshipAssetKey>();
		List<RelationshipAssetKey> secondary = new ArrayList<RelationshipAssetKey>();
		
		long reltypeid = -1;
	    String direction = "";
	    boolean handledByPlugin = false;
	    String primaryDisplay = "";
	    String secondaryDisplay = "";
	    String primaryLink = "";
		String secondaryLink = "";
		boolean calcCouplingPrimary = false;
		boolean calcCouplingSecondary = false;
	    // When this setting is on, header links carry the display label with an ellipsis and the
	    // individual asset links are not listed.
	    boolean lCollapseAssetList = SettingsBroker.getInstance().getBooleanSetting("cmee.assettab.relationships.collapse");
		
		String lRenderAllButtonsParameter = null;
		String lAuthToken = null;
		String lAuthTokenParameter = "";

		try {
			long mainAssetID = xql.getLong("/cmee/assets/asset/@id");
			Asset lMainAsset = AssetFactory.getInstance().get(pConn, mainAssetID);
			
			reltypeid = xql.getLong(path + "/@id");
		    direction = xql.getString(path + "/@direction");
		    // A relationship marked handled-by-plugin gets no links, no asset lists and no output
		    // here.
		    handledByPlugin = xql.getString(path + "/@handled-by-plugin").equalsIgnoreCase("true");
		    primaryDisplay = xql.getString(path + "/primary/@display");
		    secondaryDisplay = xql.getString(path + "/secondary/@display");
		    calcCouplingPrimary = xql.getString(path + "/primary/@calccoupling").equalsIgnoreCase("true");
		    calcCouplingSecondary = xql.getString(path + "/secondary/@calccoupling").equalsIgnoreCase("true");

		    // Once any relationship asks for coupling, showCoupling stays true for the rest of
		    // this instance, which makes setNode prepend the coupling row.
		    if (calcCouplingPrimary || calcCouplingSecondary) {
				showCoupling = true;
		    }
		    
		    if (!handledByPlugin) {
		    	String moredetailImage = "<img src=\""+ cmeeSession.buildImageLink("/view/moredetail.gif") + "\" border=\"0\" ALIGN=\"TEXTTOP\" ALT=\"Details\" VSPACE=\"0\" WIDTH=\"16\" HEIGHT=\"16\">";
		    	
		    	if (cmeeSession.getBooleanParameterValue("renderAllButtons", true)) {
		    		lRenderAllButtonsParameter = "renderAllButtons=true";
		    	} else {
		    		lRenderAllButtonsParameter = "renderAllButtons=false";
		    	}
			
		    	//add the authentication token to the script link
		    	lAuthToken = Formatter.formatParameter(cmeeSession.getRequest(), "framework.authtoken");
		    	if (lAuthToken != null && lAuthToken.length() > 0) {
		    		// The token is URL-encoded and appended after buildServletLink returns, so it
		    		// is added to the finished link rather than passed through that call.
		    		lAuthTokenParameter = "&" + "framework.authtoken" + "=" + URLEncoder.encode(lAuthToken, "UTF-8") ;
		    	}
		    	
		        boolean lIsSearch = (Boolean.valueOf(cmeeSession.getRequest().getParameter("isSearch"))).booleanValue();
		        String lParentWindow = Formatter.formatParameter(cmeeSession.getRequest(), "parentTargetName");
		        
		        // Both header links open the RelationshipDetail servlet in a VIEW_RELATIONSHIPS
		        // window for the main asset and this relationship type, differing only in the side
		        // parameter.
		        primaryLink = "<a onclick=\"openWindow('" + 
		            cmeeSession.buildServletLink("com.renrevik.cmee.servlet.enterprisetab.RelationshipDetail" + 
		                                         "?parentTargetName=" + Formatter.formatForHTML(lParentWindow) + 
		                                         "&isSearch=" + Formatter.formatForHTML(String.valueOf(lIsSearch)) + 
		                                         "&assetid=" + mainAssetID + 
		                                         "&reltypeid=" + reltypeid +
		                                         "&side=" + "primary" +
		                                         "&" +lRenderAllButtonsParameter) + lAuthTokenParameter +
		          "', false," + " 'VIEW_RELATIONSHIPS'); return false;\" href=\"#\">" + moredetailImage;
		      	secondaryLink = "<a onclick=\"openWindow('" + 
		      	  cmeeSession.buildServletLink("com.renrevik.cmee.servlet.enterprisetab.RelationshipDetail" + 
		      	                               "?parentTargetName=" + Formatter.formatForHTML(lParentWindow) + 
		      	                               "&isSearch=" + Formatter.formatForHTML(String.valueOf(lIsSearch)) + 
		      	                               "&assetid=" + mainAssetID + 
		      	                               "&reltypeid=" + reltypeid +
		      	                               "&side=" + "secondary" +
		      	                               "&" +lRenderAllButtonsParameter) + lAuthTokenParameter +
		      	  "', false," + " 'VIEW_RELATIONSHIPS'); return false;\" href=\"#\">" + moredetailImage;

		      	// Collapsed, the label sits inside the link with an ellipsis; expanded, the link
		      	// closes after the image and the label follows with a colon ahead of the asset
		      	// list.
		      	if (lCollapseAssetList) {
                      primaryLink += " " + Formatter.formatForHTML(primaryDisplay) + "..." + "</a>";
                      secondaryLink += " " + Formatter.formatForHTML(secondaryDisplay) + "..." + "</a>";
		      	} else {
                      primaryLink += "</a> " + Formatter.formatForHTML(primaryDisplay)+":";
                      secondaryLink += "</a> " + Formatter.formatForHTML(secondaryDisplay)+":";
		      	}
		      
				int count = 0;
				
				count = xql.getNodeCount(path+"/primary/asset");
				for (int i=0; i < count; i++) {
					long assetID = xql.getLong(path+"/primary/asset["+i+"]/@id");
					String assetName = xql.getString(path+"/primary/asset["+i+"]/@name");
					String lAssetShortName = StringUtils.getShortBracketName(xql.getString(path+"/primary/asset["+i+"]/@name"));
					String assetVersion = xql.getString(path+"/primary/asset["+i+"]/@version");
					int activeStatus = xql.getInt(path+"/primary/asset["+i+"]/@activestatus");
					// Assets the main asset already reaches through its type's artifact rules with
					// this relationship type are skipped, so only the remaining related assets are
					// listed.
					if (!relatedAssetExistsInRules(pConn, lMainAsset, assetID, reltypeid)) {
					  addToList(pConn,assetID,assetName, lAssetShortName, assetVersion, activeStatus,calcCouplingPrimary,primary);
					}
				}
	
				// The secondary list is built the same way but counts toward coupling only when
				// the secondary side has calccoupling set.
				count = xql.getNodeCount(path+"/secondary/asset");
				for (int i=0; i < count; i++) {
					long assetID = xql.getLong(path+"/secondary/asset["+i+"]/@id");
					String assetName = xql.getString(path+"/secondary/asset["+i+"]/@name");
					String lAssetShortName = StringUtils.getShortBracketName(xql.getString(path+"/secondary/asset["+i+"]/@name"));
					String assetVersion = xql.getString(path+"/secondary/asset["+i+"]/@version");
					int activeStatus = xql.getInt(path+"/secondary/asset["+i+"]/@activestatus");
					if (!relatedAssetExistsInRules(pConn, lMainAsset, assetID, reltypeid)) {
					  addToList(pConn,assetID,assetName, lAssetShortName, assetVersion, activeStatus,calcCouplingSecondary,secondary);
					}
				}
		    }

		} catch (Exception e) {
			// A failure anywhere above is printed and rendering goes on with whatever lists and
			// links were filled before it.
			e.printStackTrace();
		}
			
		if (!handledByPlugin && (primary.size() > 0 || secondary.size() > 0) ) {
			ret.append("<tr><td colspan=2><TABLE BORDER=\"0\">");
			
			// If the display strings for the primary and secondary asset lists are the same, then
			// we will just display the list of related assets as a single list and will not display
			// the header or differentiate the primary and secondary lists.
			
			if (primaryDisplay.equals(secondaryDisplay)) {
				// Copy all the primary list elements into the secondary list and display just a single list
				secondary.addAll(primary);
				primary.clear();
			}	
			
			// The primary row is left out for UNIDIRECTIONAL relationships, and also after the
			// merge above, since primary is then empty.
			if (!direction.equals("UNIDIRECTIONAL") &&
			    !primary.isEmpty()) {
				ret.append("<tr><td valign=\"top\" class=\"head\">").append(primaryLink).append("</td><td valign=\"top\" class=\"detail\">");
				if (!lCollapseAssetList) {
					for (int i=0; i < primary.size(); i++) {
						RelationshipAssetKey key = primary.get(i);
						ret.append("<nobr>").append(key.toHTML()).append("</nobr>");
					}
				}
				ret.append("</td></tr>");
			}
				
			// Secondary rows are shown for any direction whenever the list is non-empty.
			if (!secondary.isEmpty()) {
				ret.append("<tr><td valign=\"top\" class=\"head\"><nobr>").append(secondaryLink).append("</nobr></td><td valign=\"top\" class=\"detail\">");
				if (!lCollapseAssetList) {
					for (int i=0; i < secondary.size(); i++) {
						RelationshipAssetKey key = secondary.get(i);
						ret.append("<nobr>").append(key.toHTML()).append("</nobr>");
					}
				}
				ret.append("</td></tr>");
			}
			ret.append("</table></td></tr>");
		}
		
		return ret.toString();
	}
	
	/**
	 * Collects the rows of every relationship child under path into the ret field; it appends to
	 * that field, so output builds up across calls.
	 */
	public void setNode(DBconnection pConn, XQLTool xql, String path) {
		try {
			
			Node relationships = xql.getNode(path);
			NodeList kids = relationships.getChildNodes();
			
			StringBuffer trad = new StringBuffer();
			StringBuffer immutable = new StringBuffer();
			
			for (int i=0; i < kids.getLength(); i++) {
				Node kid  = kids.item(i);
				
				// Whitespace text nodes between elements are skipped; every other child is treated
				// as a relationship element addressed by its name.
				if (!kid.getNodeName().equals("#text")) {
					
					String lPath = path+"/"+kid.getNodeName();
					
					boolean lImmutable = xql.getString(lPath +"/@immutable").equalsIgnoreCase("true");
					
					// Relationships flagged immutable are kept apart so they can be shown after
					// the others under their own heading.
					if (lImmutable) {
						immutable.append(processNode(pConn, xql, lPath));
					} else {
						trad.append(processNode(pConn, xql, lPath));
					}
				}
			}
			
			ret.append(trad);
			
			// Immutable rows appear only when the show-system-supplied setting is on; otherwise
			// they are built but never added to the output.
			if (SettingsBroker.getInstance().getBooleanSetting("cmee.show-system-supplied-relationships") && immutable.length() >0 ) {
				ret.append("<tr><td colspan=2 style=\"padding-top: 20px\"><TABLE BORDER=\"0\">");
				ret.append("<strong>System-Supplied Relationships (read only)</strong>");
				ret.append("</table></td></tr>");
				ret.append(immutable);
			}
			
			if (!ret.toString().equals("")) {
				// The coupling row must come first, so a new buffer is built with it followed by
				// the existing rows, and the ret field is replaced by that buffer.
				if (showCoupling) {
					StringBuffer temp = new StringBuffer();
					temp.append("<tr><td colspan=\"2\"><span class=\"bold\">Coupling:</span> <span class=\"detail\">").append(coupling).append("</span></td></tr>");
					temp.append(ret);
					ret = temp;					
				}
			}
	
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		}		
		
	}
	
	/**
	 * Returns what setNode collected, which is empty until setNode has run.
	 */
	public String getHTMLValue() {
		return ret.toString();
	}

}
