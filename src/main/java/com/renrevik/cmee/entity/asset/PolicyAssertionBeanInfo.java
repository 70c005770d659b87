package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

////////////////////////////////////////////////////////////////////////////////
public class PolicyAssertionBeanInfo extends XmlBeanInfo {
}
