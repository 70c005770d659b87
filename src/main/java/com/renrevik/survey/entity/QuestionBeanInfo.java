/*
 * Introspector finds this for Question by name; XmlBeanInfo supplies everything.
 */
package com.renrevik.survey.entity;

import com.renrevik.util.XmlBeanInfo;

public class QuestionBeanInfo extends XmlBeanInfo {
}
