/*
 * Declares bean info for SettingValue by extending XmlBeanInfo, adding no members.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.util.XmlBeanInfo;

public class SettingValueBeanInfo extends XmlBeanInfo {
}
