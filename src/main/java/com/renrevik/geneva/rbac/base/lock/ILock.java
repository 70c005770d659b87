package com.renrevik.geneva.rbac.base.lock;

/**
 * Serves as a lock for an ILockable object.  A client of an ILockBroker receives
 * and ILock object when one successfully obtains a lock.
 */
public interface ILock
{
  /**
   * Set unique id for this ILock.
   */
  public void setId( long pId );

  /**
   * Get unique id for this ILock.
   */
  public long getId();

  /**
   * Returns the locked object.
   */
  public ILockable getLockedObject();

  /**
   * Returns the original key of the locked object.
   */
  public Object getOriginalKey();

  /**
   * Refresh.
   */
  public void refresh();

  /**
   * Release.
   */
  public void release();
}
