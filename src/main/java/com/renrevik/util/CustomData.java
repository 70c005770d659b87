/*
 * Keeps a JDOM document whose root is custom-data and reads or writes elements by paths relative
 * to that root. setXML parses a string into the backing document, with an empty string giving an
 * empty root. getXML renders the document back in compact form without an XML declaration. Path
 * lookups run as XPath expressions, and getOrCreateElement and setElement fall back to
 * createElementPath, which adds any missing elements along the path. The sub-element helpers work
 * directly on an Element already taken from the document.
 */
package com.renrevik.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*
    Wraps an XML document rooted at <custom-data> and gives
    path based access to its elements.
 */
public class CustomData {
  public CustomData() throws JDOMException,IOException {
    // Starting from the empty root means every path method has a custom-data element to work
    // against.
    setXML("");
  }
  public void setElement(String path,String value) throws JDOMException {
    Element e = getOrCreateElement(path);
    e.setText(value);
  }
  public String getXML() throws IOException {
    XMLOutputter out = new XMLOutputter();
    Format lFormat = Format.getCompactFormat()
        .setEncoding("UTF-8")
        .setOmitDeclaration(true)
        .setOmitEncoding(true);
    out.setFormat(lFormat);
    String renderedDoc = out.outputString(mBackingDoc); 
    if(renderedDoc != null)
    {
    	renderedDoc = renderedDoc.trim();
    }
    return renderedDoc;
  }
  //This element assumes that someone else added <custom-data/> to the document
  public Element getOrCreateElement(String elementpath) throws JDOMException {
    XPath xpath = XPath.newInstance("/custom-data/" + elementpath);
    // When several elements match, only the first is returned.
    Element e = (Element)xpath.selectSingleNode(mBackingDoc);
    if (e==null){
      e=createElementPath(elementpath);
    }
    return e;
  }
  public Element getElement(String elementpath) throws JDOMException {
    XPath xpath = XPath.newInstance("/custom-data/" + elementpath);
    return (Element)xpath.selectSingleNode(mBackingDoc);
  }
  public List getElements(String elementpath) throws JDOMException {
    XPath xpath = XPath.newInstance("/custom-data/" + elementpath);
    return xpath.selectNodes(mBackingDoc);
  }
  protected Element createElementPath(String elementpath) throws JDOMException {
    String path = "/custom-data";
    XPath xpath = XPath.newInstance(path);
    Element parent = (Element)xpath.selectSingleNode(mBackingDoc);
    String[] PathParts=StringUtils.splitToArray(elementpath,"/");
    Element child=null;
    // Each step looks up the path so far and adds only the missing element. For "a/b" with a
    // already present, only b is created under it. Empty segments, such as those from a leading or
    // doubled "/", are skipped.
    for (int i=0;i<PathParts.length;i++) {
      if (PathParts[i].length()==0) continue;
      path+="/"+PathParts[i];
      xpath = XPath.newInstance(path);
      child = (Element)xpath.selectSingleNode(mBackingDoc);
      if (child == null){
        child=new Element(PathParts[i]);
        parent.addContent(child);
      }
      parent=child;
    }
    // A path with no non-empty segments returns null.
    return child;
  }
  public String getElementValue(String elementpath) throws JDOMException {
    XPath xpath = XPath.newInstance("/custom-data/" + elementpath);
    Element e = (Element)xpath.selectSingleNode(mBackingDoc);
    if (e == null) return null; //not found
    return e.getText();
  }
  public void setXML(String xml) throws JDOMException,IOException {
    String XML = "";
    if (xml.length() == 0){
      XML = "<custom-data></custom-data>";
    }
    else{
      XML = xml;
    }
    StringReader sr = new StringReader(XML);
    SAXBuilder lBuilder = new SAXBuilder();
    // do not resolve external entities
    lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Replacing the document means Elements fetched earlier no longer belong to it, and getXML no
    // longer shows changes made to them.
    mBackingDoc = lBuilder.build(sr);
  }
  public String getTextField(String elementname)  throws JDOMException{
    // "//custom-data" matches a custom-data element at any depth, unlike the "/custom-data" root
    // used by the other lookups.
    XPath xpath = XPath.newInstance("//custom-data/" + elementname);
    Element e = (Element) xpath.selectSingleNode(mBackingDoc);
    if (e == null) {
      return null;
    }
    else{
      return e.getText();
    }
  }
  /**
   * Returns the text of each direct child of the first match in document order, or an empty array
   * when the element is missing.
   */
  public String[] getMultipleSelectionList(String elementname)  throws JDOMException{
    List list = new ArrayList();
    XPath xpath = XPath.newInstance("//custom-data/" + elementname);
    Element e = (Element) xpath.selectSingleNode(mBackingDoc);
    if (e == null) {
      return new String[] {};
    }
    else{
      Element child;
      for (Iterator itr = e.getChildren().iterator();itr.hasNext() ;) {
        child = (Element)itr.next();
        list.add(child.getValue());
      }
    }
		return (String[])list.toArray(new String[] {});
  }

  /**
   * Checkbox values are stored as plain text, so they are read the same way as a text field.
   */
  public String getCheckbox(String elementname) throws JDOMException{
    return getTextField(elementname);
  }
  private Document mBackingDoc = null;
  public Element createNewElement(String path,String element) throws JDOMException {
    Element parent = getOrCreateElement(path);

    Element child = new Element(element);
    parent.addContent(child);
    return child;
  }
  public void addSubElement(Element e,String ename,String value) throws org.jdom.JDOMException {
    Element child = createChildElement(e,ename);
    child.setText(value);
    return;
  }

  /**
   * Overwrites the first child with this name, creating it if absent, whereas addSubElement always
   * appends another child.
   */
  public void setSubElement(Element e,String ename,String value) throws org.jdom.JDOMException {
    Element child = getChildElement(e,ename);
    child.setText(value);
    return;
  }
  /**
   * Reading can change the document: a missing child is created and its empty value is returned.
   */
  public String getSubElementValue(Element e,String name) { 
    Element child = getChildElement(e,name);
    return child.getValue();
  }  
  public Element getChildElement(Element e,String name)  {
    Element child =e.getChild(name);
    if (child == null){
      child = new Element(name);
      e.addContent(child);
    }
    return child;
  }
  public Element createChildElement(Element e,String name)  {
    Element child = new Element(name);
    e.addContent(child);
    return child;
  }
  /**
   * A missing element counts as having no children.
   */
  public int getChildCount(String path) throws org.jdom.JDOMException {
    Element e = getElement(path);
    if (e == null) return 0;
    return e.getChildren().size();
  }
}
