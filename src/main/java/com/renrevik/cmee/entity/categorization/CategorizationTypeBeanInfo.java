package com.renrevik.cmee.entity.categorization;

import com.renrevik.util.XmlBeanInfo;

/**
 * BeanInfo class for CategorizationType Bean
 */
public class CategorizationTypeBeanInfo extends XmlBeanInfo 
{
}
