/*
 * Inherits all bean metadata for AssignedUser from XmlBeanInfo unchanged.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

public class AssignedUserBeanInfo extends XmlBeanInfo
{

   //constructors
   public AssignedUserBeanInfo()
   {
   }

}
