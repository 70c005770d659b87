package com.renrevik.geneva.cache.base;

import com.renrevik.db.ITransaction;
import com.renrevik.db.ITransactionCommittedListener;
import com.renrevik.db.ITransactionRollbackListener;
import com.renrevik.db.TransactionCommitted;
import com.renrevik.db.TransactionRollback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Transient Cache caches items allow uncommitted changes to a cache.
* To preserve cache integrity, the size and expiration of items are not dealt
* with.
*/
public class TransientCache implements ITransactionCommittedListener,ITransactionRollbackListener {

   public Map mTransientCache = null;	// transient cache
   private List mRemovalList = null;	// lists all removed keys
   private ICache mParentCache = null;	// persistent cache

	private ITransaction mTransaction = null;  // store reference to current transaction

  /**
   * TransientCache constructor.
   *
   * @param pConn current transaction object
   * @param pParentCache cache that the transient cache is associated with
   * @exception Exception thrown when pConn is null
   */
   public TransientCache(ITransaction pConn, ICache pParentCache) throws Exception {
      mTransientCache = new HashMap();
      mRemovalList = new ArrayList();

      mParentCache = pParentCache;

      // only initialize fields when transaction is valid
      if (pConn != null) {
        mTransaction = pConn;
			   // Either listener detaches this cache from the parent when the transaction ends.
			   mTransaction.addTransactionCommittedListener(this);
			   mTransaction.addTransactionRollbackListener(this);
      }
      else {
        // Null is rejected because both listeners must be registered on a transaction.
        throw new Exception("Unable to create TransientCache: Connection is either null or not in a transaction.");
      }
   }

   /**
   * Get object from the cache.
   * If non-null, transient objects take precedence over persistent information.
   *
   * @param pObj Key for object to retrieve
   * @return Object
   */
  public Object get(Object pObj) {
    Object lTransientObj = mTransientCache.get(pObj);

    // A stored null counts as absent and falls through to the parent, so put(k, null) cannot hide
    // a parent value.
    if (lTransientObj != null) {
      return lTransientObj;
    }

    // do lookup in parent cache if the key was
    // not included in the trasient cache and
    // is not contained in the removal list
    if (!mRemovalList.contains(pObj)) {
      // The parent is asked with a null transaction.
      return mParentCache.get(null,pObj);
    }
    else {
      return null;
    }
  }

   /**
   * Does this cache contain the key in the mapping?
   * @param pKey key is checked
   * @return boolean if a non-null value is found for the key
   */
  public boolean containsKey(Object pKey) {
    // True only for a non-null value, from here or from the parent.
    return get(pKey) != null;
  }

   /**
    * Puts value object into the transient cache.
    *
    * @param pKey key to object
    * @param pVal object to put into the cache
	 *
	 * @return Object previously associated with the key in the transient cache
    */
   public Object put(Object pKey, Object pVal) {
      // Does not clear a pending removal: after remove(k) then put(k, v), get(k) returns v, yet
      // commit still removes k from the parent.
      return mTransientCache.put(pKey, pVal);
   }

   /**
    * Put all of the mappings into the transient cache
    *
    * @param pMap mappings to add to the cache
    */
   public void putAll(Map pMap) {
      mTransientCache.putAll(pMap);
   }

   /**
    * Removes object from the transient cache and adds it to the removal list.
    *
    * @param pKey object's unique identifiers
	* @return Object just removed from the cache
    */
   public Object remove(Object pKey) {
      // Recorded even if the key was absent, and repeated removals add duplicates to the list.
      mRemovalList.add(pKey);
      return mTransientCache.remove(pKey);
   }

   /**
    * If transaction is successfully committed,
    * the cache is updated and then removed.
    * @param evt transaction commit event
    */
   public void transactionCommittedOccurred(TransactionCommitted evt) {
	  // Detached first, so that the removals below do not reach this cache's own removal list.
	  mParentCache.removeTransientCache(mTransaction);
    Iterator i = mRemovalList.iterator();
	  // remove any objects from persistent cache 
    // that have been deleted/moved during this transaction
    while (i.hasNext()) { 
      // Only removals reach the parent here; values put in this cache are not copied across.
      mParentCache.remove(null,i.next());
    }
   }

   /**
    * If transaction is rollbacked, transient cache is
    * removed. No change is made to the persistent cache.
    * @param evt transaction rollback event
    */
   public void transactionRollbackOccurred(TransactionRollback evt) {
	   mParentCache.removeTransientCache(mTransaction);
   }
}
