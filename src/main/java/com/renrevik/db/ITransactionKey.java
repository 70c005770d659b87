package com.renrevik.db;

/**
 * Marks an object that a cross-call (REX) transaction is bound to, such as a login token.
 * Equal keys reach the same transaction, so implementations define equals and hashCode.
 */
public interface ITransactionKey
{
}
