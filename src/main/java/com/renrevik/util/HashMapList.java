package com.renrevik.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>HashMapList</code> is a data structure that is a Map interface that
 * stores and returns data much like HashMap, but keys map to a List that can 
 * store multiple values for the unique key.
 * 
 * Besides the Map interface, it offers list-aware variants of several
 * methods that take the key and an index or value within the key's list.
 */
public class HashMapList implements Map
{
    /**
     * Data structure to hold key-value pairs.
     */
    protected Map mMap = null;
    
    /**
     * Constructor
     */
    public HashMapList()
    {
        // Every value stored in mMap is expected to be a List; the casts to List throughout this
        // class rely on it, and put is the only method here that adds one.
        mMap = new HashMap();
    }
    
    /**
     * Returns the number of key-list pairs in this map.  Returns the same 
     * value as size for a HashMap.
     *
     * @return the number of key-list pairs in this map.
     */
    public int size()
    {
        // This counts keys, not values. A key holding three values counts once, and a key whose
        // list was emptied still counts.
        return mMap.size();
    }

    /**
     * Returns the total number of values in the semantic Collection
     * mapped by the passed pKey.
     *
     * @return int the number of total values in the list.
     */
    public int size(Object pKey)
    {
        // A missing key and a key with an empty list both give 0.
        List lList = (List) mMap.get(pKey);
        if (lList == null)
            return 0;
        else
            return lList.size();
    }
    
    /**
     * Returns <code>true</code> if this map contains no key-value mappings.
     *
     * @return <code>true</code> if this map contains no key-value mappings.
     */
    public boolean isEmpty()
    {
        return mMap.isEmpty();
    }
   
    /**
     * Returns true if the list at the passed key is empty.
     *
     * @param pKey the key to look for in the Collection
     * @return true if indexed list is empty, false otherwise.  ALSO returns
     *         true if the specified key does NOT exist.
     */
    public boolean isEmpty(Object pKey)
    {
        // A key whose list was emptied by clear(Object) or remove(Object, int) also gives true
        // here, while containsKey still returns true for it.
        List lList = (List) mMap.get(pKey);
        if (lList == null)
            return true;
        else
            return lList.isEmpty();
    }
    
    /**
     * Returns <code>true</code> if this map contains a mapping for the specified
     * key.
     *
     * @param key key whose presence in this map is to be tested.
     * @return <code>true</code> if this map contains a mapping for the
     *	       specified key.  
     */
    public boolean containsKey(Object key)
    {
        return mMap.containsKey(key);
    }
    
    /**
     * Returns <code>true</code> if this map maps one or more keys to the
     * specified value.
     *
     * @param value value whose presence in this map is to be tested.
     * @return <code>true</code> if this map maps one or more keys to the
     *	         specified value.  
     */
    public boolean containsValue(Object value)
    {
        // Every list is scanned, so the cost grows with the total number of values, not the number
        // of keys.
        Iterator lIter = mMap.values().iterator();
        List lList = null;
        
        while(lIter.hasNext())
        {
            lList = (List) lIter.next();
            if (lList.contains(value))
                return true;
        }
        
        return false;
    }

   /**
    * Returns <code>true</code> if this map contains a mapping for the specified
    * key-value pair.
    *
    * @param pKey key whose presence in this map is to be tested.
    * @param pValue value whose presence in this map is to be tested.
    * @return <code>true</code> if the list mapped to the specified key
    *	       contains the specified value.  
    */
    public boolean contains(Object pKey, Object pValue)
    {
        List lList = (List) mMap.get(pKey);
        if (lList == null)
            return false;
        else
            return lList.contains(pValue);
    }
    
    
    /**
     * Returns the list of elements mapped to the specified key, or <code>null</code> if
     * this map contains no mapping for the key.
     *
     * @param key key whose associated value is to be returned.
     * @return the list of elements mapped to the specified key, or <code>null</code> if
     *		  this map contains no mapping for the key.
     * @see #put(Object, Object)
     */
    public Object get(Object key)
    {	
        // The list returned is the one held by the map, so changes made through it change this
        // map.
        return mMap.get(key);
    }

    /**
     * Returns the contents of the list mapped to the specified key, and at
     * the passed index position.
     *
     * @param pKey key whose list is to be returned
     * @param pIndex location within the list to retrieve the value
     * @return the object of the list mapped to the specified key.
     * @throws IndexOutOfBoundsException if the index for the key is not 
     *         associated with a list that is larger than the index value
     */
    public Object get(Object pKey, int pIndex)
    {
        // A missing key throws the same exception type as a bad index, so callers need to handle
        // only one type.
        List lList = (List) mMap.get(pKey);
        if (lList == null)
        {
            throw new IndexOutOfBoundsException("No list contained at hash location [" + 
                                                pKey + "], and thus index value of ["
                                                + pIndex + "] is not valid.");
        }
        else
            return lList.get(pIndex);
    }

    /**
     * Appends the specified value to the list mapped to the specified key,
     * creating the list if there was no mapping for the key.
     *
     * @param pKey key with which the specified value is to be associated.
     * @param pValue value to be associated with the specified key.
     * @return the List associated with the specified key after the value
     *	       has been added.
     * @see #get(Object)
     */
    public Object put(Object pKey, Object pValue)
    {
        // Unlike Map.put, this appends rather than replaces, and it returns the list after the add
        // rather than the previous value. Putting the same value twice stores it twice.
        List lList = (List) mMap.get(pKey);
        
        if (lList == null)
        {
            lList = new ArrayList();
            // The new list is stored before the add, so the list returned is the one the map
            // holds.
            mMap.put(pKey, lList);
        }
        
        lList.add(pValue);        
        
        return lList;
    }
    
    /**
     * Removes the list of mappings for the given key from this map 
     * (if present).
     *
     * @param pKey key whose mapping is to be removed from the map.
     * @return previous list associated with specified key, or <code>null</code>
     *	       if there was no mapping for key.
     */
    public Object remove(Object pKey)
    {	
        return mMap.remove(pKey);
    }
    
    /**
     * Removes the element at the indexed position within the list mapped
     * to the given key.
     *
     * @param pKey key whose list is to be modified.
     * @param pIndex position within the list of the element to remove.
     * @return the element removed from the list.
     * @throws IndexOutOfBoundsException if no list is mapped to the key
     */
    public Object remove(Object pKey, int pIndex)
    {	
        // Removing the last element leaves an empty list under the key, so containsKey stays true
        // and size() does not change.
        List lList = (List) mMap.get(pKey);
        if (lList == null)
        {
            throw new IndexOutOfBoundsException("No list contained at hash location [" + 
                                                pKey + "], and thus index value of ["
                                                + pIndex + "] is not valid.");
        }
        else
            return lList.remove(pIndex);
    }
    
    // Bulk Operations
    /**
     * Copies all of the mappings from the specified map to this map.
     * Each value of the specified map is appended to the list mapped to
     * its key in this map.
     *
     * @param t list of mappings to be stored in this map.
     */
    public void putAll(Map t)
    {
        Iterator lIter = t.keySet().iterator();
        Object lKey = null;
        Object lValue = null;
        
        while(lIter.hasNext())
        {
            lKey = lIter.next();

            // Each value of t is added as one element. A List value, such as one from another
            // HashMapList, is stored as a single element and not split into its contents.
            put(lKey, t.get(lKey));
        }
    }
    
    /**
     * Removes all mappings from this map. 
     */
    public void clear()
    {	
        mMap.clear();
    }

    /**
     * Removes the mappings from the list mapped to this key in this map. 
     *
     * @param pKey the key to clear in the Map.
     */
    public void clear(Object pKey)
    {	
        // The key stays mapped to an empty list, so containsKey and size() still count it.
        List lList = (List) mMap.get(pKey);

        if (lList == null)
            return;
        else
            lList.clear();
    }
    
    
    // Collection Views

    /**
     * Returns a set view of the keys contained in this map.  The set is 
     * backed by the map, so changes to the map are reflected in the set,
     * and vice-versa.
     *
     * @return a set view of the keys contained in this map.
     */
    public Set keySet()
    {
        return mMap.keySet();
    }
    
    /**
     * Returns a collection view of the values contained in this map.  The 
     * collection is backed by the map, so changes to the map are reflected in
     * the collection, and vice-versa.
     *
     * @return a collection view of the values contained in this map.
     */
    public Collection values()
    {
        // The elements here are the per-key Lists. Use allValues for the individual values.
        return mMap.values();
    }
    
    /**
     * Returns a collection view of ALL of the values contained in this map.<br>
     * 
     * This method copies all of the values contained in their respective
     * lists into one Collection.  NOTE:  This method does NOT create backed
     * views, so changes to the map are NOT reflected in the collection, and
     * vice-versa.  If you want changes reflected both ways, then you must
     * explicitly call this method each time to recreate the Collection.<br>
     *
     * @return a collection view of ALL of the values contained in this map.
     */
    public Collection allValues()
    {
        // Values come in the key iteration order of the HashMap, then in list order within each
        // key. A value stored under two keys appears twice.
        ArrayList lRet = new ArrayList();
        List lList = null;
        Iterator lIter = values().iterator();
        
        while (lIter.hasNext())
        {
            lList = (List) lIter.next();
            lRet.addAll(lList);
        }
        
        return lRet;
    }
    
    /**
     * Returns a set view of the mappings contained in this map.  Each element
     * in the returned set is a <tt>Map.Entry</tt> from a key to its list.  The
     * set is backed by the map, so changes to the map are reflected in the set,
     * and vice-versa.
     *
     * @return a set view of the mappings contained in this map.
     */
    public Set entrySet()
    {
        // Each entry's value is the live List for that key.
        return mMap.entrySet();
    }
}
