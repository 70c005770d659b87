package com.renrevik.db;

import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * An open transaction of a DBnativeConnection. Its listeners are told once, when it ends: the
 * committed listeners after a commit, the rollback listeners after a rollback. A listener that
 * fails is logged and the others are still told.
 */
public class Transaction implements ITransaction
{
    private static Category sLog = Category.getInstance(Transaction.class);

    boolean mFireEvents;
    private List mCommittedListeners = new ArrayList();
    private List mRollbackListeners = new ArrayList();

    Transaction(boolean pFireEvents)
    {
        mFireEvents = pFireEvents;
    }

    public synchronized void addTransactionCommittedListener(ITransactionCommittedListener pListener)
    {
        if (!mCommittedListeners.contains(pListener))
            mCommittedListeners.add(pListener);
    }

    public synchronized void addTransactionRollbackListener(ITransactionRollbackListener pListener)
    {
        if (!mRollbackListeners.contains(pListener))
            mRollbackListeners.add(pListener);
    }

    /**
     * Tells the listeners of the given kind that the transaction ended, and forgets all listeners.
     */
    void fire(boolean pCommitted)
    {
        Object[] lListeners;
        synchronized (this)
        {
            lListeners = (pCommitted ? mCommittedListeners : mRollbackListeners).toArray();
            mCommittedListeners.clear();
            mRollbackListeners.clear();
        }
        for (int i = 0; i < lListeners.length; i++)
        {
            try
            {
                if (pCommitted)
                    ((ITransactionCommittedListener) lListeners[i]).transactionCommittedOccurred(new TransactionCommitted(this));
                else
                    ((ITransactionRollbackListener) lListeners[i]).transactionRollbackOccurred(new TransactionRollback(this));
            }
            catch (RuntimeException e)
            {
                sLog.error("Transaction listener failed: " + lListeners[i], e);
            }
        }
    }
}
