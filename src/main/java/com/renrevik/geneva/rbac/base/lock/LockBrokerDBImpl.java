package com.renrevik.geneva.rbac.base.lock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Manages locks for ILockable objects.  The locks are kept in the database,
 * so that server nodes can share locks.
 */
public class LockBrokerDBImpl implements ILockBroker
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
   * ILock sleep time.
   */
  protected long mSleepTime = 1000; // 1 sec

  /**
   * Static id that serves as the ID for this server/JVM.
   */
  protected static String mServerKey = null;

  /**
   * Sets the static ID for this server.
   */
  public static void setServerKey( String pServerKey )
  {
    // The key is static, so all broker instances in this JVM share it. It is written to every lock
    // row this server inserts. If it was never set, null is written.
    mServerKey = pServerKey;
  }

  /**
   * Returns the static ID for this server.
   */
  public static String getServerKey()
  {
    return mServerKey;
  }

  /**
   * See ILockBroker.getLock().
   */
  public ILock getLock( ILockable pLockable )
  {
    return getLock( pLockable, true );
  }

  /**
   * See ILockBroker.getLock().
   */
  public List getLocks( List pLockables )
  {
    return getLocks( pLockables, true );
  }

  /**
   * See ILockBroker.releaseLock().
   */
  public void releaseLock( ILock pLock )
  {
    // Going through the batch path runs a single release in its own transaction.
    List lockList = new LinkedList();
    lockList.add( pLock );
    releaseLocks( lockList );
  }

  /**
   * See ILockBroker.releaseLocks().
   */
  public void releaseLocks( List pLocks )
  {
    String sql = null;
    List keysToRemove = new LinkedList();
    com.renrevik.db.DBconnection conn = null;
    com.renrevik.db.DBcursorEx cursor = null;

    try
    {
      conn = new com.renrevik.db.DBconnection( "LockBrokerDBImpl.releaseLocks" );
      // All deletes share one transaction, so either every listed lock row is removed or none is.
      conn.getNativeConnection().beginTransaction();
      cursor = conn.getNewCursor();

      Iterator lIter = null;
      lIter = pLocks.iterator();
      while( lIter.hasNext() )
      {
        ILock lock = (ILock)lIter.next();
        sql = "delete from entseclocks ";
        // Rows are deleted by lock key, not by lock id. This removes the row for that key
        // whichever server inserted it.
        sql += " where lockkey=" + cursor.format( lock.getLockedObject().getLockKey() );
        cursor.doSQL( sql );
      }
      conn.getNativeConnection().commit();
    }
    catch( Exception e )
    {
      if( conn != null ) try { conn.getNativeConnection().rollback(); }
      catch( java.sql.SQLException sqle)
      {
        sqle.printStackTrace();
      }
      e.printStackTrace();
      throw new RuntimeException( e.getMessage() );
    }
    finally
    {
      if( cursor != null )
        cursor.cleanup();
      if( conn != null )
        conn.cleanup();
    }
  }

  /**
   * See ILockBroker.getLock().
   */
  protected ILock getLock( com.renrevik.db.DBconnection conn, ILockable pLockable, boolean pBlock )
  {
    ILock newLock = null;
    String sql = null;
    boolean lHeld = false;
    List keysToRemove = new LinkedList();
    com.renrevik.db.DBcursorEx cursor = null;

    long lTries = 0;
    long lMaxTries = 3;
    // A blocking caller waits at most 3 tries of mSleepTime, about 3 s at the 1000 ms default. An
    // interrupted sleep does not count as a try.
    while( isLocked( conn, pLockable ) && pBlock && lTries < lMaxTries )
    {
      try { Thread.sleep( mSleepTime ); lTries++; } catch( InterruptedException ie ) { }
    }
    // The key is checked again after waiting. If it is still held, LockHeldException is thrown,
    // whether the caller is non-blocking or the tries ran out.
    if( !isLocked(conn, pLockable) )
    {
      try
      {
        cursor = conn.getNewCursor();
        long nextLockID = conn.getNextID( "ENTSECLOCKS" );
        sql = "insert into entseclocks(id, serverkey, lockkey) values ( ";
        sql += cursor.format( nextLockID ) + ", ";
        sql += cursor.format( getServerKey() ) + ", ";
        sql += cursor.format( pLockable.getLockKey() ) + ") ";
        // Nothing is committed here. The insert belongs to whatever transaction the caller's
        // connection holds; in getLocks it commits or rolls back with the whole set.
        // The lock key is unique, so the insert fails when another request took the key since the
        // check.
        if( cursor.doSQL( sql ) == 1 )
          newLock = new com.renrevik.geneva.rbac.base.lock.LockDefaultImpl( pLockable, nextLockID );
      }
      catch( Exception e )
      {
        throw new RuntimeException( e.getMessage() );
      }
      finally
      {
        if( cursor != null )
          cursor.cleanup();
      }
    }
    else
    {
      throw new LockHeldException( "Lock with key [" + pLockable.getLockKey() + "] is already being held." );
    }
    if( newLock == null )
      throw new LockHeldException( "Lock with key [" + pLockable.getLockKey() + "] is already being held." );

    return newLock;
  }

  /**
   * See ILockBroker.getLock().
   */
  public ILock getLock( ILockable pLockable, boolean pBlock )
  {
    com.renrevik.db.DBconnection conn = null;

    try
    {
      conn = new com.renrevik.db.DBconnection( "LockBrokerDBImpl.getLock" );
      return getLock( conn, pLockable, pBlock );
    }
    catch( LockHeldException e )
    {
      throw e;
    }
    catch( Exception e )
    {
      // Every other failure here leaves this method as a
      // plain RuntimeException with only the message.
      e.printStackTrace();
      throw new RuntimeException( e.getMessage() );
    }
    finally
    {
      if( conn != null )
        conn.cleanup();
    }
  }

  /**
   * See ILockBroker.getLocks().
   */
  public List getLocks( List pLockables, boolean pBlock )
  {
    java.util.Iterator lIter = null;
    ILockable lLockable = null;
    ILock lLock = null;
    List lRetLocks = new LinkedList();
    com.renrevik.db.DBconnection conn = null;

    long lTries = 0;
    long lMaxTries = 10;
    Map lObtainedLocks = new HashMap(); // use a map so a blocked reuqest is not part of the rtn-list
    try
    {
      conn = new com.renrevik.db.DBconnection( "LockBrokerDBImpl.getLock" );
      // Every insert for the set goes into this one transaction, so a rollback removes all rows
      // from the current attempt.
      conn.getNativeConnection().beginTransaction();
      // iterate over all of our lockables and attempt to acquire the lock
      lIter = pLockables.iterator();
      while( lIter.hasNext() )
      {
        lLockable = (ILockable)lIter.next();
        // pBlock is passed through, so each held item may wait about 3 s before the whole set is
        // retried. That allows up to 10 set-level retries.
        try
        {
          // if we have previously locked this instance, don't attempt to lock again
          if( !lObtainedLocks.containsKey( lLockable.getLockKey() ) )
            lLock = getLock( conn, lLockable, pBlock );
          else
            lLock = (ILock)lObtainedLocks.get( lLockable.getLockKey() );
          lObtainedLocks.put( lLock.getLockedObject().getLockKey(), lLock );
          // A lockable that appears twice adds the same ILock twice, so the list has one entry per
          // requested item.
          lRetLocks.add( lLock );
        }
        // we were unable to acquire a ILock for all entities, release obtained locks and exit
        catch( LockHeldException e )
        {
          // The rollback undoes this attempt's inserts. The iterator is then reset so that every
          // item is requested again.
          conn.getNativeConnection().rollback();
          if( pBlock && lTries < lMaxTries )
          {
            backoff();
            conn.getNativeConnection().beginTransaction();
            lIter = pLockables.iterator();
            lRetLocks.clear();  // ensure response list holds only locks granted in this attmp
            lObtainedLocks.clear();
            lTries++;
          }
          else
          {
            // This is passed through by the outer handler and leaves the method as a
            // LockHeldException carrying this message.
            throw new LockHeldException(
              "One or more of the requested locks, including [" + lLockable.getLockKey() + "], is being held by another party." );
          }
        }
      }
      // The transaction is committed only after every item has been inserted.
      conn.getNativeConnection().commit();
    }
    catch( LockHeldException e )
    {
      throw e;
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new RuntimeException( e.getMessage() );
    }
    finally
    {
      if( conn != null )
        conn.cleanup();
    }
    // can only get here if all locks could be acquired
    return lRetLocks;
  }

  /**
   * Causes the current thread to sleep for a short time to back-off from acquiring ILocks.
   */
  private void backoff()
  {
    // The sleep is uniform between 0 and mSleepTime, e.g. 0 to 1000 ms. Unlike the default
    // broker's backoff, it does not grow with the try count.
    try {  Thread.sleep( (long)(mSleepTime * Math.random()) ); }
    catch( InterruptedException e ) { }
  }

  protected boolean isLocked( com.renrevik.db.DBconnection conn, ILockable pLockable )
  {
    String sql = null;
    boolean locked = false;
    java.util.List keysToRemove = new java.util.LinkedList();
    com.renrevik.db.DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor();
      sql = "select count(*) from entseclocks ";
      sql += " where lockkey=" + cursor.format( pLockable.getLockKey() );
      if( cursor.selectOne( sql ) )
      {
        // A key counts as locked when at least one row exists for it, from any server.
        locked = cursor.getInt( 1 ) > 0;
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new RuntimeException( e.getMessage() );
    }
    finally
    {
      if( cursor != null )
        cursor.cleanup();
    }
    return locked;
  }

  /**
   * See ILockBroker.isLocked().
   */
  public boolean isLocked( ILockable pLockable )
  {
    com.renrevik.db.DBconnection conn = null;

    try
    {
      conn = new com.renrevik.db.DBconnection( "LockBrokerDBImpl.isLocked" );
      return isLocked( conn, pLockable );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      throw new RuntimeException( e.getMessage() );
    }
    finally
    {
      if( conn != null )
        conn.cleanup();
    }
  }
}
