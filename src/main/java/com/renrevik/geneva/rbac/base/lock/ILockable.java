package com.renrevik.geneva.rbac.base.lock;

/**
 * Should be implemented by a class whose instance wishes to be an object
 * having a lock retrieved for it by an ILockBroker implementation.
 * This interface contracts that a Lockable object can serve as a unique identifier
 * placed on an object that may be placed in a "being updated" state.
 */
public interface ILockable
{
  /**
   * Get the unique key for this Lockable.
   * The Lockable must define a unique identifier for when it goes into
   * a "being updated" mode.
   */
  public String getLockKey();
}
