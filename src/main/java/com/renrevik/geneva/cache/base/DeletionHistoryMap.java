package com.renrevik.geneva.cache.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
* Wrapper class for Map which keeps track of the current valid entries.
* This class keeps track of removed entries by <b>key</b>.
*
* The removal history can be preserved by taking a snapshot of the
* deletions() Map, and cleared via clearDeletionHistory(), which deletes
* all mappings (or the mappings for a single key).
*/
public class DeletionHistoryMap implements Map, IDeletionHistory, Cloneable {
	/**
	* Current valid entries
	*/
	protected Map mValidEntries = new HashMap();

	/**
	* A history of removed entries
	*/
	protected Map mDeletedEntries = new HashMap();

	/**
	* Empty constructor which uses the default HashMap as the wrapped Map
	*/
	public DeletionHistoryMap() {
	}

	/**
	* Constructor with Map to observe changes to.
	* @param pMapToObserve Map to observe
	*/
	public DeletionHistoryMap(Map pMapToObserve) {
		// Null keeps the default HashMap; otherwise this exact map is wrapped, not copied, so
		// direct changes to it skip the history.
		if(pMapToObserve != null) {
			mValidEntries = pMapToObserve;
		}
	}

	/**
	* Remove all the mappings and the deletion history
	*/
	public void clear() {
		// Unlike remove(), nothing is recorded; the history is wiped too.
		mValidEntries.clear();
		mDeletedEntries.clear();
	}


	/**
	* Does this cache contain the key in the mapping?
	*
	* @param pKey key is checked
	* @return boolean if contains key
	*/
	public boolean containsKey(Object pKey) {
		return mValidEntries.containsKey(pKey);
	}


	/**
	* Check if the value is contained in the Map
	*
	* @param pValue value to check for
	* @return boolean if contains value
	*/
	public boolean containsValue(Object pValue) {
		return mValidEntries.containsValue(pValue);
	}

	/**
	* Return the Set of Entry values.
	* @return Set of KeyEntry values.
	*/
	public Set entrySet() {
		// Edits made through this view, keySet() or values() reach the wrapped map without being
		// recorded.
		return mValidEntries.entrySet();
	}

	/**
	* Get a mapping value given a key.
	* @param pKey key of the mapping to get
	* @return value associated with the key
	*/
	public Object get(Object pKey) {
		return mValidEntries.get(pKey);
	}

	/**
	* Is the mapping empty?
	* @return boolean if no keys exist in the map
	*/
	public boolean isEmpty() {
		return mValidEntries.isEmpty();
	}

	/**
	* Retrieve a Set of all valid keys
	* @return Set of keys
	*/
	public Set keySet() {
		return mValidEntries.keySet();
	}

	/**
	* Put a key and value into the mapping
	*
	* @param pKey mapping's key
	* @param pVal mapping's value
	* @return Object previously associated with the key
	*/
	public Object put(Object pKey, Object pVal) {
		Object lVal = null;

		// Purging first revives a returning value: put(k,A), put(k,B), put(k,A) leaves history
		// [B], not [A, B].
		purgeDeletionEntries(pKey, pVal);

		if(containsKey(pKey)) {
			if((lVal = get(pKey)) != null) {
				// Only a non-null old value that is a different object by reference is recorded.
				if(lVal != pVal) {
					// Save the removal
					recordDeletion(pKey, lVal);
				}
			}
		}
		return mValidEntries.put(pKey, pVal);
	}

	/**
	* Put all mappings into the map
	* <p>
	* @param pMap mappings to add to the map
	*/
	public void putAll(Map pMap) {
		Iterator lIter = pMap.keySet().iterator();
		Object lKey = null;
		while (lIter.hasNext()) {
			lKey = lIter.next();
			put(lKey, pMap.get(lKey));
		}
	}

	/**
	* Remove an element from the mapping
	*
	* @param pKey key to the mapping to be removed
	* @return Object previously associated with the key
	*/
	public Object remove(Object pKey) {
		Object lVal = null;
		// A missing key records no value but still gets an empty history list.
		lVal = mValidEntries.remove(pKey);

		// Save the removal
		recordDeletion(pKey, lVal);

		// Return the removed value, per normal behavior
		return lVal;
	}


	/**
	* Cache size
	* @return int cache size
	*/
	public int size() {
		return mValidEntries.size();
	}

	/**
	* Values in the map
	* @return Collection values in the cache
	*/
	public Collection values() {
		return mValidEntries.values();
	}


	/**
	* Retrieve a unmodifiable Map of mappings that hold keys to Lists of
	* previous non-active values.  When keys are added and removed, this Map
	* will be updated to show the deletion history.
	*
	* @return Map of keys to Lists of non-active values
	*/
	public Map deletions() {
		// A live read-only view, not a snapshot; copy it to keep the history as it stands.
		return Collections.unmodifiableMap(mDeletedEntries);
	}


	/**
	* Retrieve an unmodifiable list of previous values for the given key.
	* If the key is found neither in the valid entries nor in the deletion
	* history, null is returned.
	*
	* @param pKey key to get previous values from the deletion list
	* @return List of objects previously deleted from this key
	*/
	public List deletions(Object pKey) {
		List lRet = null;

		// First, check if the key exists in either the Valid mapping,
		// or in the Deleted mapping
		if (mValidEntries.containsKey(pKey) ||
			mDeletedEntries.containsKey(pKey)) {
			// May create an empty list, so a valid key without history appears in deletions()
			// afterwards.
			lRet = retrieveDeletedList(pKey);
			lRet = Collections.unmodifiableList(lRet);
		}

		// Return the previous values for this key
		return lRet;
	}


	/**
	* Reset the Map of deletions.  Returns nothing and simply
	* clears the internal Map of keys and previous deleted values.
	*/
	public void clearDeletionHistory() {
		mDeletedEntries.clear();
	}


	/**
	* Reset the List of deletions for a key.  Returns nothing and simply
	* clears the internal list of previous values for the given key.
	* @param pKey key to delete previous List from
	*/
	public void clearDeletionHistory(Object pKey) {
		mDeletedEntries.remove(pKey);
	}


	protected void recordDeletion(Object pKey, Object pVal) {
		List lDeletionList = retrieveDeletedList(pKey);
		if (pVal != null) {
			// contains() uses equals(), so a key's list never holds two equal values.
			if (!lDeletionList.contains(pVal)) {
				lDeletionList.add(pVal);
			}
		}
	}


	protected void purgeDeletionEntries(Object pKey, Object pVal) {
		List lDeletionList = retrieveDeletedList(pKey);
		if (pVal != null) {
			if (lDeletionList.contains(pVal)) {
				lDeletionList.remove(pVal);
			}
		}
	}


	protected List retrieveDeletedList(Object pKey) {
		List lDeletedList = null;

		lDeletedList = (List) mDeletedEntries.get(pKey);

		// If the key doesn't exist in the map, create a
		// new ArrayList for it.
		if (lDeletedList == null) {
			// Stores a new list for any unknown key, so keys that were merely put or removed show
			// in deletions() with an empty list.
			lDeletedList = new ArrayList();
			mDeletedEntries.put(pKey, lDeletedList);
		}
		return lDeletedList;
	}

	public Object clone() throws CloneNotSupportedException {
        // super.clone() copies field references, so both maps are replaced below; the per-key
        // lists are copied too.
        DeletionHistoryMap lRet = (DeletionHistoryMap) super.clone();

        // Clone the Map of deleted entries
        lRet.mDeletedEntries = (HashMap)((HashMap)mDeletedEntries).clone();
        Iterator lDelIter = lRet.mDeletedEntries.entrySet().iterator();
        while (lDelIter.hasNext()) {
            Map.Entry lEntry = (Map.Entry) lDelIter.next();
            lEntry.setValue(new ArrayList((List) lEntry.getValue()));
        }

        // Clone the Map of valid entries
			   try {
            // Needs a no-argument constructor on the map's class, or a Comparator one for a sorted
            // map with a comparator; any failure here becomes CloneNotSupportedException.
            Comparator lComparator = (mValidEntries instanceof SortedMap) ? ((SortedMap) mValidEntries).comparator() : null;
            lRet.mValidEntries = (lComparator != null
                ? mValidEntries.getClass().getConstructor(new Class[] {Comparator.class}).newInstance(new Object[] {lComparator})
                : mValidEntries.getClass().newInstance());

		    lRet.mValidEntries.putAll(mValidEntries);
        }
        catch (Exception exp) {
				throw new CloneNotSupportedException("Can't clone the DeletionHistoryMap because it is impossible to make a copy of " +
					"the valid entries map: " + exp.getMessage());
			}

			return lRet;
	}

}
