package com.renrevik.db;

import java.util.EventObject;

/**
 * Event of a rolled-back transaction; its source is the transaction.
 */
public class TransactionRollback extends EventObject
{
    public TransactionRollback(Transaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * @return the hash code of the transaction as a string
     */
    public String getTransactionHashCode()
    {
        return getSource().hashCode() + "";
    }
}
