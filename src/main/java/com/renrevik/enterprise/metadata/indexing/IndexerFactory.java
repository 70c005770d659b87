package com.renrevik.enterprise.metadata.indexing;

import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataIndexer;
import com.renrevik.log4j.Category;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory for metadata indexers.
 *
 */
public class IndexerFactory
{
    protected static IndexerFactory sInstance = null;

    protected static final Category sLog = Category.getInstance(IndexerFactory.class);

    /**
     * Keyed by entry type name, so each type shares one indexer. The map is only touched inside
     * the synchronized getIndexer.
     */
    protected Map mIndexCache = new HashMap();
    
    /**
     * Gets the indexer factory singleton.
     */
    public static synchronized IndexerFactory getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new IndexerFactory();    
        }
        
        return sInstance;
    }
    
    /**
     * Gets the indexer for the specified metadata entry type. If the 
     * indexer is not in the creation cache, instantiate up to one indexer per 
     * metadata entry type.
     * 
     * @param pEntry the metadata entry that requires an indexer.
     * @return the metadata indexer for the entry type
     */
    public synchronized IMetadataIndexer getIndexer(IMetadataEntry pEntry)
    {
        IMetadataEntryType lEntryType = pEntry._getEntryType();
        Class lIndexerClass = null;
        Constructor lConst   = null;
        IMetadataIndexer lRet = null;
        
        //check the cache
        lRet = (IMetadataIndexer)mIndexCache.get(lEntryType.getName());
        
        if (lRet != null)  //found in cache
        {
            return lRet;
        }
        
        //cache miss.  Instantiate indexer. Add to the cache
        try
        {
            // The entry type names its indexer class, which must have a public (IMetadataFactory,
            // String) constructor; the string is the type's indexing arguments.
            lIndexerClass = Class.forName(lEntryType.getIndexingClassname());
            lConst = lIndexerClass.getConstructor(
                new Class[] { IMetadataFactory.class, String.class });
                    
            lRet = (IMetadataIndexer)lConst.newInstance(
                new Object[] { 
                    MetadataFactory.getInstance(), 
                    lEntryType.getIndexingClassArgs() });
                    
            // Only a fully built indexer is cached, so a type whose indexer failed to build is
            // retried on the next call.
            mIndexCache.put(lEntryType.getName(), lRet);
            return lRet;
        }
        catch (LoggableException pEx)
        {
            // LoggableException is unchecked; rethrowing it here keeps the catch-all below from
            // wrapping it a second time.
            throw pEx;
        }
        catch (NoSuchMethodException pEx)
        {
            throw new LoggableException(
                "Indexer must provide constructor with signature: " +
                "Constructor(IMetadataFactor pFactory, String pArgs)", pEx);
        }
        catch (Exception pEx)
        {
            // lIndexerClass is still null here if the class name could not be loaded.
            sLog.error("Error instantiating indexer [" + lIndexerClass + "].", pEx);
            throw new LoggableException("Error instantiating indexer [" + 
                lIndexerClass + "].", pEx);
        }            
    }
   
}
