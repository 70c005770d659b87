package com.renrevik.db;

import java.util.EventObject;

/**
 * Event of a committed transaction; its source is the transaction.
 */
public class TransactionCommitted extends EventObject
{
    public TransactionCommitted(Transaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * @return the hash code of the transaction as a string, the key under which listeners keep
     * their per-transaction state
     */
    public String getTransactionHashCode()
    {
        return getSource().hashCode() + "";
    }

    /**
     * @return the flag given to beginTransaction: false means events queued in the transaction
     * are dropped instead of fired
     */
    public boolean fireEvents()
    {
        return ((Transaction) getSource()).mFireEvents;
    }
}
