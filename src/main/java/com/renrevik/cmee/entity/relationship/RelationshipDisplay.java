/*
 * Turns one side element of a relationship type into a display label plus the assets listed under
 * it, and writes that data back out as DOM. The constructor reads the element's name, its display
 * attribute and every descendant asset element, resolving each id through AssetFactory. add and
 * remove change the asset array in place, and appendElement rebuilds the element under a given
 * parent. The assets array stays null when the source element has no children, so add and
 * appendElement both check for null.
 */
package com.renrevik.cmee.entity.relationship;

import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelationshipDisplay {

  String type;
  String display;
  NotificationAsset[] assets;


  public RelationshipDisplay( DBconnection pConn, Element element ) {
    type = element.getNodeName();
    display = element.getAttribute("display");
    if (element.hasChildNodes()) {
      NodeList ass = element.getElementsByTagName("asset");
      assets = new NotificationAsset[ass.getLength()];
      int n = 0;
      for (int i=0; i<ass.getLength(); i++) {
        Element assElement = (Element)ass.item(i);
        // A missing or non-numeric id makes parseLong throw outside the try, so the whole
        // constructor fails.
        long assetid = Long.parseLong(assElement.getAttribute("id"));
        try {
          // notify is true only for the exact string "true". A failed lookup skips this
          // asset.
          assets[n] = new NotificationAsset(AssetFactory.getInstance().get(pConn, assetid)
              , ((assElement.getAttribute("notify") != null) && assElement.getAttribute("notify").equals("true")));
          n++;
        } catch(Exception e) { // asset with given ID doesn't exist
          DebugLog.getInstance().log("Couldn't find asset ID "+assetid);
          DebugLog.getInstance().printStackTrace(e);
        }
      }
      // Cuts the array down to the assets actually found: for example, three asset elements with
      // one failed lookup leave a length of 2.
      assets = Arrays.copyOf(assets, n);
    }
  }


  /**
   * Grows the array by one and puts key last: for example, two held assets become three.
   */
  public void add( NotificationAsset key ) {
    if (assets == null) {
      assets = new NotificationAsset[] { key };
    } else {
      NotificationAsset[] newassets = new NotificationAsset[assets.length+1];
      System.arraycopy(assets, 0, newassets, 0, assets.length);
      newassets[ assets.length ] = key;
      assets = newassets;
    }
  }


  public void remove( NotificationAsset key ) {

    if (assets == null) return;

    NotificationAsset[] newassets = new NotificationAsset[assets.length-1];
    int offset = 0;
    for (int i=0; i<assets.length; i++) {
      // NotificationAsset does not override equals, so only the same instance matches here.
      if (assets[i].equals(key)) {
        offset = -1;
      } else {
        newassets[i+offset] = assets[i];
      }
    }

    assets = newassets;
  }


  /**
   * Each asset gets name and version attributes as well as id and notify. When assets is null,
   * only the display attribute is written.
   */
  public void appendElement( Node parentNode ) {
    Element element = parentNode.getOwnerDocument().createElement(type);
    element.setAttribute("display", display);
    for (int i=0; (assets!=null) && i<assets.length; i++) {
      Element asset = parentNode.getOwnerDocument().createElement("asset");
      asset.setAttribute("id", String.valueOf(assets[i].getAsset().getID()));
      asset.setAttribute("name", assets[i].getAsset().getName());
      asset.setAttribute("version", assets[i].getAsset().getVersion());
      asset.setAttribute("notify", String.valueOf(assets[i].isNotify()));
      element.appendChild(asset);
    }
    parentNode.appendChild(element);
  }


  public String toString() {
    return display;
  }


  /**
   * Only the display text is compared; the element type is ignored.
   */
  public boolean equals( Object obj ) {
    return (obj instanceof RelationshipDisplay) && obj.toString().equals(toString());
  }
}
