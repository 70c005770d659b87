package com.renrevik.enterprise.authentication;

import com.renrevik.util.XmlBeanInfo;

/** The AuthTokenBeanInfo class provides an XML bean info: the SOAP facades send AuthToken as a bean.
 *
 *
 */
public class AuthTokenBeanInfo extends XmlBeanInfo {
}
