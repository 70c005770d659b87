/*
 * Java introspection pairs this class with MetadataEntrySummary by name; it adds nothing to
 * XmlBeanInfo.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.util.XmlBeanInfo;

public class MetadataEntrySummaryBeanInfo extends XmlBeanInfo
{
	public MetadataEntrySummaryBeanInfo()  
	{
		super();
	}
}
