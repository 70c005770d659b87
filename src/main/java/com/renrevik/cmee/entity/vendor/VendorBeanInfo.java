package com.renrevik.cmee.entity.vendor;

import com.renrevik.util.XmlBeanInfo;

/**
 ** Returns the bean property info for this class.
 **
 **/
public class VendorBeanInfo extends XmlBeanInfo {
}
