package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

/**
 * BeanInfo for the contact entity, using the default XmlBeanInfo implementation.
 * 
 * @see com.renrevik.util.XmlBeanInfo
 * @see com.renrevik.geneva.entity.IEntity
 */
public class ContactBeanInfo
    extends XmlBeanInfo
{
   //constructors
   public ContactBeanInfo()
   { }
}
