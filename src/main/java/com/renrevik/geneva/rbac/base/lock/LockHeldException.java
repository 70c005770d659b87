/*
 * Unchecked exception the lock brokers throw when a requested lock key is already held.
 */
package com.renrevik.geneva.rbac.base.lock;

public class LockHeldException extends RuntimeException
{
  public LockHeldException() { super(); }

  public LockHeldException( String pMessage ) { super( pMessage ); }
}
