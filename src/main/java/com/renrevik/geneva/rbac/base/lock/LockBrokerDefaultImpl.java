package com.renrevik.geneva.rbac.base.lock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manages locks for ILockable objects.
 */
public class LockBrokerDefaultImpl implements ILockBroker
{
  /**
   * Maps locks to their unique ids.  The key is the ILock.getId().
   */
  Map mLocks = Collections.synchronizedMap(new HashMap());

  /**
   * Cross reference of locks.  The key is the ILockable.getLockKey() which
   * consists of the resource identifier for the resource being "held".  The mapped
   * value is the unique ILock.getId().  This map is for performance reason so we
   * don't have to iterate over the mLocks to find a lock.
   */
  Map mLockXRef = Collections.synchronizedMap(new HashMap());

  /**
   * Max size of the failed lock details list.
   */
  private static final int MAX_FAILED_LIST_SIZE = 10;

  /**
   * Circular buffer of failed lock requests.
   */
  protected List mFailedLockRequests =
    Collections.synchronizedList( new ArrayList() );

  /**
   * ILock sleep time.
   */
  protected long mSleepTime = 1000;

  /**
   * Last lock id assigned.
   */
  private int mLockId = 0;

  /**
   * Log4j category.
   */
  static com.renrevik.log4j.Category log =
    com.renrevik.log4j.Category.getInstance( LockBrokerDefaultImpl.class.getName() );

  /**
   * See ILockbroker.getLock().
   */
  public ILock getLock( ILockable pLockable )
  {
    return getLock( pLockable, true );
  }

  /**
   * See ILockbroker.getLock().
   */
  public List getLocks( List pLockables )
  {
    return getLocks( pLockables, true );
  }

  /**
   * See ILockbroker.releaseLock().
   */
  public void releaseLock( ILock pLock )
  {
    pLock.release();
    // The key must be the Long id, matching the put in getLock.
    mLocks.remove( new Long( pLock.getId() ) ); // remove the lock entry
    // remove the xref entry
    mLockXRef.remove( pLock.getOriginalKey() );
  }

  /**
   * See ILockbroker.releaseLocks().
   */
  public void releaseLocks( List pLocks )
  {
    java.util.Iterator lIter = null;

    lIter = pLocks.iterator();
    while( lIter.hasNext() )
    {
      releaseLock( (ILock)lIter.next() );
    }
  }

  /**
   * See ILockbroker.getLock().
   */
  public synchronized ILock getLock( ILockable pLockable, boolean pBlock )
  {
    boolean lHeld = false;
    ILock lLock = null;

    // Only locks granted by this broker instance, in this JVM, are visible.
    lHeld = mLockXRef.containsKey( pLockable.getLockKey() );
    if( pBlock )
    {
      //TODO: possibly implement a max tries/wait time programmatic option
      while( pBlock && lHeld )
      {
        try { wait( mSleepTime ); } catch( InterruptedException e )
        {
          System.err.println( "LockBroker getLock() interrupted." );
          e.printStackTrace();
        }
        lHeld = mLockXRef.containsKey( pLockable.getLockKey() );
      }
    }
    else if( !pBlock && lHeld )
    {
      throw new LockHeldException( "Lock with key [" + pLockable.getLockKey() + "] is already being held." );
    }

    // Ids start at 1 and are unique per broker instance. The int counter turns negative after
    // Integer.MAX_VALUE grants.
    lLock = new LockDefaultImpl( pLockable, ++mLockId );
    mLocks.put( new Long( lLock.getId() ), lLock );
    // Both maps are updated for every grant; releaseLock removes from both.
    mLockXRef.put( pLockable.getLockKey(), new Long( lLock.getId() ) );

    return lLock;
  }

  /**
   * See ILockBroker.getLocks()
   */
  public List getLocks( List pLockables, boolean pBlock )
  {
    java.util.Iterator lIter = null;
    ILockable lLockable = null;
    ILock lLock = null;
    List lRetLocks = new LinkedList();
    int lTries = 0;
    long lMaxTries = 10;
    Map lObtainedLocks = new HashMap(); // use a map so a blocked reuqest is not part of the rtn-list
    // iterate over all of our lockables and attempt to acquire the lock
    lIter = pLockables.iterator();
    while( lIter.hasNext() )
    {
      lLockable = (ILockable)lIter.next();
      try
      {
        // if we have previously locked this instance, don't attempt to lock again
        if( !lObtainedLocks.containsKey( lLockable.getLockKey() ) )
          lLock = getLock( lLockable, false );
        else
          lLock = (ILock)lObtainedLocks.get( lLockable.getLockKey() );
        lObtainedLocks.put( lLock.getLockedObject().getLockKey(), lLock );
        lRetLocks.add( lLock );
      }
      // we were unable to acquire a ILock for all entities, release obtained locks and exit
      catch( LockHeldException e )
      {
        releaseLocks( lRetLocks );
        if( pBlock && lTries < lMaxTries )
        {
          // Up to 10 retries are made, each after a longer random pause.
          backoff( lTries );
          lIter = pLockables.iterator();
          lRetLocks.clear();  // ensure response list holds only locks granted in this attmp
          lObtainedLocks.clear();
          lTries++;
        }
        else
        {
          // The failure is recorded before throwing.
          recordFailedLockRequest( pLockables, lLockable );
          throw new LockHeldException(
            "One or more of the requested locks, including [" + lLockable.getLockKey() + "], is being held by another party." );
        }
      }
    }
    log.debug( "method[getLocks] - obtainedLocks[" + lockToString(lRetLocks) + "]" );
    // can only get here if all locks could be acquired
    return lRetLocks;
  }

  /**
   * Records a failed lock request, keeping only the most recent ones.
   */
  private void recordFailedLockRequest( List lockables, ILockable lockable )
  {
    mFailedLockRequests.add( new FailedLockDesc( lockables, lockable ) );
    // At most 10 entries are kept; remove(0) drops the oldest.
    if( mFailedLockRequests.size() > MAX_FAILED_LIST_SIZE )
      mFailedLockRequests.remove( 0 );  // remove oldest
  }

  /**
   * Causes the current thread to sleep for a short time and then retry
   * acquiring locks.  The amount of time is variable based on the retry
   * count to prevent possible lock acquisition deadlock.
   */
  private void backoff( int pTries )
  {
    long lSleepTime = 0L;
    try
    {
      // For example, with mSleepTime 1000 and pTries 2 the sleep is 0 to 3000 ms, and at pTries 9
      // it is 0 to 10000 ms.
      lSleepTime = (long)(mSleepTime * Math.random() * ( (long)pTries + 1) );
      Thread.sleep( lSleepTime );
    }
    catch( InterruptedException e )
    {
      System.err.println( "LockBroker backoff() interrupted." );
      e.printStackTrace();
    }
  }
  /**
   * @see com.renrevik.geneva.rbac.base.lock.ILockBroker#isLocked
   */
  public boolean isLocked( ILockable pLockable )
  {
    return mLockXRef.containsKey( pLockable.getLockKey() );
  }

  /**
   * Returns a list of the failed lock request descriptors.
   * Decriptors are FailedLockDesc objects.  This method is intended to be
   * used for statistical purposes.
   */
  public List getFailedLockRequests()
  {
    // This is the live synchronized list, not a copy. Callers iterating over it must synchronize
    // on it.
    return mFailedLockRequests;
  }

  /**
   * Returns a map of the current held ILock.  The key is the ILock.getId().
   * This method is intended to be
   * used for statistical purposes.
   */
  public Map getHeldLocks()
  {
    // This is the live synchronized map, not a copy.
    return mLocks;
  }

  /**
   * Returns the lock keys of the given locks as a comma separated string.
   */
  private String lockToString(List pLocks)
  {
    StringBuffer lStringBuffer = null;
    ILock lLock = null;
    java.util.Iterator lIteratror = null;

    lStringBuffer = new StringBuffer();
    lIteratror = pLocks.iterator();
    while(lIteratror.hasNext())
    {
      lLock = (ILock)lIteratror.next();
      // Each key is followed by a comma, including the last one. An empty list gives an empty
      // string.
      lStringBuffer.append(lLock.getLockedObject().getLockKey() + ",");
    }

    return lStringBuffer.toString();
  }
}
