package com.renrevik.geneva.cache.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the deletions on an underlying <code>Map</code> implementation.  The
 * observed <code>Map</code> instance is wrapped in a
 * <code>DeletionHistoryMap</code>.
 *
 * Deletions are stored in such a way that they may be cleared
 * manually on a key by key basis, or
 * simply cleared to release resources.
 *
 * @see DeletionHistoryMap
 * @see IDeletionHistory
 * @see DeletionHistoryList
 */
public class DeletionHistoryCacheImpl
    extends CacheImpl
    implements IDeletionHistory, Cloneable
{
    // The deletion history map that mMap wraps.
    private IDeletionHistory mHistory;

    //  Default constructor just creates the map
    public DeletionHistoryCacheImpl()
    {
        // Replaces the map created by CacheImpl's field initializer with one that records
        // deletions.
        mHistory = new DeletionHistoryMap(new HashMap());
        mMap = Collections.synchronizedMap((Map)mHistory);
    }

    /**
     * Observe the given <code>Map</code> instance, wrapping it with a
     * deletion history map.
     * @param pMapToCache Map to observe.
     */
    public DeletionHistoryCacheImpl(Map pMapToCache)
    {
        if(!(pMapToCache instanceof IDeletionHistory))
        {
            mHistory = new DeletionHistoryMap(pMapToCache);
            mMap = Collections.synchronizedMap((Map)mHistory);
        }
        else
        {
            mHistory = (IDeletionHistory)pMapToCache;
            mMap = Collections.synchronizedMap(pMapToCache);
        }
    }

    /**
     * Clears all the deletions that are being held on to.
     *
     * @see #deletions
     */
    public void clearDeletionHistory()
    {
        mHistory.clearDeletionHistory();
    }

    /**
     * Remove the deletion, if any, that is identified as the key.
     * @param pKey Key whose deletion is to be cleared.
     */
    public void clearDeletionHistory(Object pKey)
    {
        mHistory.clearDeletionHistory(pKey);
    }

    /**
     * Returns the deletions recorded by the underlying map.
     * @return A map containing the objects that were deleted.
     * @see #clearDeletionHistory
     */
    public Map deletions()
    {
        // These methods use the deletion history map held in mHistory, which is the map
        // that mMap wraps.
        return mHistory.deletions();
    }

    /**
     * The parameter in this case is a key.  This method returns a <code>List</code>
     * of those items that were deleted from this <code>Map</code>.
     * @param pKey Key whose deletions are to be retrieved.
     * @return The list of elements having been deleted.
     */
    public List deletions(Object pKey)
    {
        return mHistory.deletions(pKey);
    }
}
