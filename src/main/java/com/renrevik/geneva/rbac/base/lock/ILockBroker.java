package com.renrevik.geneva.rbac.base.lock;

import java.util.List;

/**
 * Intended to serve as a contract between a broker who owns an ILockBroker
 * implementation and a client that uses the broker for locks services.
 * In other words, this interface contract defines the interface a broker
 * must implement if he wishes to provide locks services.
 */
public interface ILockBroker
{
  /**
   * Retrieves a described ILock.  If a lock is not currently being held for
   * the described resource an ILock is returned.  Otherwise, this
   * method will block until the lock can be granted.
   */
  public ILock getLock( ILockable pLockable );

  /**
   * Retrieves a described ILock.  If a lock is not currently being held for
   * the described resource an ILock is returned.  Otherwise, this
   * method will block until the lock can be granted if the pBlock parameter
   * is true; otherwise, a LockHeldException is thrown if it was unable to
   * retrieve the lock.
   */
  public ILock getLock( ILockable pLockable, boolean pBlock );

  /**
   * Retrieves a list of locks for the specified resources.
   * Behavior is the same as getLocks( pLockables, true ).
   */
  public List getLocks( List pLockables );

  /**
   * Retrieves a list of locks for the specified resources.
   * Behavior is the same as the getLock() method with the exception that the
   * the method is guaranteed to either return ALL of the requested locks or
   * none.  In other words, either all of the requested locks are obtained or
   * no locks are obtained.
   */
  public List getLocks( List pLockables, boolean pBlock );

  /**
   * Releases a lock and removes it from the broker.
    @param pLock The lock to be released.
   */
  public void releaseLock( ILock pLock );

  /**
   * Releases a list of locks.
   @param pLocks The list of locks to release.
   */
  public void releaseLocks( List pLocks );

  /**
   * Returns true if described resource is currently locked.
   @param pLockable Object representing the resource to be examined.
   @return true if the resource is locked.
   */
  public boolean isLocked( ILockable pLockable );
}
