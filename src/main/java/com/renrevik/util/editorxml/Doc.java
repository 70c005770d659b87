package com.renrevik.util.editorxml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class Doc 
{
  private Document mDoc;
  
  public Doc(String xml) 
    throws JDOMException, IOException
  {
    StringReader sr = new StringReader(xml);
    SAXBuilder lBuilder = new SAXBuilder();
    mDoc = lBuilder.build(sr);
  }
  
  public int getFieldCount()
    throws JDOMException
  {  
    if (mFileCountXPath == null)
      {
      mFileCountXPath = XPath.newInstance("//tab/*");
      }
    // Matches the element children of every tab anywhere in the document; for example, two tabs
    // with 2 and 3 children give a count of 5.
    List tab_children = mFileCountXPath.selectNodes(mDoc);
    return tab_children.size();
  }
  
  public String getFieldAttributeValue(int index, String fieldname)
    throws JDOMException
  {
    Element e = getFieldElement(index);
    return e.getAttributeValue(fieldname);
  }
  
  public String getFieldName(int index)
    throws JDOMException
  {
    Element e = getFieldElement(index);
    return e.getName();
  }
  
  public Field getField(int index)
    throws JDOMException
  {
    return new Field(getFieldElement(index));
  }
  
  /**
   * Both fields hold the same expression, each compiled separately on first use.
   */
  private XPath mFileCountXPath = null;
  private XPath mFieldAttributeXPath = null;
  
  private Element getFieldElement(int index)
    throws JDOMException
  {
    if (mFieldAttributeXPath == null)
      {
      mFieldAttributeXPath = XPath.newInstance("//tab/*");
      }
    List tab_children = mFieldAttributeXPath.selectNodes(mDoc);
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException; the cast holds because
    // * selects only elements.
    return (Element)tab_children.get(index);
  }
  
  /**
   * Rescans the document on every iteration and returns the first match, or null. A field with no
   * display-name attribute is skipped.
   */
  public Field getField(String displayname)
    throws JDOMException
  {
    for (int i = 0; i < this.getFieldCount(); i++)
      {
      Field ret = this.getField(i);
      if (ret.getDisplayName() != null && ret.getDisplayName().equals(displayname))
          return ret;
      }
    
    return null;
  }
  
  
}
