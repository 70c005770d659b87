/*
 * Turns the XML body of expand-property REPORT and PROPFIND requests into a map of requested
 * property names, and logs request headers. Bodies are parsed with JDOM, with external entities
 * and external DTD loading turned off. Static XPath expressions bound to the DAV: namespace then
 * select the property elements. Report properties are named by a name attribute and may nest,
 * which builds a tree of names; propfind properties are the child element names of prop and stay
 * flat. An empty propfind body or an allprop element yields one all-properties entry.
 */
package com.renrevik.enterprise.deltav.helpers;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.AllPropertyNamesImpl;
import com.renrevik.enterprise.deltav.model.IPropertyName;
import com.renrevik.enterprise.deltav.model.IPropertyNameMap;
import com.renrevik.enterprise.deltav.model.PropertyNameImpl;
import com.renrevik.enterprise.deltav.model.PropertyNameMapImpl;
import com.renrevik.log4j.Category;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class RequestHelper
{
	
	private static Category sLog = Category.getInstance(RequestHelper.class);
	
	/**
	 * These compiled expressions are shared by every caller, and each selectNodes call below runs
	 * inside a synchronized block.
	 */
	protected static XPath              sReportPropXpath = null;
	protected static XPath              sReportExpPropXpath = null;
	protected static XPath              sPropfindPropXpath = null;
	protected static XPath              sPropfindAllPropXpath = null;
	
	static
	{
	    // If any expression cannot be created, the error is logged and the remaining fields stay
	    // null.
	    try
	    {
	        // The relative path selects property children of whatever element it is applied to,
	        // which is what lets parsePropNameForReport descend one nesting level per call.
	        sReportPropXpath = XPath.newInstance("d:property");
	        sReportPropXpath.addNamespace("d", "DAV:");
	        sReportExpPropXpath = XPath.newInstance("/d:expand-property/d:property");
	        sReportExpPropXpath.addNamespace("d", "DAV:");
	        
	        sPropfindPropXpath = XPath.newInstance("/d:propfind/d:prop/*");
            sPropfindPropXpath.addNamespace("d", "DAV:");
            sPropfindAllPropXpath = XPath.newInstance("/d:propfind/d:allprop");
            sPropfindAllPropXpath.addNamespace("d", "DAV:");
	    }
	    catch (Exception e)
	    {
		    sLog.error("STATIC Init Error:  couldn\'t create static xpath expressions for selecting properties.");
	    }
	    
	}
	
    private final static void parsePropNameForReport(IPropertyNameMap pPropNameMap, Element pElem)
    {
        IPropertyName           lPropName = null;
        String                  lPropNameStr = pElem.getAttributeValue("name");
        List			        lNestedProps = null;
        Iterator		        lIter = null;
        Element			        lPropElem = null;
        
		// A property element without a name attribute is skipped, together with everything nested
		// inside it.
		if (lPropNameStr == null)
		    return;
        
        // The new name is added to the given map and then passed as the map for its own children,
        // so nesting in the XML becomes nesting of IPropertyName objects.
        lPropName = new PropertyNameImpl(lPropNameStr);
        
        pPropNameMap.addNested(lPropName);
        
        try
        {
			synchronized(sReportPropXpath)
			{
			    lNestedProps = sReportPropXpath.selectNodes(pElem);
			}
        }
        catch (JDOMException jde)
        {
            // On failure the name has already been added, but its nested properties are dropped.
            jde.printStackTrace();
            return;
        }
        lIter = lNestedProps.iterator();
        while (lIter.hasNext())
        {
            lPropElem = (Element) lIter.next();
            
            parsePropNameForReport(lPropName, lPropElem);
        }
    }
    
    /**
     * For example, an expand-property body holding property name="version-tree" with a nested
     * property name="creator" yields version-tree at top level, with creator nested under it.
     */
    public final static IPropertyNameMap parsePropertyNamesForReport(AbstractStoreCommand pCommand, HttpServletRequest pReq)
    {
        IPropertyNameMap        lRet = new PropertyNameMapImpl();
        IPropertyName           lPropName = null;
        List                    lTopLevProps = null;
        Iterator		        lIter = null;
        SAXBuilder              lBuilder = new SAXBuilder();
        Document	            lBackingDoc = null;
        Element			        lPropElem = null;
		StringReader		    lReader = null;
		
		// If the parser rejects any of these features or the body is not well-formed, the
		// exception is printed and rethrown as an IllegalArgumentException.
		try
		{
		    //  the body comes from the client, so external entities stay unresolved
		    lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    lBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// A null body makes StringReader throw, which the catch below turns into an
			// IllegalArgumentException like any other parse failure.
			lReader = new StringReader(pCommand.getRequestBody());
            lBackingDoc = lBuilder.build(new BufferedReader(lReader));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException("report request body could not be parsed", e);
		}
        
        try
        {
			synchronized(sReportExpPropXpath)
			{
			    lTopLevProps = sReportExpPropXpath.selectNodes(lBackingDoc);
			}
        }
        catch (JDOMException e)
        {
			e.printStackTrace();
            // An XPath failure returns the empty map instead of throwing.
            return lRet;
        }
        
        lIter = lTopLevProps.iterator();
        
        while (lIter.hasNext())
        {
            lPropElem = (Element) lIter.next();
            
            parsePropNameForReport(lRet, lPropElem);
        }
        
        return lRet;
    }
    
    /**
     * Each header name is logged at debug level with the value from getHeader, which is the first
     * value only.
     */
    public final static void printHeaders(HttpServletRequest pReq)
    {
        Enumeration             lEnum = pReq.getHeaderNames();
        
        while (lEnum.hasMoreElements())
        {
            String              lHeader = (String) lEnum.nextElement();
            
            //  credentials are not written to the log
            if ("Authorization".equalsIgnoreCase(lHeader))
            {
                // The name test ignores case, and only the value is replaced.
                sLog.debug(lHeader + ": <hidden>");
                continue;
            }
            
            sLog.debug(lHeader + ": " + pReq.getHeader(lHeader));
        }
    }
    
    public final static IPropertyNameMap parsePropertyNamesForPropfind(AbstractStoreCommand pCommand, HttpServletRequest pReq)
    {
        IPropertyNameMap        lRet = new PropertyNameMapImpl();
        IPropertyName           lPropName = null;
        Iterator		        lIter = null;
        SAXBuilder              lBuilder = new SAXBuilder();
        Document	            lBackingDoc = null;
        List                    lProps = null;
        Element			        lPropElem = null;
		StringReader		    lReader = null;
		String                  lBody = pCommand.getRequestBody();
		
		// Only a null or zero-length body counts as empty; a whitespace-only body still goes to
		// the parser.
		if ((lBody == null)||(lBody.length() == 0))
		{
		    //  means they want ALL the properties
		    lRet.addNested(new AllPropertyNamesImpl());
		    return lRet;
		}
		
		try
		{
		    //  the body comes from the client, so external entities stay unresolved
		    lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    lBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			lReader = new StringReader(lBody);
            lBackingDoc = lBuilder.build(new BufferedReader(lReader));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException("propfind request body could not be parsed", e);
		}
        
		try
        {
		    synchronized(sReportExpPropXpath)
		    {
		        // This checks for an allprop element directly under the propfind root.
		        lProps = sPropfindAllPropXpath.selectNodes(lBackingDoc);
		    }
        }
        catch (JDOMException e)
        {
			e.printStackTrace();
            // A selection failure here returns the empty map.
            return lRet;
        }
		
		// allprop is checked before prop, so a body with an allprop element yields all
		// properties and its prop list is never read.
		if (lProps.size() != 0)
		{
		    //  means the property in the body was "allprop"
		    lRet.addNested(new AllPropertyNamesImpl());
		    return lRet;
		}
		
		try
        {
		    synchronized(sReportExpPropXpath)
		    {
		        // Each child element of prop becomes one requested property.
		        lProps = sPropfindPropXpath.selectNodes(lBackingDoc);
		    }
        }
        catch (JDOMException e)
        {
			e.printStackTrace();
            // A selection failure here also returns the empty map.
            return lRet;
        }
        
        lIter = lProps.iterator();
        
        while (lIter.hasNext())
        {
            lPropElem = (Element) lIter.next();
            
            parsePropNamePropfind(lRet, lPropElem);
        }
        
        return lRet;
    }
    
    private final static void parsePropNamePropfind(IPropertyNameMap pPropNameMap, Element pElem)
    {
        IPropertyName           lPropName = null;
        // JDOM's getName returns the local name without prefix, so d:getetag becomes getetag, and
        // the element's namespace is not kept.
        String                  lPropNameStr = pElem.getName();
        List			        lNestedProps = null;
        Iterator		        lIter = null;
        Element			        lPropElem = null;
        
		if (lPropNameStr == null)
		    return;
        
        lPropName = new PropertyNameImpl(lPropNameStr);
        
        // Propfind names are added flat, with no recursion into child elements.
        pPropNameMap.addNested(lPropName);
    }
}
