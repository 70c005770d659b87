/*
 * Stores one configuration tree node. Children go into a HashMapList keyed by child name, where
 * one name can lead to a list of several children. Attributes go into a HashMap keyed by attribute
 * name, so a second attribute with the same name replaces the first. Name lookups accept
 * slash-separated paths: getElements splits off the first step, finds the children with that name
 * and recurses into each with the rest, and getElement takes the first result of that search.
 */
package com.renrevik.enterprise.configuration;

import com.renrevik.util.HashMapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  A configuration element holding a value, child elements and attributes.
 */

public class ElementImpl implements IElement
{

    protected String            mName = null;
    protected String            mValue = null;
    protected String            mDescription = null;
    /**
     * Each child is keyed by its name at the moment it was added; renaming a child afterwards does
     * not move it.
     */
    protected HashMapList       mChildren = new HashMapList();
    protected Map               mAttributes = new HashMap();
    

    public ElementImpl()
    {
    }


    public ElementImpl(String pLocalName)
    {
        mName = pLocalName;
    }


    public ElementImpl(String pLocalName, String pValue)
    {
        mName = pLocalName;
        mValue = pValue;
    }

    
    //******************************* IElement Interface ***********************************//
    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public void setDescription(String pDescription) { mDescription = pDescription; }    
    public String getValue() { return mValue; }    
    public void setValue(String pValue) { mValue = pValue; }
    
    /**
     * Returns a new list of every child under every name, so changing that list leaves the element
     * untouched.
     */
    public List getElements() {
       List lRet = new ArrayList();       
       lRet.addAll(mChildren.allValues());
       return lRet;
    }


    public IElement addElement(IElement pChild)
    {
        mChildren.put(pChild.getName(), pChild);
        return pChild;
    }


    public IElement getElement(String pName)
    {
        List    lList = this.getElements(pName);

        if (lList.size() == 0)
        {
            return null;
        }

        // First match in the order getElements produced, which for a path follows the order of the
        // matching parents.
        return (IElement)lList.get(0);
    }

    
    public List findElements(String pSearchCriteria) { return null; }
    
    public Iterator getAttributes() { return mAttributes.values().iterator(); }
    

    public void setAttribute(IAttribute pAttr)
    {
        mAttributes.put(pAttr.getName(), pAttr);
    }
    
    public IAttribute getAttribute(String pName)
    {
        return (IAttribute)mAttributes.get(pName);
    }
    
    public void removeAttribute(String pName)
    {
        mAttributes.remove(pName);
    }

  
    public String getAttributeValue(String pName)
    {
        IAttribute lAttr = (IAttribute)mAttributes.get(pName);

        if (lAttr == null)
        {
            // Null means either no such attribute or an attribute whose value is null.
            return null;
        }

        return lAttr.getValue();
    }
    

    public void setAttribute(String pAttrName, String pAttrValue)
    {
        // Replaces any attribute already stored under that name.
        mAttributes.put(pAttrName, new AttributeImpl(pAttrName, pAttrValue));
    }

  
   public List getElements(String pName)
   {
      List        lRet = null;
      String      lLocalName = null;
      String      lSubElementName = null;
      Iterator    lMatchingLocalsIter = null;
      IElement    lMatchingLocal = null;
      Iterator    lIter = null;
            
      // Example: "/db/pool/" normalizes to "db/pool", which has a slash, so the children named
      // "db" are found and getElements("pool") runs on each, with their results appended in order.
      if (this.isLocalElementName(pName))
      {
         List        lResults = (List)mChildren.get(this.normalizeName(pName));
         lRet = new ArrayList();

         // An unknown name gives an empty list, never null.
         if (lResults != null) {
            lRet.addAll(lResults);
         }
      }
      else
      {
         lRet = new ArrayList();
         lLocalName = this.parseLocalName(pName);
         
         lMatchingLocalsIter = this.getElements(lLocalName).iterator();
         while (lMatchingLocalsIter.hasNext())
         {
            lMatchingLocal = (IElement)lMatchingLocalsIter.next();
            lSubElementName = this.parseSubElementName(pName);
            lIter = lMatchingLocal.getElements(lSubElementName).iterator();
            while (lIter.hasNext())
            {
               lRet.add(lIter.next());
            }
         }
      }         

      return lRet;
   }

    
   private boolean isLocalElementName(String pName)
   {
      return (this.normalizeName(pName).indexOf('/') == -1);
   }
   
   private String parseLocalName(String pName)
   {
      String      lNormalized = this.normalizeName(pName);
      int         lSlashInd = lNormalized.indexOf('/');

      if (lSlashInd > 0)
      {
         return lNormalized.substring(0, lSlashInd);
      }
      else
      {
         return lNormalized;
      }
   }
   
   
   /**
    * Strips at most one leading and one trailing slash. An empty name or a lone "/" throws
    * StringIndexOutOfBoundsException, because charAt is then called on an empty buffer.
    */
   private String normalizeName(String pName)
   {
      StringBuffer      lBuf = new StringBuffer(pName);

      if (lBuf.charAt(0) == '/')
      {
         lBuf.deleteCharAt(0);
      }

      if (lBuf.charAt(lBuf.length() -1) == '/')
      {
         lBuf.deleteCharAt(lBuf.length() - 1);
      }

      return lBuf.toString();
   }
   
   
   private String parseSubElementName(String pName)
   {
      String      lNormalized = this.normalizeName(pName);
      int         lSlashInd = lNormalized.indexOf('/');

      if (lSlashInd > 0)
      {
         return lNormalized.substring(lSlashInd + 1);
      }
      else
      {
         return "";
      }
   }


    public IElement addElement(String pName, String pValue)
    {
        IElement lElem = new ElementImpl(pName);
        lElem.setValue(pValue);
        this.addElement(lElem);
        return lElem;
    }


    public void removeElements(String pName)
    {
        // Uses the exact key, with no slash stripping or path handling.
        mChildren.remove(pName);
    }
    
   public void removeElement(IElement pElem)
   {
        Iterator i = mChildren.keySet().iterator();
        while( i.hasNext() ) 
        {
            List list = (List)mChildren.get((String)i.next());
            Iterator j = list.iterator();
            while( j.hasNext() )
            {
                IElement node = (IElement)j.next();
                // Matches by identity, removes only the first occurrence and returns; the list,
                // which may now be empty, stays under its key.
                if( node == pElem )
                {
                    list.remove(node);
                    return;
                }                
            }
        }
    }

    /**
     * Does not re-key this element in a parent that already holds it.
     */
    public void setName(String pName)
    {
        mName = pName;
    }
    
    
}
