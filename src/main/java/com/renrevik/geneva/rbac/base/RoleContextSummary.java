package com.renrevik.geneva.rbac.base;

import com.renrevik.util.formatter.Formatter;

/**
 * Lightweight description of a role context, separate from the full RoleContext object.
 */
public class RoleContextSummary 
{
   long mId = 0;
   int  mTypeId = 0;
   String mName = null;
   String mDesc = null;
   boolean mIsDefault = false;
   
   /**
    * The type id stays 0, the description null and the default flag false.
    */
   public RoleContextSummary(long pId, String pName)
   {
      mId = pId;
      mName = pName;
   }
   
   public RoleContextSummary(long pId, String pName, String pDesc, boolean pIsDefault, int pTypeId)
   {
      mId = pId;
      mTypeId = pTypeId;
      mName = pName;
      mDesc = pDesc;
      mIsDefault = pIsDefault;
   }


   /**
    *  Gets unique id of role context
    */
   public long getId() { return mId; }

   
   /**
    *  Gets type id of role context
    */
   public int getTypeId() { return mTypeId; }
   
   
   /**
    *  Gets name of role context
    *  @return The name of the role context.
    */
   public String getName()  { return mName; }

   
   /**
    *  Gets description of role context
    *  @return The description of the role context.
    */
   public String getDesc()  { return mDesc; }
   
   
   /**
    *  Whether the role context is a default security setting.
    */
   public boolean isDefault() { return mIsDefault; }

   
   /**
    * Builds a security-setting element. Name and description pass through Formatter.formatForXML.
    * The id, type id and default flag are written as plain Java text, for example
    * "<default>true</default>".
    */
   public String toXML()
   {
      StringBuffer lStringBuffer = new StringBuffer();
      lStringBuffer.append("<security-setting>");
      lStringBuffer.append("<id>" + mId + "</id>");
      lStringBuffer.append("<typeid>" + mTypeId + "</typeid>");
      lStringBuffer.append("<name>" + Formatter.formatForXML(mName) + "</name>");
      lStringBuffer.append("<desc>" + Formatter.formatForXML(mDesc) + "</desc>");
      lStringBuffer.append("<default>" + mIsDefault + "</default>");
      lStringBuffer.append("</security-setting>");
      
      return lStringBuffer.toString();
   }
}
