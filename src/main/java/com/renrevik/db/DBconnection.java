package com.renrevik.db;

import com.renrevik.db.schema.TableDef;
import com.renrevik.log4j.Category;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A database connection for one unit of work, labelled with the caller's name and cleaned up in
 * a finally block. It takes a pooled JDBC connection when made (again on use after cleanup) and
 * gives it back in cleanup().
 * <p>
 * A connection made with the key (login token) of a running cross-call (REX) transaction shares
 * that transaction's native connection, so work done in separate calls commits or rolls back
 * together. REX transactions are registered by job id and by key; a transaction cleared with
 * clearREXTransaction leaves its key killed until a new one is made for it.
 */
public class DBconnection
{
    private static Category sLog = Category.getInstance(DBconnection.class);

    /** REX native connections by job id (Long) and by key */
    private static Map sByID = new HashMap();
    private static Map sByKey = new HashMap();
    /** keys whose REX transaction was cleared from outside (killed or timed out) */
    private static Set sKilled = new HashSet();

    private String mLabel;
    private String mCatalog;
    private DBnativeConnection mNative = null;
    private boolean mKilled = false;

    public DBconnection() throws SQLException
    {
        this(null, (String) null);
    }

    /**
     * @param pLabel the caller's name, used in log messages
     */
    public DBconnection(String pLabel) throws SQLException
    {
        this(pLabel, (String) null);
    }

    /**
     * @param pCatalog the catalog in database.properties, null for the default
     * @throws SQLException when no database connection can be had
     */
    public DBconnection(String pLabel, String pCatalog) throws SQLException
    {
        mLabel = pLabel;
        mCatalog = pCatalog;
        getNativeConnection();
    }

    public DBconnection(ITransactionKey pKey) throws SQLException
    {
        this(null, pKey);
    }

    /**
     * Joins the REX transaction bound to pKey, if one runs; else a connection of its own (none
     * yet when the key's transaction was killed).
     */
    public DBconnection(String pLabel, ITransactionKey pKey) throws SQLException
    {
        mLabel = pLabel;
        synchronized (sByKey)
        {
            DBnativeConnection lNative = (DBnativeConnection) sByKey.get(pKey);
            if (lNative != null && lNative.getConnection() != null)
                mNative = lNative;
            mKilled = sKilled.contains(pKey);
        }
        if (mNative == null && !mKilled)
            getNativeConnection();
    }

    /**
     * @return the native connection, taking a pooled JDBC connection when none is held
     */
    public DBnativeConnection getNativeConnection() throws SQLException
    {
        if (mNative == null || mNative.getConnection() == null)
            mNative = new DBnativeConnection(ConnectionCatalog.getInstance().get(mCatalog));
        return mNative;
    }

    public DBcursorEx getCursor() throws SQLException
    {
        return getNativeConnection().newCursor(mLabel);
    }

    /**
     * @return a new cursor, null when no database connection could be had
     */
    public DBcursorEx getNewCursor()
    {
        return getNewCursor(mLabel);
    }

    /**
     * @param pName name of the cursor, used in its log messages
     * @return a new cursor, null when no database connection could be had
     */
    public DBcursorEx getNewCursor(String pName)
    {
        try
        {
            return getNativeConnection().newCursor(pName);
        }
        catch (SQLException e)
        {
            sLog.error(mLabel + ": no database connection", e);
            return null;
        }
    }

    /**
     * @return the open transaction, null outside a transaction
     */
    public ITransaction getTransaction()
    {
        DBnativeConnection lNative = mNative;
        return lNative == null ? null : lNative.mTransaction;
    }

    /**
     * @return the columns and keys of a table, read from the database
     */
    public TableDef getTabledef(String pTable) throws SQLException
    {
        return new TableDef(getNativeConnection().getConnection(), pTable);
    }

    /**
     * Closes the cursors, rolls back an unfinished transaction and returns the JDBC connection to
     * the pool; a REX connection so ends its transaction.
     */
    public void cleanup()
    {
        if (mNative != null)
        {
            mNative.release();
            mNative = null;
        }
    }

    // ------------------------------------------------------------ ids

    /**
     * @return the next id of a table
     */
    public long getNextID(String pTable) throws SQLException
    {
        return getNextID(pTable, 1);
    }

    /**
     * Reserves pCount consecutive ids of a table in IDLISTSTORAGE, whose row holds the next free
     * id of each table (name upper-case). A missing row starts above the table's highest id and
     * at 50000 at least. The reservation is committed at once on a connection of its own, so no
     * rollback hands an id out twice.
     *
     * @return the first reserved id
     */
    public long getNextID(String pTable, int pCount) throws SQLException
    {
        String lName = pTable.toUpperCase();
        ConnectionCatalog.Entry lEntry = ConnectionCatalog.getInstance().get(mCatalog);
        Connection lConn = lEntry.open();
        try (PreparedStatement lUpdate = lConn.prepareStatement("UPDATE IDLISTSTORAGE SET ID = ID + ? WHERE TABLENAME = ?");
             PreparedStatement lSelect = lConn.prepareStatement("SELECT ID FROM IDLISTSTORAGE WHERE TABLENAME = ?");
             PreparedStatement lInsert = lConn.prepareStatement("INSERT INTO IDLISTSTORAGE (TABLENAME, ID) VALUES (?, ?)"))
        {
            lConn.setAutoCommit(false);
            for (int lTry = 0; ; lTry++)
            {
                lUpdate.setLong(1, pCount);
                lUpdate.setString(2, lName);
                if (lUpdate.executeUpdate() > 0)
                {
                    lSelect.setString(1, lName);
                    try (ResultSet lRs = lSelect.executeQuery())
                    {
                        lRs.next();
                        long lNext = lRs.getLong(1);
                        lConn.commit();
                        return lNext - pCount;
                    }
                }
                long lFirst = firstFreeID(lConn, lName);
                lInsert.setString(1, lName);
                lInsert.setLong(2, lFirst + pCount);
                try
                {
                    lInsert.executeUpdate();
                    lConn.commit();
                    return lFirst;
                }
                catch (SQLException e)
                {
                    // another thread or node created the row meanwhile: reserve from it
                    lConn.rollback();
                    if (lTry > 0)
                        throw e;
                }
            }
        }
        finally
        {
            lEntry.release(lConn);
        }
    }

    private static long firstFreeID(Connection pConn, String pName)
    {
        long lMax = 0;
        if (pName.matches("[A-Z_][A-Z0-9_]*"))
        {
            try (Statement lStmt = pConn.createStatement();
                 ResultSet lRs = lStmt.executeQuery("SELECT MAX(ID) FROM " + pName))
            {
                if (lRs.next())
                    lMax = lRs.getLong(1);
            }
            catch (SQLException e)
            {
                // not a table with an ID column: the floor alone applies
            }
        }
        return Math.max(lMax + 1, 50000);
    }

    /**
     * Ids are reserved in IDLISTSTORAGE on every call and none are held in memory, so a reset of
     * that table takes effect at once and there is nothing to drop.
     */
    public static void clearIDCache()
    {
    }

    // ------------------------------------------------------------ REX transactions

    /**
     * Binds the transaction open on this connection to the indicator's job id and key, so later
     * connections made with the key join it.
     */
    public void makeREXTransaction(IConnectionIndicator pIndicator) throws SQLException
    {
        DBnativeConnection lNative = getNativeConnection();
        synchronized (sByKey)
        {
            lNative.mIndicator = pIndicator;
            sByID.put(Long.valueOf(pIndicator.getID()), lNative);
            sByKey.put(pIndicator.getKey(), lNative);
            sKilled.remove(pIndicator.getKey());
        }
    }

    public boolean isInREXTransaction()
    {
        return mNative != null && mNative.mIndicator != null;
    }

    /**
     * @return true when made with a key whose REX transaction was killed or timed out
     */
    public boolean isKilled()
    {
        return mKilled;
    }

    /**
     * @return the indicator of the REX transaction, null outside one
     */
    public IConnectionIndicator getConnectionIndicator() throws SQLException
    {
        return mNative == null ? null : mNative.mIndicator;
    }

    /**
     * Unbinds the REX transaction of this connection (after its commit or rollback); the
     * connection stays open until cleanup().
     */
    public void clearCrossCallTransaction()
    {
        synchronized (sByKey)
        {
            if (isInREXTransaction())
                unregister(mNative.mIndicator.getID());
        }
    }

    private static DBnativeConnection unregister(long pJobID)
    {
        synchronized (sByKey)
        {
            DBnativeConnection lNative = (DBnativeConnection) sByID.remove(Long.valueOf(pJobID));
            if (lNative != null)
            {
                sByKey.remove(lNative.mIndicator.getKey());
                lNative.mIndicator = null;
            }
            return lNative;
        }
    }

    /**
     * Ends the REX transaction of a job from outside (kill, timeout): unregisters it, rolls back
     * what it left open and marks its key killed.
     */
    public static void clearREXTransaction(long pJobID)
    {
        DBnativeConnection lNative;
        synchronized (sByKey)
        {
            lNative = (DBnativeConnection) sByID.get(Long.valueOf(pJobID));
            if (lNative == null)
                return;
            sKilled.add(lNative.mIndicator.getKey());
            unregister(pJobID);
        }
        lNative.release();
    }

    /**
     * @return the connection of the job's REX transaction, null if none runs
     */
    public static DBconnection getREXTransactionConnectionByID(long pJobID) throws SQLException
    {
        IConnectionIndicator lIndicator;
        synchronized (sByKey)
        {
            DBnativeConnection lNative = (DBnativeConnection) sByID.get(Long.valueOf(pJobID));
            if (lNative == null)
                return null;
            lIndicator = lNative.mIndicator;
        }
        return lIndicator.getConnection();
    }

    /**
     * @param pThreadHash hash code of the thread last set on the indicator
     * @return the connection of the REX transaction worked in by that thread, null if none
     */
    public static DBconnection getREXTransactionConnectionByThreadID(int pThreadHash) throws SQLException
    {
        IConnectionIndicator lFound = null;
        synchronized (sByKey)
        {
            for (Iterator i = sByID.values().iterator(); i.hasNext() && lFound == null;)
            {
                IConnectionIndicator lIndicator = ((DBnativeConnection) i.next()).mIndicator;
                if (lIndicator.getThreadID() == pThreadHash)
                    lFound = lIndicator;
            }
        }
        return lFound == null ? null : lFound.getConnection();
    }
}
