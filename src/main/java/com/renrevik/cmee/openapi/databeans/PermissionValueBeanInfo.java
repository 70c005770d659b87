/*
 * Adds nothing to XmlBeanInfo; its name pairs it with PermissionValue.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.util.XmlBeanInfo;

public class PermissionValueBeanInfo extends XmlBeanInfo
{
    public PermissionValueBeanInfo()
    { 
    }
}
