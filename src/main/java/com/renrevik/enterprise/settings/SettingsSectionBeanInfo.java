/*
 * Bean descriptor for SettingsSection whose behaviour comes entirely from XmlBeanInfo.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.util.XmlBeanInfo;

public class SettingsSectionBeanInfo extends XmlBeanInfo
{

}
