/*
 * Servlet that applies a request's action to the cache named "test" and then prints every entry as
 * escaped HTML. init finds or creates the cache once; service reads key, value and action, runs
 * the matching put or remove, and always ends by writing getData().
 */
package com.renrevik.geneva.cache.cluster;

import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test servlet for viewing and modifying the "test" cache.
 */
public class TestCluster extends HttpServlet
{
	private static final long serialVersionUID = -2905223977210083289L;

	/**
	 * Set once by init; the sequence actions and getData use it, while add, change and remove look
	 * the cache up again on each request.
	 */
	ICache mData = null;

    /**
     * Looks up the "test" cache, creating it if it does not exist yet
     */
    public void init ()
    {
        // A new cache is requested only when none named "test" exists yet.
        mData = CacheFactory.getInstance().getExistingCache("test");
        if (mData == null)
            mData = CacheFactory.getInstance().getNewCache ("test");
    }
    
    public String getData ()
    {
        if (mData == null)
            return "mData is empty";
        
        StringBuffer output = new StringBuffer();
        output.append ("<pre>");
        Iterator it = mData.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            // Keys and values are cast to String, so a non-String entry would throw
            // ClassCastException here.
            String value = (String) mData.get(null, key);
            // Both sides are escaped since they can come straight from request parameters; key a<b
            // prints as a&lt;b.
            output.append (escapeHtml (key)).append ("=").append (escapeHtml (value)).append ("\r\n");
        }
        output.append ("</pre>");
        
        return output.toString();
    }
    
    /**
     * Escapes HTML special characters; null stays null
     */
    private static String escapeHtml (String pText)
    {
        if (pText == null)
            return null;
        
        // The ampersand goes first so the entities added by later replacements are not escaped
        // twice.
        return pText.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;")
                    .replace ("\"", "&quot;").replace ("'", "&#39;");
    }
    
    /** 
     * Applies the requested action to the test cache and prints its contents
     */
    public void service (HttpServletRequest pRequest, HttpServletResponse pResponse) 
    throws ServletException, IOException
    {
        pResponse.setContentType("text/html; charset=UTF-8");
        PrintWriter out = pResponse.getWriter();
 
        String key = pRequest.getParameter ("key");
        String value = pRequest.getParameter ("value");
        String action = pRequest.getParameter ("action");
        
        ICache cache = CacheFactory.getInstance().getExistingCache ("test");
        
        // A missing or empty action matches no branch and only shows the cache.
        if (action == null || action.length() == 0)
            action = "view";
        
        if (action.equalsIgnoreCase ("add"))
        {
            cache.put (null, key, value);
        }
        else if (action.equalsIgnoreCase ("change"))
        {
            cache.put (null, key, value);            
        }        
        else if (action.equalsIgnoreCase ("remove"))
        {
            cache.remove (null, key);
        }
        else if (action.equalsIgnoreCase ("sequence1"))
        {
            mData.put (null, "test1", "object1");
            mData.put (null, "test2", "object2");
            mData.put (null, "test3", "object3");   
        }
        else if (action.equalsIgnoreCase ("sequence2"))
        {
            mData.put (null, "test4", "object4");            
        }
        else if (action.equalsIgnoreCase ("sequence3"))
        {
            // sequence3 puts a new value for test4 and removes test3, both written by earlier
            // sequences.
            mData.put (null, "test4", "object4.44");
            mData.remove (null, "test3");
        }
        out.println (getData());
    }


}
