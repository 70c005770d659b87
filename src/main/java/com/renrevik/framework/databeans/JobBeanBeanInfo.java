/*
 * Bean-info class for `JobBean`, built on `XmlBeanInfo`.
 */
package com.renrevik.framework.databeans;

import com.renrevik.util.XmlBeanInfo;

public class JobBeanBeanInfo extends XmlBeanInfo {
}
