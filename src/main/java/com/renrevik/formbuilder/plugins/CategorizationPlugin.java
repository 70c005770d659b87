/*
 * Renders an asset's categorizations as an HTML block: a heading row labelled with a display name,
 * then a bulleted table with one colon-joined category path per non-deleted categorization, sorted
 * alphabetically. setNode does all the work and appends to the ret buffer, and getHTMLValue only
 * returns that buffer, so it must be called after setNode, and repeated setNode calls on one
 * instance accumulate their output. The label comes from the asset type's viewer XML when a data
 * map object maps to the same node path, and otherwise from the node's plural attribute.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.xml.AssetMapObject;
import com.renrevik.formbuilder.entities.xml.DataMapGroup;
import com.renrevik.formbuilder.entities.xml.DataMapObject;
import com.renrevik.formbuilder.factories.AssetFactory;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class CategorizationPlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer ret = new StringBuffer();
    Formatter formatter = new Formatter();
    /**
     * Recursive function to build a String representing the categorization
     * 
     * @param xql
     * @param root
     * @return the colon separated names, outermost super categorization first
     */
    public String getCategorization(XQLTool xql, String root) {
        // This local String shadows the ret buffer field, so the recursion builds its own result
        // and writes nothing to the page output.
        String ret = "";
        ret += xql.getString(root + "fullyqualifiedname");
        // Each level prefixes its super categorization's path, so a category B whose super is A,
        // whose own super is Root, yields Root:A:B; recursion stops at the first level with no
        // super node.
        if (xql.getNodeCount(root + "super/categorization") > 0) {
            ret = getCategorization(xql, root + "super/categorization/") + ":" + ret;
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public void setNode(DBconnection pConn, XQLTool xql, String node) {
        int count = xql.getNodeCount(node+"/categorization");
        boolean headerPrinted = false;
        long lAssetTypeID = xql.getLong("/cmee/assets/asset/asset-type/@id");
        String lViewer = "";
        String lDisplayName = "";
        // An asset type id of zero or less skips the viewer lookup and leaves the label empty,
        // which the plural-attribute fallback further down then fills.
        if (lAssetTypeID > 0) {
            AssetType lType = AssetTypeFactory.getInstance().get(pConn, lAssetTypeID);
            lViewer = lType.getViewerXML();
            try {
                XQLTool lTool = new XQLTool();
                lTool.setXML(lViewer); 
                AssetMapObject lAssetObject = AssetFactory.getAssetMapObject(lTool);
                DataMapGroup[] lGroups = lAssetObject.getGroups();
                groupLoop:
                for (int i=0;i<lGroups.length;i++) {
                    DataMapGroup lGroup = lGroups[i];
                    DataMapObject[] lObjects = lGroup.getDataMapObjects();
                    for (int j=0;j<lObjects.length;j++) {
                        DataMapObject lObject = lObjects[j];
                        // The labelled break leaves both loops at the first data map object whose
                        // XML mapping equals the node path exactly.
                        if (lObject.getXMLMapping().equals(node)) {
                            lDisplayName = lObject.getDisplayName();
                            break groupLoop;
                        }
                    }
                }
            } catch (Exception e) {
                lDisplayName = xql.getString(node+"/@plural");
            }
        }
        List categorizations = new ArrayList();
        for(int i=0; i<count; ++i)
        {
            // a categorization whose deleted flag is true is not listed
            if (!xql.getString(node+"/categorization[" + i + "]/@deleted").equalsIgnoreCase("true"))
                categorizations.add(getCategorization(xql, node+"/categorization[" + i + "]/"));
        }
        // No heading or table is written when every categorization is deleted or none exist.
        if(!categorizations.isEmpty())
        {
                Collections.sort(categorizations);
                if (lDisplayName.equals("")) {
                    lDisplayName = xql.getString(node+"/@plural");
                }
                ret.append("<tr><td class=\"head\">")
                    .append(Formatter.formatForHTML(lDisplayName))
                    .append(":</td></tr>"
                            +"<tr><td class=\"detail\">");
                ret.append("<TABLE CELLSPACING=\"1\" CELLPADDING=\"0\" BORDER=\"0\">");
                Iterator iterCategorizations = categorizations.iterator();
                while(iterCategorizations.hasNext())
                {
                    String cat = (String)iterCategorizations.next();
                    ret.append("<tr>")
                    .append("<td align=\"center\" valign=\"top\"><img src=\"" 
                            + cmeeSession.buildImageLink("view/listdot.gif")
                            + "\" border=\"0\" width=\"5\" height=\"5\">&nbsp;&nbsp;</td>")
                    .append("<td valign=\"top\">").append(Formatter.formatForHTML(cat)).append("</td>")
                    .append("</tr>");
                }
                ret.append("</table>");
                ret.append("</td></tr>");
        }
    }
    /* (non-Javadoc)
     * @see com.renrevik.formbuilder.plugins.IWebtoolPlugin#getHTMLValue()
     */
    public String getHTMLValue() {
        return ret.toString();
    }


}
