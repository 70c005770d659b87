package com.renrevik.db;

/**
 * Told after the transaction it is registered on has been rolled back.
 */
public interface ITransactionRollbackListener
{
    public void transactionRollbackOccurred(TransactionRollback pEvent);
}
