package com.renrevik.cmee.entity.relationship;

import com.renrevik.util.XmlBeanInfo;

/**
 * The <code>RelationshipTypeBeanInfo</code> class contains the descriptions for
 * the attributes of the <code>RelationshipType</code> class.
 * <p>
 * @see RelationshipType the described class
 */
public class RelationshipTypeBeanInfo extends XmlBeanInfo {

 // No additional methods or properties to describe
}
