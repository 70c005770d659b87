/*
 * Declares the bean info class for MetadataEntityImpl, built on XmlBeanInfo.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.util.XmlBeanInfo;

public class MetadataEntityImplBeanInfo extends XmlBeanInfo
{
 
}
