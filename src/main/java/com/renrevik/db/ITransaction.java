package com.renrevik.db;

/**
 * A database transaction that tells its listeners once, when it is committed or rolled back.
 */
public interface ITransaction
{
    public void addTransactionCommittedListener(ITransactionCommittedListener pListener);

    public void addTransactionRollbackListener(ITransactionRollbackListener pListener);
}
