package com.renrevik.geneva.cache.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Wraps and observes an underlying <code>List</code> implementation.  The
 * observed <code>List</code> instance can be (ideally should be)
 * a second instsance of this class
 *
 * Deletions are stored in such a way that they may be cleared
 * manually on a key by key basis, or
 * simply cleared to release resources.
 *
 * @see DeletionHistoryMap
 * @see IDeletionHistory
 */
public class DeletionHistoryList
    implements List, IDeletionHistory, Cloneable
{

    //  Actual store of items in cache
    protected List mValidEntries = new ArrayList();

    /**
     * Holds each removed value once, in order of first deletion. A value leaves it when it is
     * added again.
     */
    protected List mDeletedEntries = new ArrayList();  //  Contains the objects that have been deleted

    /**
     * Creates an instance of this class observing a no other list.
     */
    public DeletionHistoryList()
    {
    }

    /**
     * Creates an instance of this class observing the given list.
     * @param pListToObserve The list the methods of which are to be observed.
     */
    public DeletionHistoryList(List pListToObserve)
    {
        // A null argument keeps the default empty ArrayList. A given list is observed directly,
        // not copied, so changes made to it elsewhere are not recorded as deletions.
        if(pListToObserve != null)
        {
            mValidEntries = pListToObserve;
        }
    }

	/** 
	 * Removes all of the elements from this list (optional operation). The list
	 * will be empty after this call returns.
	 */
	public void clear()
    {
        // Clearing empties both lists and records nothing as deleted.
        mValidEntries.clear();
        mDeletedEntries.clear();
    }

	/** 
	 * Returns <tt>true</tt> if this list contains no elements.
	 */
	public boolean isEmpty()
    {
        return mValidEntries.isEmpty();
    }

    /** 
     * Inserts the given object at the given position (optional operation).
     *
     * @param  pIndex element to insert the object before.
     * @param  pEntry object to insert.
     */
    public void add(int pIndex, Object pEntry)
    {
        // A value that is added back is no longer considered deleted.
        purgeDeletionEntries(pEntry);
        mValidEntries.add(pIndex, pEntry);
    }


    /**
     * Adds an object to end to this list.
     * @param  pEntry object to insert.
     */
    public boolean add(Object pEntry)
    {
        purgeDeletionEntries(pEntry);
        return mValidEntries.add(pEntry);
    }

  	/**
     * Inserts all of the elements in the specified collection at the end of
     * this list (optional operation).
  	 * @param  pCollection the collection to insert.
  	 * @return <tt>true</tt> if this list changed as a result of the call, <tt>false</tt> otherwise.
     */
  	public boolean addAll(Collection pCollection)
    {
        if(pCollection == null)
        {
            return false;
        }

        Iterator lIter = pCollection.iterator();
        Object lObj = null;
        boolean lRet = true;
        while(lIter.hasNext())
        {
            lObj = lIter.next();
            add(lObj);
        }

        // Returns true for any non-empty collection, without checking what each add returned.
        if(pCollection.size() == 0)
        {
            lRet = false;
        }

        return lRet;
    }

    /**
     * Adds all elements in the passed in <code>Collection</code> to this list at the given index.
     * @param pIndex  Index to begin insertion
     * @param pCollection  Collection to use.
     * @return  Whether the list was modified.
     */
  	public boolean addAll(int pIndex, Collection pCollection)
    {
        if(pCollection == null)
        {
            return false;
        }

        Iterator lIter = pCollection.iterator();
        Object lObj = null;
        boolean lRet = true;
        int lOffset = 0;
        while(lIter.hasNext())
        {
            lObj = lIter.next();
            // The offset keeps the collection's order: inserting a, b at index 2 puts a at 2 and b
            // at 3.
            add(pIndex + lOffset++, lObj);
        }

        if(pCollection.size() == 0)
        {
            lRet = false;
        }

        return lRet;
    }

	/** 
     * Returns <tt>true</tt> if this list contains the specified object.
     *
     * @param  pEntry object to find.
     * @return <tt>true</tt> if the object exists..
     */
    public boolean contains(Object pEntry)
    {
        return mValidEntries.contains(pEntry);
    }

  	/** 
  	 * Returns <tt>true</tt> if this list contains all of the elements of the
  	 * specified collection.
  	 */
    public boolean containsAll(Collection pCollection)
    {
        return mValidEntries.containsAll(pCollection);
    }

	/** 
	 * Returns the element at the specified position in this list.
	 * @param  pIndex index of element to return.
	 * @return the element at the specified position in this list.
	 */
	public Object get(int pIndex)
    {
        return mValidEntries.get(pIndex);
    }

  	/** 
  	 * Returns the index in this list of the first occurrence of the specified
  	 * element, or -1 if this list does not contain this element.
  	 */
	public int indexOf(Object pEntry)
    {
        return mValidEntries.indexOf(pEntry);
    }

  	/** 
  	 * Returns an iterator over the elements in this list in proper
  	 * sequence.
  	 */
	public Iterator iterator()
    {
        // Changes made through the returned iterators or sublists bypass the deletion history.
        return mValidEntries.iterator();
    }

  	/** 
  	 * Returns the index in this list of the last occurrence of the specified
  	 * element, or -1 if this list does not contain this element.
  	 */
  	public int lastIndexOf(Object pEntry)
    {
        return mValidEntries.lastIndexOf(pEntry);
    }

    /** 
     * Returns a list iterator of the elements in this list (in proper
     * sequence).
     */
    public ListIterator listIterator()
    {
        return mValidEntries.listIterator();
    }

    /** 
   	 * Returns a list iterator of the elements in this list (in proper
     * sequence), starting at the specified position in this list.
   	 * @param   pIndex   index of first element to be returned from the list iterator (by a call to next).
   	 */
	public ListIterator listIterator(int pIndex)
    {
        return mValidEntries.listIterator(pIndex);
    }

    /**
     * Removes the element at the specified position in this list (optional
     * operation).
     */
    public Object remove(int pIndex)
    {
        Object lVal = mValidEntries.remove(pIndex);
        // A value is recorded only once no equal copy remains. Removing one of two equal entries
        // records nothing; removing the second does.
        if(!contains(lVal))
        {
            recordDeletion(lVal);
        }

        return lVal;
    }

    /** Removes the first occurrence in this list of the specified element
      * (optional operation).
      */
    public boolean remove(Object pEntry)
    {
        boolean lRet = mValidEntries.remove(pEntry);
        // The check runs after removal, so a value that was never in the list is recorded as well.
        // Null is never recorded.
        if(!contains(pEntry))
        {
            recordDeletion(pEntry);
        }

        return lRet;
    }

  	/**
   	 * Removes from this list all the elements that are contained in the
     * specified collection (optional operation).
     * @param  pCollection collection that defines which elements will be removed from this list.
     * @return <tt>true</tt> if this list changed as a result of the call, <tt>false</tt> otherwise.
     */
    public boolean removeAll(Collection pCollection)
    {
        if(pCollection == null)
        {
            return false;
        }

        Iterator lIter = pCollection.iterator();
        Object lObj = null;
        boolean lRet = false;
        while(lIter.hasNext())
        {
            lObj = lIter.next();
            if(remove(lObj))
            {
                lRet = true;
            }
        }

        return lRet;
    }

  	/** 
  	 * Retains only the elements in this list that are contained in the
  	 * specified collection (optional operation).
  	 */
  	public boolean retainAll(Collection pCollection)
    {
        if(pCollection == null)
        {
            return false;
        }

        // Removal goes through the backing list's iterator, so that list must support
        // Iterator.remove.
        Iterator lIter = mValidEntries.iterator();
        Object lObj = null;
        boolean lRet = false;

        while(lIter.hasNext())
        {
            lObj = lIter.next();
            if(!pCollection.contains(lObj))
            {
                //  Remove this guy
                lIter.remove();
                if(!contains(lObj))
                {
                    //  Make sure we mark this thing as deleted.
                    //  If there's another guy in the list still...
                    //  then don't.
                    recordDeletion(lObj);
                }
                lRet = true;
            }
        }

        return lRet;
    }

  	/** 
  	 * Replaces the element at the specified position in this list with the
  	 * specified element (optional operation).
  	 */
  	public Object set(int pInd, Object pVal)
    {
        Object lObj = mValidEntries.set(pInd, pVal);
        // A value that is set back into the list is no longer considered deleted.
        purgeDeletionEntries(pVal);

        // Nothing is recorded if the replacement equals the replaced value or another copy of it
        // remains.
        if(!contains(lObj))
        {
            recordDeletion(lObj);
        }

        return lObj;
    }

    /**
     * Returns the number of elements in this list.  If this list contains
     * more than <tt>Integer.MAX_VALUE</tt> elements, returns
     * <tt>Integer.MAX_VALUE</tt>.
     *
     * @return the number of elements in this list.
     */
    public int size()
    {
        return mValidEntries.size();
    }

    /**
     * Returns a view of the portion of this list between the specified
     * fromIndex, inclusive, and toIndex, exclusive. (If fromIndex and toIndex
     * are equal, the returned list is empty.) The returned list is backed by
     * this list, so changes in the returned list are reflected in this list,
     * and vice-versa. The returned list supports all of the optional list
     * operations supported by this list.<p>
     *
     * This method eliminates the need for explicit range operations (of the
     * sort that commonly exist for arrays). Any operation that expects a list
     * can be used as a range operation by passing a subList view instead of a
     * whole list. For example, the following idiom removes a range of elements
     * from a list:
     *
     * <blockquote><pre>
     *      list.subList(from, to).clear();
     *
     * <p>
     * Similar idioms may be constructed for indexOf and lastIndexOf, and all
     * of the algorithms in the Collections class can be applied to a subList.
     *
     * <p>
     * The semantics of the list returned by this method become undefined if
     * the backing list (i.e., this list) is modified in any way other than via
     * the returned list.  (Structural modifications are those that change the
     * size of the list, or otherwise perturb it in such a fashion that
     * iterations in progress may yield incorrect results.)
     *
     * @param pFromIndex low endpoint (inclusive) of the subList.
     * @param pToIndex high endpoint (exclusive) of the subList.
     *
     * @return a view of the specified range within this list.

     * @throws IndexOutOfBoundsException for an illegal endpoint index value (fromIndex &lt; 0,
     * toIndex &gt; size, fromIndex &gt; toIndex).
     */
    public List subList(int pFromIndex, int pToIndex)
    {
        return mValidEntries.subList(pFromIndex, pToIndex);
    }

    /**
     * Returns an array containing all of the elements in this collection.
     *  If this collection makes any guarantees as to what order its elements
     * are returned by its iterator, this method must return the elements in
     * the same order.
     *
     * The returned array will be "safe" in that no references to it are
     * maintained by this collection.  (In other words, this method must
     * allocate a new array even if this collection is backed by an array).
     * The caller is thus free to modify the returned array.
     */
    public Object [] toArray()
    {
        return mValidEntries.toArray();
    }

    /**
     * Returns an array containing all of the elements in this collection.
     * If this collection makes any guarantees as to what order its elements
     * are returned by its iterator, this method must return the elements in
     * the same order.
     *
     * If the collection fits in the specified array, it is returned therein.
     * Otherwise, a new array is allocated with the runtime type of the
     * specified array and the size of this collection.
     *
     * If this collection fits in the specified array with room to spare
     * (i.e., the array has more elements than this collection), the element
     * in the array immediately following the end of the collection is set to
     * <tt>null</tt>.  This is useful in determining the length of this
     * collection <i>only</i>  if the caller knows that this collection does
     * not contain any <tt>null</tt> elements.)
     *
     * @param pArray the array into which the elements of this collection are
     *		to be stored, if it is big enough; otherwise, a
     *		new array of the same runtime type is allocated
     *		for this purpose.
     * @return an array containing the elements of this collection.
     */
    public Object [] toArray(Object [] pArray)
    {
        return mValidEntries.toArray(pArray);
    }

    /**
     * Returns a map essentially being a shallow clone of the deletions
     * for this set structure.
     * @return An unmodifiable map containing the objects that were deleted from this list.
     */
    public Map deletions()
    {
        Map lRet = new HashMap();
        Iterator lIter = null;
        List lDeletions = null;
        Object lObj = null;
        int i = 0;

        // Keys run 0, 1, 2 and onward as Long in deletion order. The result is a snapshot that
        // cannot be modified.
        lIter = mDeletedEntries.iterator();
        while(lIter.hasNext())
        {
            lDeletions = new LinkedList();

            lObj = lIter.next();
            lDeletions.add(lObj);

            //  Keyed by position in the deletion history.
            lRet.put(new Long(i++), lObj);
        }

        lRet = Collections.unmodifiableMap(lRet);

        return lRet;
    }

    /**
     * Clears all the deletions that are being held on to.
     *
     * @see #deletions
     */
    public void clearDeletionHistory()
    {
        mDeletedEntries.clear();
    }

    /**
     * Remove the deletion, if any, that is identified as the key.
     * @param pKey Key whose deletion is to be cleared.
     */
    public void clearDeletionHistory(Object pKey)
    {
        // The argument is matched against the deleted values themselves, not against the Long keys
        // returned by deletions().
        mDeletedEntries.remove(pKey);
    }

    /**
     * Place the object in the deletion records.
     * @param pVal Value of the object that is to be stored.
     */
    protected void recordDeletion(Object pVal)
    {
        if(pVal != null)
        {
            // Values are kept unique, so the single remove in purgeDeletionEntries clears a value
            // completely.
            if(!mDeletedEntries.contains(pVal))
            {
                mDeletedEntries.add(pVal);
            }
        }
    }

    /**
     * Remove the object from the deletion records.
     * @param pVal Value of the object that is to be purged.
     */
    protected void purgeDeletionEntries(Object pVal)
    {
        if(pVal != null)
        {
            if(mDeletedEntries.contains(pVal))
            {
                mDeletedEntries.remove(pVal);
            }
        }
    }

    /**
     * Per-key deletions are not tracked for lists; this always returns
     * an empty list.
     * @param pKey Key whose deletions are to be retrieved.
     * @return An empty list.
     */
    public List deletions(Object pKey)
    {
        // A new list is made on each call, so callers may modify it.
        return new LinkedList();
    }

    /**
     * Always call super.clone() for prudence sake.
     * @return A copy of this instance.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone copies references only. Both lists are replaced below so that the clone
        // shares neither.
        DeletionHistoryList lRet = (DeletionHistoryList)super.clone();

        // Relies on mDeletedEntries being an ArrayList, as it is when created by this class.
        lRet.mDeletedEntries = (ArrayList)((ArrayList)this.mDeletedEntries).clone();

        //  Create an empty list of the same type and copy the valid
        //  entries into it.
        try
        {
            // The valid list's class needs an accessible no-argument constructor; otherwise
            // cloning fails with CloneNotSupportedException.
            lRet.mValidEntries = (List)mValidEntries.getClass().newInstance();
            lRet.mValidEntries.addAll(this.mValidEntries);
        }
        catch(Exception e)
        {
            throw new CloneNotSupportedException("Can't clone the DeletionHistoryList " +
               "because it is impossible to make a copy of the valid entries list: " +
               e.getMessage());
        }

        return lRet;
    }
}
