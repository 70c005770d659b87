package com.renrevik.geneva.rbac.base.lock;

/**
 * Default implementation of an ILock object.
 */
public class LockDefaultImpl implements ILock
{
  /**
   * Unique id of this lock.
   */
  long mId = 0L;

  /**
   * Reference to the object locked by this ILock.
   */
  ILockable mLockedObject = null;

  /**
   * Original key for the locked item.
   *  (this is used to remove the XRef lock entry)
   */
  Object mOriginalKey = null;

  /** Default no-arg Constructor */
  public LockDefaultImpl()
  {
    // This leaves the locked object and original key null and the id at 0.
    super();
  }

  /**
   * Constructor.
   */
  public LockDefaultImpl( ILockable pLockedObj, long pId )
  {
    super();
    // pLockedObj must not be null. The key is read once here, and getOriginalKey keeps returning
    // this value.
    mLockedObject = pLockedObj;
    // save the original lockable key for later cleanup
    mOriginalKey = pLockedObj.getLockKey();
    mId = pId;
  }

  /**
   * See ILock.getId.
   */
  public long getId()
  {
    return mId;
  }

  /**
   * See ILock.getLockedObject.
   */
  public ILockable getLockedObject()
  {
    return mLockedObject;
  }

  /**
   * See ILock.refresh().
   */
  public void refresh()
  {
    // do nothing for this implementation
  }

  /**
   * See ILock.setId.
   */
  public void setId( long pId )
  {
    // Changing the id does not update broker maps that are keyed by the old id.
    mId = pId;
  }

  /**
   * @see com.renrevik.geneva.rbac.base.lock.ILock#release
   */
  public void release()
  {
    // do nothing for this implementation
  }

  /**
   * Returns the original ILockable key.
   */
  public Object getOriginalKey()
  {
    return mOriginalKey;
  }
}
