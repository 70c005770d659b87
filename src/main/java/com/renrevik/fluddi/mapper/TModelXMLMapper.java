/*
 * Reads tModel fields out of a JDOM document whose root element is tModel, using absolute XPath
 * expressions on mDoc. Each getter compiles its own XPath, logs any JDOMException, and then
 * returns a fallback: null, a bag, a placeholder name or description, or a blank overview doc.
 * mVers decides the result shape. A value of 2 gives plain strings and a single overview doc; any
 * other value gives URI keys and an array of overview docs. The String constructor parses the text
 * with XmlUtil and then delegates to the Document constructor.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.axis.types.URI;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.sellevan.apiv3.types.OverviewDoc;

/**
 * Maps from an XML representation of a UDDI entity to java objects of the
 * same entity type.
 */

public class TModelXMLMapper extends AbstractTModelMapper
{
//////////////////////////////////////////////////////////////////////
// Public constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Protected constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Private constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Variables
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Static initializers/finalizers
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////////// 

  protected Document mDoc = null;
  /**
   * Logs XPath and URI failures; each getter swallows the exception after logging and returns its
   * fallback.
   */
  private static Category sLog = Category.getInstance(TModelXMLMapper.class);

//////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////// 
  public TModelXMLMapper(Document pDoc, int pVers)
  {
    super(pDoc, pVers);
    // The document is also kept in its own typed field so the XPath queries can run against it
    // without casts.
    mDoc = pDoc;
  }

    public TModelXMLMapper(String pDocStr, int pVers)
    {
      // The string is parsed before the Document constructor runs, so both constructors end in the
      // same state.
      this (XmlUtil.createDocument(pDocStr), pVers);
    }


//////////////////////////////////////////////////////////////////////
// Private methods
////////////////////////////////////////////////////////////////////// 

//////////////////////////////////////////////////////////////////////
// Protected methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Public methods
////////////////////////////////////////////////////////////////////// 


    /**
    * @return the tModelKey or null if a tModelKey is not present or the
    * the string key is malformed
    */
    public Object getTModelKey()
    {
      try
      {
        // "/tModel" matches only a root element named tModel. A document with a different root
        // gives null here, and the method then returns null.
        XPath lXPath = XPath.newInstance("/tModel");
        Element lElement = (Element)lXPath.selectSingleNode(mDoc);
        String lKey = (lElement == null) ? null : lElement.getAttributeValue("tModelKey");
        if(lKey == null) return null;

        if(mVers == 2)
        {
          // Keys are lowercased in both branches, so "UUID:ABC" becomes "uuid:abc". V2 returns
          // that string, and V3 wraps it in an Axis URI.
          return lKey.toLowerCase();
        }
        else
        {
          // A key that does not parse as a URI throws MalformedURIException, which is logged
          // below, and the method returns null.
          return new URI(lKey.toLowerCase());
        }
      }
      catch (JDOMException e)
      {
        sLog.error("error evaluating xpath expression", e);
      }
      catch (org.apache.axis.types.URI.MalformedURIException mfe)
      {
        sLog.error("invalid URI for tModel key", mfe);
      }

      return null;
    }

  public Object getCategoryBag()
  {
    Object lRet = constructCategoryBag();
    try
    {
      XPath lXPath = XPath.newInstance("/tModel/categoryBag/keyedReference");
      List lElms = lXPath.selectNodes(mDoc);
      // A null node list returns the bag without the default reference that an empty list gets.
      if(lElms == null) return lRet;

      Iterator lIter = lElms.iterator();
      // Only a query that succeeds with no matches adds the single default reference. When the
      // document has keyedReference elements, each of them is copied instead.
      if (lIter.hasNext())
      {
        while (lIter.hasNext())
        {
          Element lElement = (Element) lIter.next();
          // Absent tModelKey, keyName or keyValue attributes are passed on as null, since
          // getAttributeValue returns null for a missing attribute.
          EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(lElement.getAttributeValue("tModelKey"),
                      lElement.getAttributeValue("keyName"), lElement.getAttributeValue("keyValue")));
        }
      }
      else
      {
        // default category
        EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference("uuid:oracle.com", "Oracle Enterprise Repository", "Oracle Enterprise Repository"));
      }
    }
    catch (JDOMException e)
    {
      sLog.error("error evaluating xpath expression", e);
    }
    return lRet;
  }

  public String getMethodDisplayName()
  {
    try
      {
        XPath lXPath = XPath.newInstance("/tModel");
        Element lElement = (Element)lXPath.selectSingleNode(mDoc);

        // For V2 the raw attribute is returned. For other versions it is parsed as a URI and its
        // string form is returned, so a value that does not parse yields null.
        if(mVers == 2)
        {
          return lElement.getAttributeValue("methodDisplayName");
        }
        else
        {
          return new URI(lElement.getAttributeValue("methodDisplayName")).toString();
        }
      }
      catch (JDOMException e)
      {
        sLog.error("error evaluating xpath expression", e);
      }
      catch (org.apache.axis.types.URI.MalformedURIException mfe)
      {
        sLog.error("invalid URI for tModel key", mfe);
      }

      return null;
  }

  /**
   * @return map containing acceptable values for use in validation against
   * categories
   */
  public Map getAcceptableValues()
  {
    // A TreeMap keeps the ids in sorted string order. An id that occurs twice keeps only the value
    // of its last element.
    Map lMap = new TreeMap();
    XPath lXPath;
    try
    {
      lXPath = XPath.newInstance("/tModel/acceptable-values/acceptable-value");
      List lElms = lXPath.selectNodes(mDoc);
      // Null comes back only when selectNodes returns null. After a JDOMException the caller gets
      // the map as it stands, which may be empty.
      if (lElms == null) return null;
      Iterator lIter = lElms.iterator();

      while (lIter.hasNext())
      {
       Element lElement = (Element)lIter.next();
       lMap.put(lElement.getAttributeValue("id"), lElement.getAttributeValue("value"));
      }
     }
    catch (JDOMException e)
    {
      sLog.error("error evaluting xpath expression", e);
    }
    return lMap;
  }

  public Object getIdentifierBag()
  {
    Object lRet = constructIdentifierBag();
    try
    {
      XPath lXPath = XPath.newInstance("/tModel/identifierBag/keyedReference");
      List lElms = lXPath.selectNodes(mDoc);
      if(lElms == null) return lRet;

      Iterator lIter = lElms.iterator();
      // Unlike getCategoryBag, a query with no matches returns null rather than a bag, while a
      // null list still returns the bag.
      if(!lIter.hasNext()) return null;

      while(lIter.hasNext())
      {
        Element lElement = (Element)lIter.next();
        EntityUtil.addToIndexedProperty(lRet, "keyedReference",  constructKeyedReference(lElement.getAttributeValue("tModelKey"), lElement.getAttributeValue("keyName"), lElement.getAttributeValue("keyValue")));
      }
    }
    catch (JDOMException e)
    {
      sLog.error("error evaluating xpath expression", e);
    }
    return lRet;
  }

  public Object getDescription()
  {
    try
    {
      XPath lXPath = XPath.newInstance("/tModel/description");
      Element lElement = (Element)lXPath.selectSingleNode(mDoc);
      // getTextNormalize trims the text and collapses internal whitespace. The "Canonical TModel"
      // fallback applies when there is no description or the XPath query fails.
      if (lElement != null)
        return constructDescription(lElement.getTextNormalize());
    }
    catch (JDOMException e)
    {
      sLog.error("error evaluating xpath expression", e);
    }
    return constructDescription("Canonical TModel");
  }

  public Object getName()
  {
    try
    {
      // getTextNormalize trims the name and collapses its internal whitespace, as getDescription
      // does.
      XPath lXPath = XPath.newInstance("/tModel/name");
      Element lElement = (Element)lXPath.selectSingleNode(mDoc);
      // The "no-name-provided" fallback applies when there is no name or the XPath query fails.
      if (lElement != null)
        return constructName(lElement.getTextNormalize());
    }
    catch (JDOMException e)
    {
      sLog.error("error evaluating xpath expression", e);
    }
    return constructName("no-name-provided");
  }

  /**
   * V3 returns an array of all overview docs; V2 returns only the first one.
   */
  public Object getOverviewDoc()
  {
    try
    {

      XPath lXPath = XPath.newInstance("/tModel/overviewDoc/overviewURL");
      // Any version other than 2 takes the array branch.
      if(mVers != 2)
      {
        List lElms = lXPath.selectNodes(mDoc);
        // No overviewURL elements gives a zero-length OverviewDoc array, not the blank fallback
        // below.
        Iterator lIter = lElms.iterator();
        List lRet = new ArrayList();
        while(lIter.hasNext())
        {
          Element lElement = (Element)lIter.next();
          // Each doc takes the URL text, a null second argument and the element's useType
          // attribute.
          lRet.add(constructOverviewDoc(lElement.getTextNormalize(), null, lElement.getAttributeValue("useType")));
        }
        return lRet.toArray(new OverviewDoc[0]);
      }
      else
      {
        // Only the first overviewURL is used for V2; later ones are ignored.
        Element lElement = (Element)lXPath.selectSingleNode(mDoc);
        if(lElement!=null)
          {
            return constructOverviewDoc(lElement.getTextNormalize(), null, lElement.getAttributeValue("useType"));
          }
      }
    }
    catch (JDOMException e)
    {
      sLog.error("error evaluating xpath expression", e);
    }
    // Reached for V2 when no overviewURL exists, or after a JDOMException in either branch. A
    // failing V3 query therefore yields a single blank doc rather than an array.
    return constructOverviewDoc("", "", "");
  }

//////////////////////////////////////////////////////////////////////
// Package methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Inner classes
//////////////////////////////////////////////////////////////////////    

} // End TModelXMLMapper
