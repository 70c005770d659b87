package com.renrevik.geneva.cache.base;

import com.renrevik.db.ITransaction;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of the <code>ICache</code> interface. Note
 * that the following methods are package-private:
 * <ul>
 *   <li>put(Object, Object)</li>
 *   <li>putAll(Map)</li>
 *   <li>remove(Object)</li>
 *   <li>get(Object)</li>
 * </ul>
 */
public class CacheImpl
    implements ICache, Cloneable
{
    /**
     * One logger per instance; it only receives debug traces of put, get and remove.
     */
    Category log = Category.getInstance(CacheImpl.class);
    protected Map mTransientCaches = Collections.synchronizedMap(new HashMap());

    //  Transient Cache handling tools
    private List mTransientCacheList = Collections.synchronizedList(new ArrayList());
    protected boolean mEnabled = true;
    protected boolean mAdditive = true;
    protected boolean mAlwaysAdditive = false;
    protected List mListeners = new LinkedList();

    /**
     * Values are CacheElement wrappers, never the raw cached objects. Each single call is
     * synchronized, but every iteration must hold synchronized(mMap), as the loops below do.
     */
    protected Map mMap = Collections.synchronizedMap(new HashMap());

    //  Whether or not we are going to return objects that have been
    //  invalidated.
    protected boolean mReturnInvalidObjects = false;
    protected String mName = "default";
    protected long mTimeoutSeconds = 0;
    protected int mElementSizeLimit = 0;

    /**
     * Creates an instance of this class.
     */
    public CacheImpl()
    {
    }

    /**
     * Creates an instance of this class, setting the
     * map to be cached to another given map.
     */
    public CacheImpl(Map pMapToCache)
    {
        // The given map is wrapped, not copied. Its existing values must already be CacheElement
        // instances, or the casts in get and isValid fail.
        mMap = Collections.synchronizedMap(pMapToCache);
    }

    /**
     * Flags this cache as being on or off.
     * @param pEnabled If <code>true</code>, this cache is enabled; otherwise
     *        false.
     */
    public void setEnabled(boolean pEnabled)
    {
        this.mEnabled = pEnabled;
        // Turning the cache off also drops every entry and every transient cache and fires a
        // cleared event, so turning it back on starts empty.
        if(!pEnabled)
        {
            clear();
        }
    }

    /**
     * Returns an indiciation of whether this cache is enabled.
     * @return <code>true</code> if this cache is enabled; otherwise
     *         <code>false</code>.
     */
    public boolean isEnabled()
    {
        return mEnabled;
    }

    /**
     * Sets whether or not putting into the cache on the storage will change
     * the actual values of the underlying storage.  I.E., whether the
     * storage structure maintains changes independently from the cache or uses
     * the cache as the actual storage mechanism.
     * @param pAdditive If <code>true</code> the storage mechanism will react directly
     *        to requests made by the cache; if <code>false</code>, putting or
     *        removing objects from the cache will have no affect on the underlying
     *        storage mechanism.
     */
    public void setAdditive(boolean pAdditive)
    {
        // When the cache is always additive, a request to turn additivity off is ignored.
        if(mAlwaysAdditive)
        {
            pAdditive = true;
        }
        this.mAdditive = pAdditive;
    }

    /**
     * Whether this cache operates in an additive storage mechanism.  See
     * {@link #setAdditive}.
     * @return <code>true</code> if this storage mechanism is additive.
     */
    public boolean isAdditive()
    {
        return mAdditive;
    }

    /**
     * Returns whether or not this cache can be made to be non-additive.  That is,
     * cache is always additive.
     * @return Whether or not this cache is always additive (non-settable).
     */
    public boolean isAlwaysAdditive()
    {
        return mAlwaysAdditive;
    }

    /**
     * Sets whether or not this cache is always additive (non-settable).
     * See {@link #isAlwaysAdditive}.
     * @param pAlwaysAdditive Whether this cache is natively additive.
     */
    public void setAlwaysAdditive(boolean pAlwaysAdditive)
    {
        this.mAlwaysAdditive = pAlwaysAdditive;
    }

    /**
     * Returns the timeout for this cache in number of seconds.
     * @return The number of seconds before an object in this cache is supposed
     *         to expire.  A value of <code>0</code> indicates that elements
     *         of this cache never expire.
     */
    public long getTimeoutSeconds()
    {
        return mTimeoutSeconds;
    }

    /**
     * Sets the number of seconds that a contained element of this cache should
     * be considered valid.  Cache elements will only expire when they are
     * accessed.  That is, if an element of this cache is set to expire between
     * the hours of 3:45 and 4:00, its expiration will not trigger events nor will
     * the return value of <code>isValid</code> change until it is accessed
     * during that time period.
     * @param pTimeoutSeconds The number of seconds before an object in this cache is supposed
     *         to expire.  A value of <code>0</code> indicates that elements
     *         of this cache never expire.
     */
    public void setTimeoutSeconds(long pTimeoutSeconds)
    {
        this.mTimeoutSeconds = pTimeoutSeconds;
    }

    /**
     * Returns whether this cache originates elements that expire.
     * @return Whether this cache originates elements that expire based
     *         on the <code>getTimeoutSeconds</code> method.
     */
    public boolean isTimeoutEnabled()
    {
        // A timeout of zero or less means entries never age.
        return getTimeoutSeconds() > 0;
    }

    /**
     * Invalidates the cached object at the given key.  Sends an element
     * invalidated event. When an element is invalidated, it is still available
     * in cache.  Subsequent calls to <code>put</code> and <code>remove</code> will
     * work normally.
     * @param pKey The key identifying the cache element to be invalidated.
     * @return <code>true</code> if there was something which exists under the
     *         key and which could be successfully invalidated.
     * @see #fireElementInvalidated
     */
    public boolean invalidate(Object pKey)
    {
        return invalidate(pKey, true);
    }

    /**
     * Invalidates the cached object at the given key.  Sends an element
     * invalidated event. When an element is invalidated, it is still available
     * in cache.  Subsequent calls to <code>put</code> and <code>remove</code> will
     * work normally.
     * @param pKey The key identifying the cache element to be invalidated.
     * @param pFireEvts If <code>true</code>, fires an event describing the
     *        cache element being invalidated.
     * @return <code>true</code> if there was something which exists under the
     *         key and which could be successfully invalidated.
     * @see #fireElementInvalidated
     */
    public boolean invalidate(Object pKey, boolean pFireEvts)
    {
        CacheElement lElm = (CacheElement) mMap.get(pKey);
        boolean lRet = false;
        // The event fires even when nothing is stored under the key; listeners then receive a null
        // element.
        if(pFireEvts)
        {
            fireElementInvalidated(pKey, lElm);
        }
        // The entry stays in the map. get and containsKey still report it only while invalid
        // elements are returned.
        if(lElm != null)
        {
            lElm.setValid(false);
            lRet = true;
        }

        return lRet;
    }

    /**
     * Adds the given cache listener to this cache.  The cache listener will be
     * notified when the cache is cleared, or the elements of the cache
     * are added, removed, or invalidated.
     * @param pListener The listener to add.
     */
    public void addCacheListener(ICacheListener pListener)
    {
        synchronized (mListeners)
        {
            mListeners.add(pListener);
        }
    }

    /**
     * Returns an iterator over the cache listeners that are
     * observing the contents of this cache.
     * @return An iterator over <code>ICacheListener</code> objects.
     */
    public Iterator getCacheListeners()
    {
        // This iterates the live listener list, not a copy.
        return mListeners.iterator();
    }

    /**
     * Removes the given cache listener from this cache.
     * @param pListener The listener to remove (if it has been added).
     */
    public void removeCacheListener(ICacheListener pListener)
    {
        synchronized (mListeners)
        {
            mListeners.remove(pListener);
        }
    }

    /**
     * Returns whether or not this implementation will return elements that are
     * identified as being no longer valid.
     * @return <code>true</code> if when an element has been
     * identified as being no longer valid, it can still be accessed through
     * the normal methods of <code>get</code>.
     */
    public boolean doesReturnInvalidElements()
    {
        return mReturnInvalidObjects;
    }

    /**
     * Returns a map containing the elements that are considered to be no longer
     * valid.
     * @return A map of elements that can no longer be considered valid.
     * @see #isValid
     */
    public Map getInvalidElements()
    {
        Map lInvalids = new HashMap();
        Iterator lIter = null;
        CacheElement lElm = null;
        Object lKey = null;

        // The lock covers the whole walk because iterating a synchronized map is not guarded by
        // the map itself. While disabled, isValid is false for every entry, so all entries land
        // here.
        synchronized(mMap)
        {
            lIter = mMap.keySet().iterator();
            while(lIter.hasNext())
            {
                lKey = lIter.next();
                lElm = (CacheElement) mMap.get(lKey);
                if(!isValid(lElm))
                {
                    lInvalids.put(lKey, lElm.getElement());
                }
            }
        }

        return lInvalids;
    }

    /**
     * Returns a map containing the elements that are considered to be valid.
     * @return A map of elements that are considered to be valid.
     * @see #isValid
     */
    public Map getValidElements()
    {
        Map lValids = new HashMap();
        Iterator lIter = null;
        CacheElement lElm = null;
        Object lKey = null;

        synchronized(mMap)
        {
            lIter = mMap.keySet().iterator();
            while(lIter.hasNext())
            {
                lKey = lIter.next();
                lElm = (CacheElement) mMap.get(lKey);
                if(isValid(lElm))
                {
                    lValids.put(lKey, lElm.getElement());
                }
            }
        }

        return lValids;
    }

    /**
     * Returns whether or not the given cache element is considered to be valid.
     * @return <code>true</code> if the given cache element
     *         is considered to be valid.
     * @see #getValidElements
     */
    public boolean isValid(Object pElm)
    {
        boolean lRet = false;
        CacheElement lElm = null;

        if(!isEnabled())
        {
            //  This is not valid if we'are disabled.
            return false;
        }

        lElm = (CacheElement)pElm;
        if(lElm != null)
        {
            //  Make sure it's not flagged invalid
            lRet = lElm.isValid();

            //  Make sure it hasn't expired.  Only evaluate if the above code
            //  has passed (to avoid unnessary overhead).
            lRet = lRet && !isElementAged(lElm);
        }

        return lRet;
    }

    /**
     * Sets whether or not this cache will return elements that have
     * been considered to be no longer valid.
     * @param pRet If <code>true</code>, this implementation will return elements
     *        that have been invalidated.
     * @see #getInvalidElements
     */
    public void setReturnInvalidElements(boolean pRet)
    {
        mReturnInvalidObjects = pRet;
    }

    /**
     * Clears the elements that are contained in this cache.
     * @param pFireEvts If <code>true</code>, fires an event describing the
     *        cache being cleared.
     */
    public void clear(boolean pFireEvts)
    {
        // Transient caches are discarded along with the shared entries. No per-element removed
        // events are sent.
        mMap.clear();
        mTransientCaches.clear();
        mTransientCacheList.clear();
        if(pFireEvts)
        {
            fireCacheCleared();
        }
    }

    /**
     * Clears the elements that are contained in this cache.
     */
    public void clear()
    {
        clear(true);
    }

    private void fireElementInvalidated(Object pKey, CacheElement pElm)
    {
        Object element = null;

        if(pElm != null)
        {
            element = pElm.getElement();
        }

        fireToAllListeners(new CacheEventImpl(this,
           ICacheEvent.TYPE_ELEMENT_INVALIDATED,
           "Element invalidated",
           pKey,
           element));
    }

    private void fireElementAdded(Object pKey, CacheElement pElm)
    {
        Object element = null;

        if(pElm != null)
        {
            element = pElm.getElement();
        }

        fireToAllListeners(new CacheEventImpl(this,
           ICacheEvent.TYPE_ELEMENT_ADDED,
           "Element added",
           pKey,
           element));
    }

    private void fireCacheCleared()
    {
        fireToAllListeners(new CacheEventImpl(this,
           ICacheEvent.TYPE_CACHE_CLEARED,
           "Cache cleared",
           null,
           null));
    }

    private void fireElementRemoved(Object pKey, CacheElement pElm)
    {
        Object element = null;

        if(pElm != null)
        {
            element = pElm.getElement();
        }

        fireToAllListeners(new CacheEventImpl(this,
           ICacheEvent.TYPE_ELEMENT_REMOVED,
           "Element removed",
           pKey,
           element));
    }

    //  Event types: 1 added, 2 removed, 3 invalidated, 4 cleared.
    private void fireToAllListeners(ICacheEvent pEvt)
    {
        Iterator lIter = null;
        ICacheListener lListener = null;

        // Listeners are called in registration order on the caller's thread. An event type other
        // than 1 to 4 reaches no listener.
        synchronized(mListeners)
        {
            lIter = new ArrayList(mListeners).iterator();
        }
        while(lIter.hasNext())
        {
            lListener = (ICacheListener) lIter.next();

            switch(pEvt.getType())
            {
                case ICacheEvent.TYPE_ELEMENT_ADDED:
                {
                    lListener.elementAdded(pEvt);
                    break;
                }

                case ICacheEvent.TYPE_ELEMENT_REMOVED:
                {
                    lListener.elementRemoved(pEvt);
                    break;
                }

                case ICacheEvent.TYPE_ELEMENT_INVALIDATED:
                {
                    lListener.elementInvalidated(pEvt);
                    break;
                }

                case ICacheEvent.TYPE_CACHE_CLEARED:
                {
                    lListener.cacheCleared(pEvt);
                    break;
                }
            }
        }
    }

    /**
     * Returns a boolean value indicating whether or not the
     * contained element is considered to be aged based on this cache's timeout
     * specification.
     * @param pElm The cache element whose expiration status we are to check.
     * @return Whether the given object is aged.
     * @see #setTimeoutSeconds
     */
    protected boolean isElementAged(CacheElement pElm)
    {
        boolean aged = false;
        if(getTimeoutSeconds() > 0      //  Has a timeout specified AND
           && pElm.getAge() > 0)        //  has an age that isn't 0.
        {
            // Age is divided by 1000, so it is read as milliseconds and truncated to whole
            // seconds. An element expires only once it is strictly past the timeout. With a
            // timeout of 60, an age of 60999 gives 60 and is not aged, while 61000 gives 61 and is
            // aged.
            aged = getTimeoutSeconds() < (pElm.getAge() / 1000);
        }
        return aged;
    }

    public boolean containsKey(ITransaction pConn, Object pKey)
    {
        // A null transaction, or one whose transient cache cannot be obtained, falls back to the
        // shared cache.
        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            return containsKey(pKey);
        }
        else
        {
            return lCache.containsKey(pKey);
        }
    }

    boolean containsKey(Object pKey)
    {
        CacheElement lElm = null;
        boolean lRetVal = false;
        boolean lDRIE = doesReturnInvalidElements();

        lRetVal = mMap.containsKey(pKey);
        if(!lRetVal)
        {
            return false;
        }

        lElm = (CacheElement) mMap.get(pKey);
        // Entries that are invalidated or aged count as absent unless invalid elements are
        // returned.
        if(lElm != null && (isValid(lElm) || lDRIE))
        {
            return true;
        }

        return false;
    }

    boolean containsValue(Object pKey)
    {
        CacheElement lElm = null;
        boolean lRetVal = false;
        boolean lDRIE = doesReturnInvalidElements();

        // The argument is a value, not a key.
        lRetVal = !mMap.isEmpty();
        if(!lRetVal)
        {
            return false;
        }

        synchronized(mMap)
        {
            Iterator it = mMap.values().iterator();
            while(it.hasNext())
            {
                lElm = (CacheElement)it.next();
                if(lElm.getElement().equals(pKey))
                {
                    break;
                }
                // Reset so that a loop that ends without a match leaves no element. Only the first
                // matching entry decides the result.
                lElm = null;
            }
        }

        if(lElm != null && (isValid(lElm) || lDRIE))
        {
            return true;
        }

        return false;
    }

    public Set entrySet()
    {
        // Built from a fresh snapshot of valid elements. It ignores the return-invalid setting,
        // and changing the returned set does not change the cache. The same holds for isEmpty,
        // size and values.
        return getValidElements().entrySet();
    }

    Object get(Object pKey)
    {
        CacheElement lElm = null;
        boolean lDRIE = doesReturnInvalidElements();

        // Absent, invalid and stored-null values all come back as null, so a null result alone
        // does not tell them apart.
        if(!mEnabled)
        {
            return null;
        }

        lElm = (CacheElement) mMap.get(pKey);
        if(lElm != null && (isValid(lElm) || lDRIE))
        {
            return lElm.getElement();
        }

        log.debug("got " + pKey + " from " + mName + " as " + lElm);
        return null;
    }

    public boolean isEmpty()
    {
        return getValidElements().isEmpty();
    }

    public Set keySet()
    {
        Map lRetMap = new HashMap();
        Iterator lIter = null;
        CacheElement lElm = null;
        boolean lDRIE = doesReturnInvalidElements();
        Object lKey = null;

        synchronized(mMap)
        {
            lIter = mMap.keySet().iterator();
            while(lIter.hasNext())
            {
                lKey = lIter.next();
                lElm = (CacheElement) mMap.get(lKey);
                // Unlike size and entrySet, this honours the return-invalid setting, so
                // keySet().size() can exceed size().
                if(isValid(lElm) || lDRIE)
                {
                    lRetMap.put(lKey, lElm.getElement());
                }
            }
        }

        return lRetMap.keySet();
    }

    Object put(Object pKey, Object pVal)
    {
        return put(pKey, pVal, true);
    }

    Object put(Object pKey, Object pVal, boolean pFireEvts)
    {
        // A disabled or non-additive cache drops the value silently and returns null.
        if(!isEnabled())
        {
            return null;
        }

        if(!isAdditive())
        {
            return null;
        }

        // With a positive limit, every value must implement ISizedCacheElement. A larger value is
        // skipped and any existing entry under the key is kept. For example, with a limit of 100 a
        // value of size 150 returns null and stores nothing.
        if (mElementSizeLimit>0)
        {
            if (!(pVal instanceof ISizedCacheElement))
            {
                throw new RuntimeException("Can't add value [" + pVal +
                 "] to cache because element doesn't implement ISizedCacheElement.");
            }

            if (((ISizedCacheElement)pVal).getSize()>mElementSizeLimit)
            {
                return null;
            }
        }

        Object lOldVal = null;
        CacheElement lElm = null;
        CacheElement lNewElm = null;

        lElm = (CacheElement) mMap.get(pKey);
        if(lElm != null)
        {
            lOldVal = lElm.getElement();
        }

        // A new wrapper replaces the old one rather than updating it, so the old wrapper's invalid
        // flag does not carry over.
        lNewElm = new CacheElement(pVal);

        mMap.put(pKey, lNewElm);

        log.debug("put " + pKey + " into " + mName + " as " + lNewElm);
        if(pFireEvts)
        {
            // The old value is announced as invalidated before the new one is added. A previous
            // entry holding a null element sends no invalidated event.
            if(lOldVal != null)
            {
                fireElementInvalidated(pKey, lElm);
            }

            fireElementAdded(pKey, lNewElm);
        }

        // The old value is returned even if it had been invalidated or had aged.
        return lOldVal;
    }

    void putAll(Map pMap)
    {
        putAll(pMap, true);
    }

    void putAll(Map pMap, boolean pFireEvts)
    {
        if(!isEnabled())
        {
            return;
        }

        if(!isAdditive())
        {
            return;
        }

        Iterator lIter = null;
        Object lKey = null;
        Object lVal = null;

        lIter = pMap.keySet().iterator();
        while(lIter.hasNext())
        {
            lKey = lIter.next();
            lVal = pMap.get(lKey);

            // Each entry goes through put, so the enabled, additive and size checks repeat, and
            // events fire, once per entry.
            put(lKey, lVal, pFireEvts);
        }
    }

    Object remove(Object pKey)
    {
        return remove(pKey, true);
    }

    Object remove(Object pKey, boolean pFireEvts)
    {
        CacheElement lElm = null;
        Object lOldVal = null;

        // Removal ignores validity. The removed event fires even if the key was absent, with a
        // null element.
        lElm = (CacheElement) mMap.remove(pKey);
        log.debug("removed " + pKey + " from " + mName + " as " + lElm);
        if(pFireEvts)
        {
            fireElementRemoved(pKey, lElm);
        }

        if(lElm != null)
        {
            lOldVal = lElm.getElement();
        }

        return lOldVal;
    }

    public Map getTransientCaches()
    {
        // This is the live map, keyed by transaction.
        return mTransientCaches;
    }

    public int size()
    {
        return getValidElements().size();
    }

    public Collection values()
    {
        return getValidElements().values();
    }

    public String getCacheName()
    {
        return mName;
    }

    public void setCacheName(String pName)
    {
        mName = pName;
    }

    public CacheElement getCacheElement(Object key)
    {
        // Returns the raw wrapper whatever its validity, even while disabled.
        return (CacheElement) mMap.get(key);
    }

    public void setElementSizeLimit(int pElementSizeLimit)
    {
        mElementSizeLimit = pElementSizeLimit;
    }

    public int getElementSizeLimit()
    {
        return mElementSizeLimit;
    }

    public Object put(ITransaction pConn, Object pKey, Object pVal)
    {
        // Checked before lookup, so a disabled or non-additive cache never creates a transient
        // cache for the transaction.
        if(!isEnabled())
        {
            return null;
        }

        if(!isAdditive())
        {
            return null;
        }

        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            return put(pKey, pVal);
        }
        else
        {
            return lCache.put(pKey, pVal);
        }
    }

    public Object put(ITransaction pConn, Object pKey, Object pVal, boolean pFireEvts)
    {
        if(!isEnabled())
        {
            return null;
        }

        if(!isAdditive())
        {
            return null;
        }

        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            return put(pKey, pVal, pFireEvts);
        }
        else
        {
            // pFireEvts is not passed on to the transient cache.
            return lCache.put(pKey, pVal);
        }
    }

    public void putAll(ITransaction pConn, Map pMap, boolean pFireEvts)
    {
        if(!isEnabled())
        {
            return;
        }

        if(!isAdditive())
        {
            return;
        }

        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            putAll(pMap, pFireEvts);
        }
        else
        {
            lCache.putAll(pMap);
        }
    }

    public void putAll(ITransaction pConn, Map pMap)
    {
        if(!isEnabled())
        {
            return;
        }

        if(!isAdditive())
        {
            return;
        }

        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            putAll(pMap);
        }
        else
        {
            lCache.putAll(pMap);
        }
    }

    public Object remove(ITransaction pConn, Object pKey, boolean pFireEvts)
    {
        TransientCache lCache = getTransientCache(pConn);

        Object lRetObj = null;
        // A null transaction removes the key from every transient cache in the list as well as
        // from the shared cache. The value returned is the shared cache's old value.
        if(pConn == null)
        {
            synchronized(mTransientCacheList)
            {
                for(Iterator i = mTransientCacheList.iterator();i.hasNext();)
                {
                    TransientCache lTransientCache =
                        (TransientCache)i.next();
                    Object lObj = lTransientCache.remove(pKey);
                    if(lObj != null)
                    {
                        lRetObj = lObj;
                    }
                }
            }
        }

        if(lCache == null)
        {
            return remove(pKey, pFireEvts);
        }

        // With a transaction, only that transaction's transient cache is touched.
        if((pConn != null) && (lCache != null))
        {
            return lCache.remove(pKey);
        }

        return lRetObj;
    }

    public Object get(ITransaction pConn, Object pKey)
    {
        TransientCache lCache = getTransientCache(pConn);

        if(lCache == null)
        {
            return get(pKey);
        }
        else
        {
            return lCache.get(pKey);
        }
    }

    public Object remove(ITransaction pConn, Object pKey)
    {
        TransientCache lCache = getTransientCache(pConn);

        Object lRetObj = null;
        if(pConn == null)
        {
            synchronized(mTransientCacheList)
            {
                for(Iterator i = mTransientCacheList.iterator();i.hasNext();)
                {
                    TransientCache lTransientCache =
                        (TransientCache)i.next();
                    Object lObj = lTransientCache.remove(pKey);
                    if(lObj != null)
                    {
                        lRetObj = lObj;
                    }
                }
            }
        }

        if(lCache == null)
        {
            return remove(pKey);
        }

        if((pConn != null) && (lCache != null))
        {
            return lCache.remove(pKey);
        }

        return lRetObj;
    }

    public void removeTransientCache(ITransaction pTransaction)
    {
        // A null transaction is ignored.
        if(pTransaction != null)
        {
            TransientCache lCache = (TransientCache)mTransientCaches.get(pTransaction);

            mTransientCaches.remove(pTransaction);
            mTransientCacheList.remove(lCache);
        }
    }

    /**
     * Searches for and returns the transient cache associated with the specified transaction. If one
     * does not exist, then one will be created and returned. If the transaction is <code>null</code>
     * or the cache cannot be created, then this method will return <code>null</code>.
     *
     * @param pConn  The transaction that the transient cache is associated with.
     *
     * @return A <code>TransientCache</code> instance of the specified transaction.
     */
    public TransientCache getTransientCache(ITransaction pConn)
    {
        try
        {
            if(pConn == null)
            {
                return null;
            }

            // Created lazily, one per transaction, and kept until removeTransientCache or clear.
            TransientCache lCache;
            synchronized(mTransientCaches)
            {
                lCache = (TransientCache)mTransientCaches.get(pConn);

                if(lCache == null)
                {
                    lCache = new TransientCache(pConn, this);
                    mTransientCaches.put(pConn, lCache);
                    mTransientCacheList.add(lCache);
                }
            }

            return lCache;
        }
        catch(Exception sqle)
        {
        }

        // Any exception while looking up or creating the cache ends here as null, and callers then
        // use the shared cache instead.
        return null;
    }
}
