/*
 * Java introspection pairs this class with MetadataEntryType by name; it adds nothing to
 * XmlBeanInfo.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.util.XmlBeanInfo;

public class MetadataEntryTypeBeanInfo extends XmlBeanInfo
{
	public MetadataEntryTypeBeanInfo()
	{
		super();
	}
}
