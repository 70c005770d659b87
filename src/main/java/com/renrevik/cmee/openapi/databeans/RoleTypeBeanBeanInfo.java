/*
 * Adds nothing to XmlBeanInfo; its name pairs it with RoleTypeBean.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.util.XmlBeanInfo;

public class RoleTypeBeanBeanInfo extends XmlBeanInfo 
{
	public RoleTypeBeanBeanInfo () 
	{ 
	}
}
