/*
 * Bean-info class for FileType; all of its behaviour comes from XmlBeanInfo.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

public class FileTypeBeanInfo extends XmlBeanInfo
{
}
