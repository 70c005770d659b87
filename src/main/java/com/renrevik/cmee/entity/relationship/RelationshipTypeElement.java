/*
 * Parses one relationship-type DOM element into its name, id, direction, extractable flag and a
 * RelationshipDisplay for each of its primary and secondary sides. appendElement writes the same
 * shape back under a parent element.
 */
package com.renrevik.cmee.entity.relationship;

import com.renrevik.db.DBconnection;

import org.w3c.dom.Element;

public class RelationshipTypeElement {

  String name;
  String direction;
  long id;
  boolean extractable;
  RelationshipDisplay primary;
  RelationshipDisplay secondary;


  public RelationshipTypeElement( DBconnection pConn, Element element ) {
    name = element.getNodeName();
    // DOM returns an empty string for a missing attribute, so a missing id makes parseLong throw.
    id = Long.parseLong(element.getAttribute("id"));
    direction = element.getAttribute("direction");
    // Any letter case of true counts, and a missing attribute reads as false.
    extractable = element.getAttribute("extractable").equalsIgnoreCase("true");
    // getElementsByTagName searches all descendants, so item(0) is the first primary in document
    // order.
    primary = new RelationshipDisplay(pConn, (Element)(element.getElementsByTagName("primary").item(0)));
    secondary = new RelationshipDisplay(pConn, (Element)(element.getElementsByTagName("secondary").item(0)));
  }


  public void appendElement( Element parentNode ) {
    Element element = parentNode.getOwnerDocument().createElement(name);
    element.setAttribute("id", String.valueOf(id));
    element.setAttribute("direction", direction);
    element.setAttribute("extractable", String.valueOf(extractable));
    // Primary is written before secondary.
    primary.appendElement(element);
    secondary.appendElement(element);
    parentNode.appendChild(element);
  }


  public String toString() {
    return name;
  }


  /**
   * Two elements are equal when their names match; the id and sides are not compared.
   */
  public boolean equals( Object obj ) {
    return (obj instanceof RelationshipTypeElement) && obj.toString().equals(toString());
  }
  

  public String getName() {
  	return name;
  }


  public String getDirection() {
  	return direction;
  }


  public long getID() {
  	return id;
  }


  public boolean isExtractable() {
  	return extractable;
  }


  public RelationshipDisplay getPrimary() {
  	return primary;
  }


  public RelationshipDisplay getSecondary() {
  	return secondary;
  }
}
