package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

/**
 * This class provides descriptive information for use in dynamically
 * populating the object fields. In order to add to or remove any of
 * the field names, the get and set methods of this class must
 * correctly identify the changes. For more complete information, see
 * the documentation for XmlBeanInfo.
 */
public class AssetMetadataTableElementBeanInfo extends XmlBeanInfo {}
