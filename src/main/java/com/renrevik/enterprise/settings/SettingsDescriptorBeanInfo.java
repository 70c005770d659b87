/*
 * Empty subclass, so bean introspection for SettingsDescriptor comes entirely from XmlBeanInfo.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.util.XmlBeanInfo;

public class SettingsDescriptorBeanInfo extends XmlBeanInfo {
}
