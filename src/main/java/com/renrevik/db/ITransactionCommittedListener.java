package com.renrevik.db;

/**
 * Told after the transaction it is registered on has been committed.
 */
public interface ITransactionCommittedListener
{
    public void transactionCommittedOccurred(TransactionCommitted pEvent);
}
