package com.renrevik.db;

import java.sql.SQLException;

/**
 * Binds a cross-call (REX) transaction: its connection, the id of the job that records it, the
 * key (login token) of the calls that join it, and the hash of the thread last working in it.
 */
public interface IConnectionIndicator
{
    public DBconnection getConnection() throws SQLException;

    public long getID();

    public ITransactionKey getKey();

    public void setThreadID(int pThreadID);

    public int getThreadID();
}
