/*
 * Turns a request path into an element of the store's XML document and then into a tree of DAV
 * resource objects. findTargetElement walks nested collection elements by their name children.
 * createResource resolves the request's store-relative path with it and hands the element to
 * generateDAVResourceFromElement, which reads one version's properties and, for collections,
 * recurses into the members that version lists. XPath failures are printed and become a null
 * element or a partly filled resource rather than an exception.
 */
package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.base.DeltaVPath;
import com.renrevik.log4j.Category;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * This is a helper class. It contains utility methods used by the other commands.
 * 
 * 
 */
public class Helper {

    /**
     * Used only to report member entries that name no element under contents.
     */
    private static Category sLog = Category.getInstance(Helper.class);

    /**
     * Builds an XPath string literal for pValue, switching to double quotes, or to concat() when
     * both quote kinds occur, because XPath 1.0 literals have no escapes.
     */
    private static String xpathLiteral(String pValue) {
        String lValue = String.valueOf(pValue);
        if (lValue.indexOf('\'') < 0) {
            return "'" + lValue + "'";
        }
        if (lValue.indexOf('"') < 0) {
            return "\"" + lValue + "\"";
        }
        StringBuffer lBuf = new StringBuffer("concat(");
        int lStart = 0;
        int lIdx;
        while ((lIdx = lValue.indexOf('\'', lStart)) >= 0) {
            lBuf.append('\'').append(lValue.substring(lStart, lIdx)).append("', \"'\", ");
            lStart = lIdx + 1;
        }
        lBuf.append('\'').append(lValue.substring(lStart)).append("')");
        return lBuf.toString();
    }
    
    public static final Element findTargetElement(Document pDoc,
            String pTarget) {
        Element lElem = null;
        StringBuffer lTarget = new StringBuffer(pTarget);
        StringTokenizer lTokenizer = null;
        String lPathElem = null;
        StringBuffer lXpathQuery = new StringBuffer();
        XPath lXpath = null;
        List lXPathResults = null;
        
        //  add a leading slash if necessary  //
        
        if (lTarget.length() == 0 || lTarget.charAt(0) != '/') {
            lTarget.insert(0, '/');
        }

        //  create the xpath query spec
        lTokenizer = new StringTokenizer(lTarget.toString(), "/");
        
        lXpathQuery.append("/collection[name='']");
        
        while (lTokenizer.hasMoreTokens()) {
            lPathElem = lTokenizer.nextToken();
            
            if (lTokenizer.hasMoreTokens()) {
                // this is a collection
                lXpathQuery.append("/contents/collection[name=" + xpathLiteral(lPathElem) + "]");
            } else {
                // this is the target, a file or a collection
                lXpathQuery.append("/contents/*[name=" + xpathLiteral(lPathElem) + "]");
            }
        }
        
        try {
            lXpath = XPath.newInstance(lXpathQuery.toString());
            lElem = (Element) lXpath.selectSingleNode(pDoc);
        } catch (Exception e) {
            e.printStackTrace();
                    
        } 
            
        return lElem;
    }
    
    /**
     * Uses depth 2, the largest depth that generateDAVResourceFromElement still expands.
     */
    public static final IDAVResource createResource(
        IStore pStore,
        Document pDoc,
        HttpServletRequest pRequest,
        IDAVPropertyMap pProperties) {
            
        return createResource(pStore, pDoc, pRequest, pProperties, 2);
    }

    /**
     * Returns null when the path has no element, so callers can answer 404. Otherwise a version
     * path passes its version info on, and any other path reads the last version.
     */
    public static final IDAVResource createResource(
        IStore pStore,
        Document pDoc,
        HttpServletRequest pRequest,
        IDAVPropertyMap pProperties,
        int pDepth) {
        
        String lVersion = null;
        
        //  identify the object
        DeltaVPath lTarget = new DeltaVPath(pStore, pRequest);
        Element lElem = findTargetElement(pDoc, lTarget.getStoreRelativePath());
        
        if (lElem == null) {
            return null;
        }

        if (lTarget.isVersionPath()) {
            lVersion = lTarget.getVersionInfo();
        }
        
        return generateDAVResourceFromElement(
            pStore,
            pRequest,
            lTarget.getStoreRelativePath(),
            lElem,
            pProperties,
            lVersion,
            0,
            pDepth);
    }

    /**
     * Builds one resource for pElem and, within the depth limit, its members. A null pVersion
     * selects the last version element; otherwise the version whose identifier equals pVersion as
     * a string. Stored values come from that version's properties/property name and value
     * attributes, and pProperties is applied after them.
     */
    private static IDAVResource generateDAVResourceFromElement(
        IStore pStore,
        HttpServletRequest pRequest,
        String pHref,
        Element pElem,
        IDAVPropertyMap pProperties,
        String pVersion,
        int pCurrDepth,
        int pMaxDepth) {
            
        IDAVResource lRet = null;
        XPath lXpath = null;
        String lVersion = "last()";
        //  get requested property values
        List lProps = null;
        Iterator lPropIter = null;
        Element lPropElem = null;
        //  getting members
        List lMemberNames = null;
        Element lMemberElem = null;
        Iterator lIter = null;
        
        
        //  we could parse the type thru the manager but lets just take this simple way
        if (pElem.getName().equals("collection")) {
            lRet = new DAVCollectionResource();
        } else {
            lRet = new DAVResource();
        }
        
        // pHref is store-relative; it is mapped to the store's absolute path and then to an
        // absolute href for the request.
        lRet.setHRef(PathHelper.createAbsolutePath(
            pRequest,
            PathHelper.createStoreAbsolutePath(pRequest, pStore, pHref)));
        
        if (pVersion != null) {
            lVersion = "identifier=" + xpathLiteral(pVersion);
        }
        
        try {
            lXpath = XPath.newInstance("versionHistory/version[" + lVersion + "]/properties/property");
            lProps = lXpath.selectNodes(pElem);
        } catch (Exception e) {
            e.printStackTrace();
                
            // The resource is returned with only its href set.
            return lRet;
        }
        
        lPropIter = lProps.iterator();
        
        while (lPropIter.hasNext()) {
            lPropElem = (Element) lPropIter.next();
            
            lRet.setProperty(
                lPropElem.getAttributeValue("name"),
                lPropElem.getAttributeValue("value"));
        }
        
        //  reset the properties with the initial set
        if (pProperties != null) { 
            lRet.initProperties(pProperties);        
        }
        
        // expand
        if (pMaxDepth <= 2) {
            // Members are added while the current level is at most pMaxDepth. So pMaxDepth 0 still
            // lists the target's direct members, and 2 lists three levels below it. A pMaxDepth
            // above 2 skips the whole block and returns the resource without members.
            if (pCurrDepth <= pMaxDepth) {
                if (lRet instanceof IDAVCollectionResource) {
                    try {
                        lXpath = XPath.newInstance("versionHistory/version[" + lVersion + "]/member");
                        lMemberNames = lXpath.selectNodes(pElem);
                    } catch (Exception e) {
                        e.printStackTrace();
                            
                        return lRet;
                    }
                    
                    lIter = lMemberNames.iterator();
                    while (lIter.hasNext()) {
                        lMemberElem = (Element) lIter.next();
                        String lMemberName = lMemberElem.getAttributeValue("name");    
                        String lMemberVers = lMemberElem.getAttributeValue("version");
                        Element lMemberResource = null;
                        
                        // A blank version attribute counts as absent, so that member is read at
                        // its last version.
                        if (lMemberVers != null && lMemberVers.trim().equals("")) {
                            lMemberVers = null;
                        }
                        
                        try {
                            lXpath = XPath.newInstance(
                                "contents/*[name=" + xpathLiteral(lMemberName) + "]");
                                
                            // The member is looked up in pElem's own contents, not inside the
                            // version element, so one stored child serves every version that lists
                            // it.
                            lMemberResource = (Element) lXpath.selectSingleNode(pElem);
                        } catch (Exception e) {
                            e.printStackTrace();
                                
                            // Stops the loop and returns the members added so far.
                            return lRet;
                        }
                        
                        if (lMemberResource != null) {
                            StringBuffer lNewHref = new StringBuffer(pHref);
                            
                            if (!pHref.endsWith("/")) {
                                lNewHref.append("/");
                            }
                            
                            // The child href uses the element's trimmed name child, joined to
                            // pHref by exactly one slash.
                            lNewHref.append(lMemberResource.getChild("name").getTextTrim());
                    
                            ((IDAVCollectionResource) lRet).addResource(
                                generateDAVResourceFromElement(
                                    pStore,
                                    pRequest,
                                    lNewHref.toString(),
                                    lMemberResource,
                                    pProperties,
                                    lMemberVers,
                                    pCurrDepth + 1,
                                    pMaxDepth));
                        } else {
                            // A member that names no element is left out of the collection.
                            sLog.debug(">>>> version info points to undefined resource [" + lMemberName + "]");
                        }
                    }
                }
            }
        }
        
        return lRet;
    }        
}
