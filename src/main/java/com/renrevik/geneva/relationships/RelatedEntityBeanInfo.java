/*
 * Adds nothing to XmlBeanInfo; the JavaBeans naming convention ties it to RelatedEntity.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.util.XmlBeanInfo;

public class RelatedEntityBeanInfo
	extends XmlBeanInfo
{
}
