package com.renrevik.fluddi.util;

import com.renrevik.log4j.Category;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.apache.oro.text.perl.Perl5Util;

public class EntityUtil
{
   private static Category sLog = Category.getInstance(EntityUtil.class);

   private static final int METHOD_READ  = 1;
   private static final int METHOD_WRITE = 2;
   
   /**
    *  Cannot be instantiated
    */
   private EntityUtil()
   {
      // Cannot be instantiated
   }

   
   /**
    * Appends a value to the array property named after the value's class.
    */
   public static void addToIndexedProperty(Object pTarget, Object pValue)
   {
      // For example, a value of class org.sellevan.apiv2.types.KeyedReference is appended to the
      // "keyedReference" property.
      addToIndexedProperty(pTarget, calculatePropertyName(pValue), pValue);
   }
   
   
   /**
    * Appends a value to the named array property of the target.
    */
   public static void addToIndexedProperty(Object pTarget, String pPropertyName, Object pValue)
   {
      Object lArray    = null;
      Object lNewArray = null;

      Method lSetter = getMethod(pTarget, pPropertyName, METHOD_WRITE);
      Method lGetter = getMethod(pTarget, pPropertyName, METHOD_READ);
         
      try
      {
         lArray = lGetter.invoke(pTarget);
         
         if (lArray == null)
         {
            // A null property is treated as an empty array, so the first add produces a
            // one-element array.
            lArray = new Object[0];
            // The new array's component type is the property's declared component type, not the
            // value's runtime class.
            lNewArray = Array.newInstance(lSetter.getParameterTypes()[0].getComponentType(), 1);
         }
         else
            lNewArray = Array.newInstance(lSetter.getParameterTypes()[0].getComponentType(), Array.getLength(lArray) + 1);
          
         System.arraycopy(lArray, 0, lNewArray, 0, Array.getLength(lArray));
         Array.set(lNewArray, Array.getLength(lNewArray) - 1, pValue);
         lSetter.invoke(pTarget, new Object[] { lNewArray });
      }
      catch (Exception e)
      {
         sLog.error("Error setting property [" + pPropertyName + "].", e);
      }
   }
   
   
   /**
    * Derives a property name from the unqualified, decapitalized class name.
    */
   private static String calculatePropertyName(Object pValue)
   {
      String lClassName = pValue.getClass().getName();
      int lIdx = lClassName.lastIndexOf('.');
      
      if (lIdx >= 0)
         lClassName = lClassName.substring(lIdx + 1);
      
      return Introspector.decapitalize(lClassName);
   }

   
   /**
    * Looks up the read or write method of a bean property.
    */
   private static Method getMethod(Object pTarget, String pPropertyName, int pType)
   {
      Method lRet = null;
      BeanInfo lBeanInfo = null;
      
      try
      {
         lBeanInfo = Introspector.getBeanInfo(pTarget.getClass());
         
         PropertyDescriptor[] lProps = lBeanInfo.getPropertyDescriptors();
         
         // The method is null when no property has that name or the property lacks that kind of
         // accessor.
         for (int i=0; i < lProps.length; i++)
         {
            if (lProps[i].getName().equals(pPropertyName))
            {
               if (pType == METHOD_WRITE)
                  lRet = lProps[i].getWriteMethod();
               else
                  lRet = lProps[i].getReadMethod();
            }
         }
         
      }
      catch (Exception e)
      {
         sLog.error("Problem identifying setter for property [" + pPropertyName + "]", e);
         lRet = null;
      }
      return lRet;
   }
   

   /**
    * Reads a bean property by name; returns null if it is not found.
    */
   public static Object get(Object pBean, String pProperty)
   {
      Object lRet = null;
      
      if (pBean == null)
         return null;
         
      try
      {
         // USE_ALL_BEANINFO lets explicit BeanInfo classes shape which properties are found.
         PropertyDescriptor[] lProps = Introspector.getBeanInfo(pBean.getClass(),
                  Introspector.USE_ALL_BEANINFO).getPropertyDescriptors();

         for (int i=0; i < lProps.length; i++)
         {
            if (lProps[i].getName().equals(pProperty))
            {
               Method lGetter = lProps[i].getReadMethod();
               
               lRet = lGetter.invoke(pBean, (Object[]) null);
               
               break;
            }
         }
      }
      catch (Exception e)
      {
         sLog.error("Error retrieving property.", e);
      }
      
      return lRet;
   }
   

   /**
    * Strip the HTML out of a block of text, turning paragraph and line
    * breaks into newlines.
    */
   public static String stripHtml(String pStr)
   {
      if (pStr == null)
         return null;
         
      String lRet = null;
      
      Perl5Util lPerl = new Perl5Util();
      
      // Paragraph and break tags are turned into newlines before the general strip, which would
      // otherwise delete them with no line break. Matching is case-sensitive, e.g.
      // "a<br/>b<b>c</b>" becomes "a\nbc".
      pStr = lPerl.substitute("s#</p>|<p(\\s[^>]*)?/?>|<br(\\s[^>]*)?/?>#\n#g", pStr);
      
      // Removes opening, closing and self-closing tags, with attributes that are double-quoted,
      // single-quoted or unquoted. Entities are left as they are.
      lRet = lPerl.substitute("s#</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>##g", pStr);
      
      return lRet;
   }
}
