package com.renrevik.enterprise.secureuser;

import com.renrevik.util.XmlBeanInfo;

/** The SecUserBeanInfo class provides an XML bean info: the SOAP facades send SecUser as a bean.
 *
 *
 */
public class SecUserBeanInfo extends XmlBeanInfo {
}
