package com.renrevik.cmee.entity.acceptablevalue;

import com.renrevik.util.XmlBeanInfo;

/**
 * Bean info for AcceptableValue.
 *
 */
public class AcceptableValueBeanInfo extends XmlBeanInfo
{
}
