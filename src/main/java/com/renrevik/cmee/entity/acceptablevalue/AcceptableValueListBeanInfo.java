package com.renrevik.cmee.entity.acceptablevalue;

import com.renrevik.util.XmlBeanInfo;

/**
 * Bean info for AcceptableValueList.
 *
 */
public class AcceptableValueListBeanInfo extends XmlBeanInfo {
}
