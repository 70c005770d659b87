package com.renrevik.cmee.entity.asset;

import com.renrevik.util.XmlBeanInfo;

/**
 * Contains the default BeanInfo implementation as specified by the
 * superclass, XmlBeanInfo.
 * 
 * @see com.renrevik.util.XmlBeanInfo
 * @see com.renrevik.geneva.entity.IEntity
 */
public class FileInfoBeanInfo
    extends XmlBeanInfo
{
   //constructors
   public FileInfoBeanInfo()
   { }
}
