/*
 * Groups items by key into one HashSet per key, so an item added twice under the same key is kept
 * once. add creates a key's set only together with its first item.
 */
package com.renrevik.enterprise.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * class uses HashSets to collect lists of unique objects to be placed in a Map.
 */
class MapOfSets
{
    private Map mMainMap = new HashMap();

    public void clear()
    {
        mMainMap = new HashMap();
    }

    public boolean isEmpty()
    {
        return mMainMap.isEmpty();
    }

    public void add(Object key, Object item)
    {
        Set lInnerSet = getInnerSet(key);
        if(lInnerSet != null)
            lInnerSet.add(item);     //add it to the set
        else
        {
            lInnerSet = new HashSet();
            lInnerSet.add(item);
            mMainMap.put(key, lInnerSet);
        }
    }

    public Set getInnerSet(Object key)
    {
        return (Set) mMainMap.get(key);
    }

    public boolean keyExists(Object key)
    {
        // Same test as getInnerSet(key) != null; add never stores a null set.
        return mMainMap.get(key) != null ;
    }

    public List getKeys()
    {
        // Returns a fresh copy of the keys in HashMap order, so changing the returned list leaves
        // the map as it is.
        List l = new ArrayList();
        l.addAll(mMainMap.keySet());
        return l;
    }
}
