/*
 * Introspector finds this for Answer by name; XmlBeanInfo supplies everything.
 */
package com.renrevik.survey.entity;

import com.renrevik.util.XmlBeanInfo;

public class AnswerBeanInfo extends XmlBeanInfo {
}
