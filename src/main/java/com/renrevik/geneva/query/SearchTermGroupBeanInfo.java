package com.renrevik.geneva.query;

import com.renrevik.util.XmlBeanInfo;

/**
 * BeanInfo class for SearchTermGroup.
 */
public class SearchTermGroupBeanInfo extends XmlBeanInfo
{
}
