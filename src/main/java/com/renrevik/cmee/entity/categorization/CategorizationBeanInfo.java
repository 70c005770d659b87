/*
 * Declares bean metadata for Categorization, inheriting everything from XmlBeanInfo.
 */
package com.renrevik.cmee.entity.categorization;

import com.renrevik.util.XmlBeanInfo;

public class CategorizationBeanInfo extends XmlBeanInfo {

}
