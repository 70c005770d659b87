/*
 * Introspector finds this for SurveyTaken by name; XmlBeanInfo supplies everything.
 */
package com.renrevik.survey.entity;

import com.renrevik.util.XmlBeanInfo;

public class SurveyTakenBeanInfo extends XmlBeanInfo {
}
