package com.renrevik.enterprise.department;

import com.renrevik.util.XmlBeanInfo;

/** The DepartmentBeanInfo class provides an XML bean info.
 *
 *
 */
public class DepartmentBeanInfo extends XmlBeanInfo {
}
