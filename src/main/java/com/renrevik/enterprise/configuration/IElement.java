/*
 * Node of a configuration tree. Each element has a name, an optional text value and description,
 * named attributes, and child elements, several of which may share a name. In ElementImpl, lookups
 * by name accept slash-separated paths, so getElement returns the first match and getElements
 * returns every match.
 */
package com.renrevik.enterprise.configuration;

import java.util.Iterator;
import java.util.List;

public interface IElement
{

    public String getName();
    public void setName(String pName);

    public String getDescription();
    public void setDescription(String pDescription);

    public String getValue();
    public void setValue(String pValue);

    public List getElements();
    public List getElements(String pName);
    public IElement getElement(String pName);

    public IElement addElement(String pName, String pValue);
    public IElement addElement(IElement pChild);
    public void removeElement(IElement pElem);
    public void removeElements(String pName);
    public List findElements(String pSearchCriteria);

    public Iterator getAttributes();    
    public void setAttribute(IAttribute pAttr);
    public void setAttribute(String pAttrName, String pAttrValue);
    public IAttribute getAttribute(String pName);
    public void removeAttribute(String pName);
    public String getAttributeValue(String pName);   
}
