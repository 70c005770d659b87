/*
 * Turns a resource name into a servlet-context path that can be loaded. A null name yields null,
 * and a name starting with "/" is returned unchanged. A relative name is tried first under the
 * portlet views root, joined with this PortletDef's name and then each parent's name in turn.
 * After that it is tried under each resource URL of this PortletDef. The first path for which
 * ServletContext.getResource returns a URL is returned; if none matches, the result is null.
 */
package com.renrevik.util;

import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.config.PortletResourceDef;
import com.renrevik.geneva.util.GenevaResources;
import com.renrevik.geneva.util.interfaces.IResourceResolver;

import java.net.URL;
import java.util.List;

import javax.servlet.ServletContext;

public class PortletDefResourceResolver implements IResourceResolver
{
    protected PortletDef mPortletDef = null;
    protected ServletContext mContext = null;

    public PortletDefResourceResolver(ServletContext pContext, PortletDef pPortletDef)
    {
        mContext = pContext;
        mPortletDef = pPortletDef;
    }
    
    public String resolveResource(String pResource)
    {
        String lRet = null;
        URL lUrl = null;
        List lPrefixes = null;
        PortletDef lCurrPortletDef = null;
        String lPortletViewsPath = null;
        
        if (pResource != null)
        {
            if (!pResource.startsWith("/"))
            {
                // Consider this resource to be relative to a portletview root,
                // trying this PortletDef first and then each of its parents
                lCurrPortletDef = mPortletDef;
                while (lCurrPortletDef != null)
                {
                    lRet = "";
                    // Looked up from GenevaResources on each pass, with "/portletviews" used when
                    // "portlets.jsproot" is not set.
                    lPortletViewsPath = GenevaResources.get("portlets.jsproot", "/portletviews");
                    // pResource never starts with "/" here, so only the root matters; with root
                    // "portletviews", def "news" and "list.jsp" this gives
                    // "/portletviews/news/list.jsp".
                    if (!pResource.startsWith("/") && !lPortletViewsPath.startsWith("/"))
                        lRet += "/";
                    lRet += lPortletViewsPath;
                    
                    if (!lRet.endsWith("/") && !pResource.startsWith("/"))
                        lRet += "/";
                    
                    lRet += lCurrPortletDef.getName() + "/" + pResource;
                    
                    // Try to load from here
                    try { lUrl = mContext.getResource(lRet); }
                    catch (Exception e) { e.printStackTrace(); }

                    // We found it, return it.
                    if (lUrl != null)
                        return lRet;

                    // Walking up the parent chain lets a child's view shadow a same-named file in
                    // its parent.
                    lCurrPortletDef = lCurrPortletDef.getParent();
                }
                
                // Now check the resource prefixes on the portletdef
                lPrefixes = mPortletDef.getResources();
                // Only this PortletDef's resource prefixes are searched, not those of its parents.
                for (int i = 0; lPrefixes != null && i < lPrefixes.size(); i++)
                {
                    lRet = ((PortletResourceDef) lPrefixes.get(i)).getUrl();
                    
                    if (!lRet.endsWith("/") && !pResource.startsWith("/"))
                        lRet += "/";
                    lRet += pResource;
                    
                    // If getResource throws, lUrl stays null from the failed earlier attempt, so
                    // this prefix counts as not found.
                    try { lUrl = mContext.getResource(lRet); } catch (Exception e) { e.printStackTrace(); }
                    
                    // We found it, return it.
                    if (lUrl != null)
                        return lRet;
                }
                
                // Resolution failed, unable to find.
                lRet = null;
            }
            else
            {
                // Consider this resource to be absolutely pointing to an entry.
                lRet = pResource;
            }
        }
        
        return lRet;
    }
}
