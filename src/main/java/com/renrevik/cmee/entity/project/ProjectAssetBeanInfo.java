package com.renrevik.cmee.entity.project;

import com.renrevik.util.XmlBeanInfo;

/**
 * The <code>ProjectAssetBeanInfo</code> class contains the descriptions for
 * the attributes of the <code>ProjectAsset</code> class.
 * <p>
 * @see ProjectAsset the described class
 */
public class ProjectAssetBeanInfo extends XmlBeanInfo {

    // No additional methods or properties to describe
}
