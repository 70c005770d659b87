package com.renrevik.db;

import com.renrevik.log4j.Category;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * One pooled JDBC connection with its open transaction and cursors. DBconnection hands it out;
 * connections that join a cross-call (REX) transaction share one.
 */
public class DBnativeConnection
{
    private static Category sLog = Category.getInstance(DBnativeConnection.class);

    private ConnectionCatalog.Entry mEntry;
    private Connection mConn;
    /** the open transaction, or null */
    Transaction mTransaction = null;
    private List mCursors = new ArrayList();
    /** the REX transaction this connection carries, or null */
    IConnectionIndicator mIndicator = null;

    DBnativeConnection(ConnectionCatalog.Entry pEntry) throws SQLException
    {
        mEntry = pEntry;
        mConn = pEntry.open();
    }

    /**
     * @return the JDBC connection, null once released
     */
    public Connection getConnection()
    {
        return mConn;
    }

    /**
     * @return the JDBC driver class name of the catalog
     */
    public String getDriver()
    {
        return mEntry.driver;
    }

    /**
     * @return a new cursor on this connection
     */
    public DBcursorEx getNewCursor()
    {
        return newCursor(null);
    }

    DBcursorEx newCursor(String pName)
    {
        DBcursorEx lCursor = new DBcursorEx(this, pName);
        synchronized (mCursors)
        {
            mCursors.add(lCursor);
        }
        return lCursor;
    }

    void removeCursor(DBcursorEx pCursor)
    {
        synchronized (mCursors)
        {
            mCursors.remove(pCursor);
        }
    }

    /**
     * @param pSql a statement with <code>?</code> placeholders
     * @return a new cursor holding the statement, ready for its parameters
     */
    public DBcursorEx prepareCursor(String pSql) throws SQLException
    {
        return prepareCursor(null, pSql);
    }

    /**
     * @param pCursorName name of the cursor, used in its log messages
     * @param pSql a statement with <code>?</code> placeholders
     */
    public DBcursorEx prepareCursor(String pCursorName, String pSql) throws SQLException
    {
        DBcursorEx lCursor = newCursor(pCursorName);
        lCursor.setSqlstmt(pSql);
        return lCursor;
    }

    /**
     * Same as prepareCursor(pSql): every prepared cursor is a new one.
     */
    public DBcursorEx prepareNewCursor(String pSql) throws SQLException
    {
        return prepareCursor(null, pSql);
    }

    /**
     * Begins a transaction whose committed listeners are told to fire their events.
     */
    public void beginTransaction() throws SQLException
    {
        beginTransaction(true);
    }

    /**
     * Begins a transaction; while one is open, it stays the transaction and this does nothing.
     *
     * @param pFireEvents passed to the committed listeners; false drops the events queued in it
     */
    public void beginTransaction(boolean pFireEvents) throws SQLException
    {
        if (mTransaction == null)
        {
            mConn.setAutoCommit(false);
            mTransaction = new Transaction(pFireEvents);
        }
    }

    /**
     * Commits the open transaction, if any, then tells its committed listeners.
     */
    public void commit() throws SQLException
    {
        Transaction lTransaction = mTransaction;
        if (lTransaction == null)
            return;
        mConn.commit();
        mTransaction = null;
        mConn.setAutoCommit(true);
        lTransaction.fire(true);
    }

    /**
     * Rolls back the open transaction, if any, then tells its rollback listeners.
     */
    public void rollback() throws SQLException
    {
        Transaction lTransaction = mTransaction;
        if (lTransaction == null)
            return;
        mTransaction = null;
        try
        {
            mConn.rollback();
            mConn.setAutoCommit(true);
        }
        finally
        {
            lTransaction.fire(false);
        }
    }

    /**
     * @return the open transaction, null when none is open
     */
    public ITransaction getTransaction() throws SQLException
    {
        return mTransaction;
    }

    /**
     * @return true when the JDBC connection accepted the isolation level
     */
    public boolean setTransactionIsolation(int pLevel)
    {
        try
        {
            mConn.setTransactionIsolation(pLevel);
            return true;
        }
        catch (SQLException e)
        {
            sLog.debug("Isolation level " + pLevel + " refused", e);
            return false;
        }
    }

    /**
     * Writes text into the large column of the row whose key column holds pID, inserting the row
     * when there is none. A binary column gets the text's UTF-8 bytes.
     */
    public boolean saveBlob(String pTable, String pKeyColumn, long pID, String pBlobColumn, String pData)
        throws SQLException
    {
        return store(pTable, pKeyColumn, pID, pBlobColumn, pData);
    }

    /**
     * Writes bytes into the large column of the row whose key column holds pID, inserting the row
     * when there is none. A character column gets the bytes read as UTF-8.
     *
     * @param pCursorName name used in log messages, may be null
     */
    public boolean saveBlob(String pTable, String pKeyColumn, long pID, String pBlobColumn, byte[] pData,
        String pCursorName) throws SQLException
    {
        sLog.debug((pCursorName == null ? "saveBlob" : pCursorName) + ": " + pTable + "." + pBlobColumn + " " + pID);
        return store(pTable, pKeyColumn, pID, pBlobColumn, pData);
    }

    private boolean store(String pTable, String pKeyColumn, long pID, String pColumn, Object pData)
        throws SQLException
    {
        // table and column names come from the calling code, the values go in as parameters
        try (Statement lStmt = mConn.createStatement())
        {
            boolean lBinary = DBcursorEx.isBinary(lStmt.executeQuery(
                "SELECT " + pColumn + " FROM " + pTable + " WHERE 1=0").getMetaData().getColumnType(1));
            Object lValue = pData;
            if (lBinary && pData instanceof String)
                lValue = ((String) pData).getBytes(StandardCharsets.UTF_8);
            else if (!lBinary && pData instanceof byte[])
                lValue = new String((byte[]) pData, StandardCharsets.UTF_8);
            int lRows;
            try (PreparedStatement lUpdate = mConn.prepareStatement(
                "UPDATE " + pTable + " SET " + pColumn + " = ? WHERE " + pKeyColumn + " = ?"))
            {
                lUpdate.setObject(1, lValue);
                lUpdate.setLong(2, pID);
                lRows = lUpdate.executeUpdate();
            }
            if (lRows == 0)
            {
                try (PreparedStatement lInsert = mConn.prepareStatement(
                    "INSERT INTO " + pTable + " (" + pKeyColumn + ", " + pColumn + ") VALUES (?, ?)"))
                {
                    lInsert.setLong(1, pID);
                    lInsert.setObject(2, lValue);
                    lRows = lInsert.executeUpdate();
                }
            }
            return lRows > 0;
        }
    }

    /**
     * Closes the cursors, rolls back an open transaction and returns the JDBC connection to the
     * pool. Does nothing once released.
     */
    void release()
    {
        if (mConn == null)
            return;
        Object[] lCursors;
        synchronized (mCursors)
        {
            lCursors = mCursors.toArray();
        }
        for (int i = 0; i < lCursors.length; i++)
            ((DBcursorEx) lCursors[i]).cleanup();
        try
        {
            rollback();
        }
        catch (SQLException e)
        {
            sLog.warn("Rollback on release failed", e);
        }
        mEntry.release(mConn);
        mConn = null;
    }
}
