/*
 * Bean descriptor for Extraction; all behavior is inherited from XmlBeanInfo.
 */
package com.renrevik.cmee.entity.extraction;

import com.renrevik.util.XmlBeanInfo;

public class ExtractionBeanInfo extends XmlBeanInfo
{
}
