/*
 * Introspector finds this for Choice by name; XmlBeanInfo supplies everything.
 */
package com.renrevik.survey.entity;

import com.renrevik.util.XmlBeanInfo;

public class ChoiceBeanInfo extends XmlBeanInfo {
}
