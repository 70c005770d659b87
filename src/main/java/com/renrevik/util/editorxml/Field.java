/*
 * Snapshot of six attributes read from one field element at construction. Each getter returns the
 * stored string, or null when the attribute was absent, with no parsing of numeric or flag values.
 */
package com.renrevik.util.editorxml;

import org.jdom.Element;

public class Field 
{
  private String mDisplayName;
  private String mIndexed;
  private String mMaxLength;
  private String mQuickSumbit;
  private String mRequired;
  private String mXMLMapping;
  
  
  /**
   * Values are copied into strings here, so later changes to the element are not reflected.
   */
  public Field(Element e)
  {
    mDisplayName = e.getAttributeValue("display-name"); 
    mIndexed = e.getAttributeValue("indexed"); 
    mMaxLength = e.getAttributeValue("max-length"); 
    mQuickSumbit = e.getAttributeValue("quick-submit");
    mRequired = e.getAttributeValue("required");
    mXMLMapping = e.getAttributeValue("xml-mapping");
  }
  
  public String getDisplayName()
  {
    return mDisplayName;
  }
  
  public String getIndexed()
  {
    return mIndexed;
  }
  public String getMaxLength()
  {
    return mMaxLength;
  }
  public String getQuickSumbit()
  {
    return mQuickSumbit;
  }
  public String getRequired()
  {
    return mRequired;
  }
  public String getXMLMapping()
  {
    return mXMLMapping;
  }
  
}
