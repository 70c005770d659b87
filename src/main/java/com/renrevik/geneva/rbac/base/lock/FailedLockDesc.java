package com.renrevik.geneva.rbac.base.lock;

import java.util.Date;
import java.util.List;

/**
 * Describes a failed locks.  Used with the LockBrokerDefaultImpl.
 */
public class FailedLockDesc
{
  /**
   * List of ILockables that were requested.
   */
  private List mLockables = null;

  /**
   * ILockable that failed.
   */
  private ILockable mFailedLock = null;

  /**
   * Time the failed lock attempt was made.
   */
  private Date mFailedTime = new Date();

  /**
   * Constructor.
   */
  public FailedLockDesc( List pLockables,
      ILockable pFailedLock )
  {
    // The list is kept by reference, not copied. The failure time was already set when this object
    // was created.
    mLockables = pLockables;
    mFailedLock = pFailedLock;
  }
  /**
   * Returns the failed lock.
   */
  public ILockable getFailedLock()
  {
    return mFailedLock;
  }
  /**
   * Returns the list of requested ILockables.
   */
  public List getLockables()
  {
    return mLockables;
  }

  /**
   * Returns the time the failed lock attempt was made.
   */
  public Date getFailedTime()
  {
    return mFailedTime;
  }
}
