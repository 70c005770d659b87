package com.renrevik.util;

import com.renrevik.geneva.util.GenevaResources;
import com.renrevik.geneva.util.interfaces.Factory;
import com.renrevik.log4j.Category;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;

/**
 * <code>ResourceFactoryCache</code> is the establishment of a factory for
 * caching resources in memory on an as-needed basis.<br><br>
 *
 * ResourceFactoryCache by default follows the behavior of a lazy-load type
 * of cache.  This is a conservative use of memory at the expense of code
 * not being as efficient, at least for the first loads.<br><br>
 *
 * The design of this caching system accomodates three modifications in
 * behavior which are:<br>
 * <ol>
 *  <li>Cached Mode: a lazy loaded cache, with resources cached in memory ONLY when used</li>
 *  <li>Non-Cached Mode: a non-caching mode, with resources being fetched fresh every call
 *  <li>FilePattern: non-resource READMEs can be mingled with skinconfig folders or 
 *      resource directories needed to populate resources in the factory</li>
 * </ol>
 *
 */
public abstract class ResourceFactoryCache implements Factory
{
    /**
     * Logger for this class
     */
    protected static Category log = Category.getInstance(ResourceFactoryCache.class.getName());
    
    /**
     * Context object for any resource refreshing activities.
     */
    private static ServletContext sContext = null;

    /**
     * Map of the bound Java objects to String keys for lookup
     */
    private SortedMap mResources = Collections.synchronizedSortedMap(new TreeMap());
    
    /**
     * The servlet context used for this factory's resource processing.  If
     * this is not provided, the statically set servlet context is used.
     */
    private ServletContext mContext = null;

    /**
     * Initialize the resource factory with the servlet context to default to.
     */
    public static void initializeFactoryCache(ServletContext pContext)
    {
        // This is the shared default for every factory built without its own context. It must be
        // set before the first load, or getContext throws.
        sContext = pContext;
    }

    /**
     * Returns the servlet context that this factory has been initialized
     * with, or null if not set.
     */
    public static ServletContext getServletContext() { return sContext; }
    
    /**
     *  A Constructor that leaves the servlet context unset, so that the
     *  statically set servlet context is used.
     */
    protected ResourceFactoryCache()
    {
    }
    
    /**
     * A Constructor bound to an internal ServletContext object that is
     * passed to this resource factory.
     */
    protected ResourceFactoryCache(ServletContext pContext)
    {
        mContext = pContext;
    }
   
    /**
     * Template method for deriving the file path to a resource using the pattern
     * that is followed for that resource type.
     *
     */
    protected abstract String getPathToUnloadedResource(String pKey);

    /**
     * Abstract method for getting the path to the resources.  If a subclass 
     * wants its resources initialized from a specific directory, then this
     * method should point to that directory.
     */
    protected abstract String getPathToResourceDirectory();
         
    /**
     * Processing for an individual resource file.  This method should take
     * the stream from getResourceAsStream and process it into a Java object.
     */
    protected abstract void processResourceFile(String pPath, InputStream pStream);
    
    /**
     * Return a set of all resource paths for a given file root
     */
    protected Set getResourcePaths(String pBasePath)
    {
        Set lRet = null;
        ServletContext lContext = null;
        
        lContext = getContext();
        
        log.debug("Initializing ResourceFactoryCache...");
        
        try
        {
            // This returns only the direct children of pBasePath, with directory entries ending in
            // "/".
            lRet = lContext.getResourcePaths(pBasePath);
            log.debug("  -->  Using Servlet API 2.3 ServletContext.getResourcePaths()");
        } 
        catch (NoSuchMethodError ex)
        {
            // Servlet API prior to 2.3
            File lFileRoot = null;
            String lAbsoluteContext = null;
            File[] lFiles = null;
            
            lAbsoluteContext = GenevaResources.get(GenevaResources.KEY_CONFIG_DIR_SERVLET22);

            if (lAbsoluteContext == null || lAbsoluteContext.equals(""))
            {
                // No config folder in geneva properties, so fall back to
                // the real path of the context root.
                
                lAbsoluteContext = lContext.getRealPath("/");
                // Used only when no config directory is set in the Geneva properties.
                log.debug("  -->  Using config.dir from ServletContext.getRealPath(\"/\"): " + lAbsoluteContext);
            }
            else
            {
                log.debug("  -->  Using config.dir from GenevaResources.properties: " + lAbsoluteContext);
            }
            
            lFileRoot = new File(lAbsoluteContext + File.separator + pBasePath);
            lFiles = lFileRoot.listFiles();
            
            lRet = new HashSet();
            String lRootPath = new File(lAbsoluteContext + File.separator).getAbsolutePath();
            for (int i = 0; lFiles != null && i < lFiles.length; i++)
            {
                // Strip out the absolute directory and just return the 
                // pieces that we would expect...
                lRet.add(lFiles[i].getAbsolutePath().substring(lRootPath.length()));
            }
        }
        
        return lRet;
    }
    
    /**
     * Return the path for the resource which matches the passed logical key
     * value, as recorded in its cached entry.
     *
     * @param pKey the hash key that maps to a logical path of a resource
     * @return String the full logical path for the resource which matches the 
     *                passed logical key value, or null if a path has not been
     *                set for this given key
     */
    protected String getPathToResource(String pKey)
    {
        ResourceEntry lResource = (ResourceEntry) mResources.get(pKey);
        String lPath = null;
        
        if (lResource != null)
            lPath = lResource.getResourcePath();
        
        return lPath;
    }    
    
    /**
     * Returns a decision on whether this is a resource file or not
     */
    protected boolean isResourceFile(String pPath)
    {
        // The default accepts every path. Override it to skip files such as READMEs kept in
        // resource folders.
        return true;
    }
    
    /**
     * Returns the main caching mode for this resource in the factory after
     * allowing for a configurable modifier (to be called from getResource).<br><br>
     *
     * This method should return MODE_CACHED, or MODE_NON_CACHED
     */
    protected int getMode()
    {
        return MODE_CACHED;
    }
    
    /**
     * Caching mode for this type of resource set
     */
    public static int MODE_CACHED = 1;
    
    /**
     * Non-caching mode for this type of resource set
     */
    public static int MODE_NON_CACHED = 2;

    /**
     * Reordering of the passed collection according to the outlined need of the user
     * for loading the underlying resources.
     */
    protected Iterator orderResourcePaths(Set pSet)
    {
        // by default, let's just give them the unordered iterator
        return pSet.iterator();
    }
  
    /**
     * Returns the named resource from the resource factory.  This method will
     * load the resource if it has not been loaded yet.
     *
     * @param pKey String representing the resource name.
     * @return Object resource object or null if there is no file for this name
     */
    public Object getResource( String pKey )
    {
        ResourceEntry lEntry = null;
        Object lResource = null;
        
        lEntry = (ResourceEntry) mResources.get(pKey);
        
        if (lEntry != null)
        {
            // In non-cached mode the resource is reloaded from its recorded path on every call.
            // processResourceFile must call insertResourceEntry to replace the entry, or the old
            // resource is returned.
            if (getMode() == ResourceFactoryCache.MODE_NON_CACHED)
            {
                // Non cached means that we need to refresh each instance.
                refreshResource(lEntry);
                
                // The entry is read again because the reload replaces it.
                lEntry = (ResourceEntry) mResources.get(pKey);
            }
            
            lResource = lEntry.getResource();
        }
        else
        {
            // Throws when no path can be found for pKey. The result is null if the stream cannot
            // be opened or processResourceFile stored nothing under pKey.
            loadResourceFile(pKey);
            
            lEntry = (ResourceEntry) mResources.get(pKey);
            
            if (lEntry != null)
                lResource = lEntry.getResource();
        }
        
        return lResource;
    }
    
    /**
     * Load all resources and return an iterator over their keys
     */
    public Iterator getAllResourceKeys()
    {
        // Make sure all resources are loaded
        loadAllResources();
        
        SortedMap lResources = mResources;
        synchronized (lResources)
        {
            return new ArrayList(lResources.keySet()).iterator();
        }
    }
    
    // Root method that refresh can be rooted to.
    private void refreshResource(ResourceEntry pEntry)
    {
        // The reload goes by path, so the key is derived again from the file name.
        loadResourceFile(pEntry.getResourcePath(), true);
    }
    
    /**
     * Refresh the cache by reloading all resources.
     */
    public void refresh()
    {
        loadAllResources();
    }
    
    /**
     * Load the resource through the servlet context and hand it to
     * processResourceFile.
     */
    private void loadResourceFile(String pKey)
    {
        loadResourceFile(pKey, false);
    }
    
    /**
     * "/skins/blue.xml" gives "blue", "a.b.c" gives "a.b", and a name without a dot is kept whole.
     * Files that differ only by extension give the same key.
     */
    public String getHashkeyFromPath(String pPath)
    {
        File lFile = null;
        String lHashkey = null;
        int lIndexOfPeriod = 0;
        
        lFile = new File(pPath);
        lHashkey = lFile.getName();
        lIndexOfPeriod = lHashkey.lastIndexOf('.');
        
        if (lIndexOfPeriod == -1)
            lIndexOfPeriod = lHashkey.length();
        
        lHashkey = lHashkey.substring(0, lIndexOfPeriod);
        
        return lHashkey;
    }
    
    private void loadResourceFile(String pKey, boolean pKeyIsPath)
    {
        ResourceEntry lResourceEntry = null;
        Object lResource = null;
        String lResourcePath = null;
        String lResourceKey = null;
        InputStream lInputStream = null;
        ServletContext lContext = null;
        
        if (pKeyIsPath)
        {
            lResourcePath = pKey;
            // Here the key is used only for logging. The key stored is whatever
            // processResourceFile passes to insertResourceEntry.
            lResourceKey = getHashkeyFromPath(pKey);
        }
        else
        {
            lResourcePath = getPathToResource(pKey);
            
            if (lResourcePath == null)
            {
                // Falls back to the subclass's naming pattern for keys not yet cached.
                lResourcePath = getPathToUnloadedResource(pKey);
            }
            
            if (lResourcePath == null)
            {
                throw new RuntimeException("Unable to determine resource file for " + pKey);
            }
            
            lResourceKey = pKey;
        }
        
        lContext = getContext();
        
        lInputStream = lContext.getResourceAsStream(lResourcePath);
        
        // A missing stream is only logged, and no entry is made, so getResource returns null for
        // this key.
        if (lInputStream == null)
        {
            log.info(" ---> Unable to load resource [" + lResourceKey + 
                     "] at path [" + lResourcePath + "].  InputStream open failed.");
            return;
        }

        log.debug(" ---> loading resource [" + lResourceKey + 
                 "] at path [" + lResourcePath + "]");
        
        // The stream is not closed by this method.
        processResourceFile(lResourcePath, lInputStream);
    }
    
    /**
     * Insert a ResourceEntry.
     */
    protected ResourceEntry insertResourceEntry(String pKey, String pPath,
                                              Object pResource)
    {
        ResourceEntry lEntry = null;
       
        lEntry = new ResourceEntry(pPath, pResource);
        // This replaces any entry under the same key, so the later load wins, and
        // orderResourcePaths decides precedence between files with the same key.
        mResources.put(pKey, lEntry);
        
        return lEntry;
    }
    
    /**
     * Load all resources
     */
    protected void loadAllResources()
    {
        Set lResourceFilePaths = null;
        String lResourcePath = null;
        ResourceEntry lResourceEntry = null;
        
        log.debug(" ---> loading ALL resources for [" + getClass().getName() + "]");
        
        // The paths are listed before the map is reset.
        lResourceFilePaths = getResourcePaths(getPathToResourceDirectory());
        
        // Reset resources to ensure freshness
        mResources = Collections.synchronizedSortedMap(new TreeMap());
        
        if (lResourceFilePaths != null)
        {
            Iterator i = orderResourcePaths(lResourceFilePaths);
            
            while (i.hasNext())
            {
                lResourcePath = (String) i.next();
                
                if (isResourceFile(lResourcePath))
                {
                    loadResourceFile(lResourcePath, true);
                }
            }
        }
    }
    
    /*
     * Returns the context for this factory object.  If an internal servlet 
     * context object has not been passed explicitly to this object, then 
     * it will default to the statically set servlet context object, sContext.
     *
     * @return the configured ServletContext for this factory
     */
    private ServletContext getContext()
    {
        if (mContext == null)
        {
            // On first use this falls back to the static context and keeps it. A later
            // initializeFactoryCache call does not change this instance's context.
            mContext = sContext;
        }
        
        if (mContext == null)
            throw new RuntimeException("Factory not properly initialized.  No ServletContext has been set.");
        
        return mContext;
    }

    /**
     * This inner class represents a management entry for our list of resources.
     */
    public class ResourceEntry
    {
        /**
         * Pairs a resource with the path it was loaded from. Both are fixed at construction.
         */
        private String mResourcePath = null;
        private Object mResource = null;
        
        public ResourceEntry(String pResourcePath, Object pResource)
        {
            mResource = pResource;
            mResourcePath = pResourcePath;
        }
        
        public String getResourcePath() { return mResourcePath; }

        public Object getResource() { return mResource; }
    }
}
