/*
 * Exercises DBconnection against a DBTEST table: id generation through getNextID, commit and
 * rollback with transaction listeners, cleanup of an open transaction, and REX transactions
 * spanning several connections that share one ITransactionKey. The helper count opens its own
 * connection, so it sees only committed rows, and insert works on whatever connection it is given.
 * beginREX binds a transaction to a key and a job id. Later connections made with that key join it
 * until a commit through that key clears it, or until cleanup plus clearREXTransaction by job id
 * kills it.
 */
package com.renrevik.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBconnectionTest
{
    @BeforeClass
    public static void createTable() throws Exception
    {
        DBconnection lConn = new DBconnection("test");
        // IF NOT EXISTS lets the table outlive repeated runs against the same database.
        lConn.getNewCursor().doSQL("CREATE TABLE IF NOT EXISTS DBTEST (ID BIGINT PRIMARY KEY, NAME VARCHAR(100))");
        lConn.cleanup();
    }

    private static int count(String pName) throws SQLException
    {
        DBconnection lConn = new DBconnection("count");
        try
        {
            DBcursorEx lCursor = lConn.getNewCursor();
            assertTrue(lCursor.selectOne("select count(*) from dbtest where name = " + lCursor.format(pName)));
            return lCursor.getInt(1);
        }
        finally
        {
            lConn.cleanup();
        }
    }

    private static void insert(DBconnection pConn, String pName) throws SQLException
    {
        // The insert goes through the given connection's native connection, so it joins any
        // transaction that connection has open.
        DBcursorEx lCursor = pConn.getNativeConnection().prepareCursor("insert into dbtest (id, name) values (?, ?)");
        lCursor.setLong(1, pConn.getNextID("DBTEST"));
        lCursor.setString(2, pName);
        assertEquals(1, lCursor.doSQL());
    }

    @Test
    public void nextIdsIncreaseAndReserveRanges() throws Exception
    {
        DBconnection lConn = new DBconnection("ids");
        // A fresh sequence starts at 50000, and names match regardless of case. getNextID(name, 5)
        // returns 50002 as the start of a block of five, so the next single call returns 50007.
        long lFirst = lConn.getNextID("dbtest_seq");
        assertEquals(50000, lFirst);
        assertEquals(lFirst + 1, lConn.getNextID("DBTEST_SEQ"));
        assertEquals(lFirst + 2, lConn.getNextID("dbtest_seq", 5));
        assertEquals(lFirst + 7, lConn.getNextID("dbtest_seq"));
        lConn.cleanup();
    }

    @Test
    public void missingRowStartsAboveTheTablesHighestId() throws Exception
    {
        DBconnection lConn = new DBconnection("ids");
        // With no sequence row for DBTEST_MAX, the next id is one above the highest ID in the
        // table: 72000 gives 72001.
        lConn.getNewCursor().doSQL("CREATE TABLE DBTEST_MAX (ID BIGINT)");
        lConn.getNewCursor().doSQL("INSERT INTO DBTEST_MAX VALUES (72000)");
        assertEquals(72001, lConn.getNextID("dbtest_max"));
        lConn.cleanup();
    }

    @Test
    public void idsAreNeitherRolledBackNorSharedAcrossThreads() throws Exception
    {
        DBconnection lConn = new DBconnection("ids");
        // The id drawn inside the transaction is not given back by the rollback. Four threads then
        // draw 25 ids each on their own connections, and 101 distinct values (1 + 4 × 25) show no
        // id was handed out twice.
        lConn.getNativeConnection().beginTransaction();
        long lId = lConn.getNextID("dbtest_threads");
        lConn.getNativeConnection().rollback();
        final Set lIds = Collections.synchronizedSet(new HashSet());
        lIds.add(lId);
        List lThreads = new ArrayList();
        for (int i = 0; i < 4; i++)
        {
            Thread lThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        DBconnection lOwn = new DBconnection("thread");
                        for (int j = 0; j < 25; j++)
                            lIds.add(Long.valueOf(lOwn.getNextID("dbtest_threads")));
                        lOwn.cleanup();
                    }
                    catch (SQLException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            };
            lThread.start();
            lThreads.add(lThread);
        }
        for (int i = 0; i < lThreads.size(); i++)
            ((Thread) lThreads.get(i)).join();
        assertEquals(101, lIds.size());
        lConn.cleanup();
    }

    /** Records the events it is told, as the transient caches and event queue do. */
    static class Listener implements ITransactionCommittedListener, ITransactionRollbackListener
    {
        /**
         * One string per event in arrival order; a commit entry also records fireEvents().
         */
        List mEvents = new ArrayList();

        public void transactionCommittedOccurred(TransactionCommitted pEvent)
        {
            mEvents.add("commit " + pEvent.getTransactionHashCode() + " " + pEvent.fireEvents());
        }

        public void transactionRollbackOccurred(TransactionRollback pEvent)
        {
            mEvents.add("rollback " + pEvent.getTransactionHashCode());
        }
    }

    private static Listener listen(DBconnection pConn) throws SQLException
    {
        Listener lListener = new Listener();
        // Listeners attach to the transaction the connection currently has, so beginTransaction
        // must come first.
        pConn.getNativeConnection().getTransaction().addTransactionCommittedListener(lListener);
        pConn.getNativeConnection().getTransaction().addTransactionRollbackListener(lListener);
        return lListener;
    }

    @Test
    public void commitKeepsRowsAndTellsCommittedListenersOnce() throws Exception
    {
        DBconnection lConn = new DBconnection("commit");
        assertNull(lConn.getTransaction());
        lConn.getNativeConnection().beginTransaction(false);
        Listener lListener = listen(lConn);
        // The hash is taken while the transaction still exists, since the connection has none
        // after commit.
        String lHash = lConn.getTransaction().hashCode() + "";
        insert(lConn, "committed");
        assertEquals(0, count("committed"));
        lConn.getNativeConnection().commit();
        // The second commit finds no transaction and adds no event, so the listener holds exactly
        // one commit.
        lConn.getNativeConnection().commit();
        assertEquals(1, count("committed"));
        // For this transaction, begun with false, the event reports fireEvents as false.
        assertEquals(Collections.singletonList("commit " + lHash + " false"), lListener.mEvents);
        assertNull(lConn.getNativeConnection().getTransaction());
        lConn.cleanup();
    }

    @Test
    public void rollbackDropsRowsAndTellsRollbackListeners() throws Exception
    {
        DBconnection lConn = new DBconnection("rollback");
        lConn.getNativeConnection().beginTransaction();
        Listener lListener = listen(lConn);
        String lHash = lConn.getTransaction().hashCode() + "";
        insert(lConn, "rolledback");
        lConn.getNativeConnection().rollback();
        assertEquals(0, count("rolledback"));
        assertEquals(Collections.singletonList("rollback " + lHash), lListener.mEvents);
        assertNull(lConn.getTransaction());
        lConn.cleanup();
    }

    @Test
    public void cleanupRollsBackAnUnfinishedTransaction() throws Exception
    {
        DBconnection lConn = new DBconnection("cleanup");
        lConn.getNativeConnection().beginTransaction();
        Listener lListener = listen(lConn);
        insert(lConn, "unfinished");
        // Cleanup with the transaction still open rolls it back, and the listener receives exactly
        // one event.
        lConn.cleanup();
        assertEquals(0, count("unfinished"));
        assertEquals(1, lListener.mEvents.size());
    }

    /** A login token, as AuthTokenBean is. */
    static class Key implements ITransactionKey
    {
    }

    /** Binds a REX transaction the way REXTransactionSubsystem does. */
    private static DBconnection beginREX(final ITransactionKey pKey, final long pJobID) throws SQLException
    {
        // The indicator handed to makeREXTransaction returns this connection, the job id and the
        // key, and keeps whatever thread id it is given.
        final DBconnection lConn = new DBconnection("begin", pKey);
        assertFalse(lConn.isInREXTransaction());
        lConn.getNativeConnection().beginTransaction(true);
        lConn.makeREXTransaction(new IConnectionIndicator()
        {
            int mThreadID = 0;

            public DBconnection getConnection()
            {
                return lConn;
            }

            public long getID()
            {
                return pJobID;
            }

            public ITransactionKey getKey()
            {
                return pKey;
            }

            public void setThreadID(int pThreadID)
            {
                mThreadID = pThreadID;
            }

            public int getThreadID()
            {
                return mThreadID;
            }
        });
        return lConn;
    }

    @Test
    public void rexTransactionIsSharedAcrossCallsUntilCommit() throws Exception
    {
        Key lKey = new Key();
        DBconnection lBegin = beginREX(lKey, 901);
        assertSame(lBegin, DBconnection.getREXTransactionConnectionByID(901));

        // A connection made with only the key joins the REX transaction; once a thread id is set
        // on its indicator, the beginning connection is found by that id as well.
        DBconnection lCall1 = new DBconnection(lKey);
        assertTrue(lCall1.isInREXTransaction());
        lCall1.getConnectionIndicator().setThreadID(Thread.currentThread().hashCode());
        assertSame(lBegin, DBconnection.getREXTransactionConnectionByThreadID(Thread.currentThread().hashCode()));
        insert(lCall1, "rex1");
        DBconnection lCall2 = new DBconnection(lKey);
        insert(lCall2, "rex2");
        // Both inserts sit in the shared uncommitted transaction, so count sees neither row yet.
        assertEquals(0, count("rex1") + count("rex2"));

        // A new keyed connection commits the shared transaction, and clearCrossCallTransaction
        // unbinds it. After that the job id lookup is null, and a fresh keyed connection is
        // neither in a REX transaction nor killed.
        DBconnection lCommit = new DBconnection("commit", lKey);
        lCommit.getNativeConnection().commit();
        lCommit.clearCrossCallTransaction();
        lCommit.cleanup();
        assertEquals(2, count("rex1") + count("rex2"));
        assertNull(DBconnection.getREXTransactionConnectionByID(901));
        DBconnection lAfter = new DBconnection(lKey);
        assertFalse(lAfter.isInREXTransaction() || lAfter.isKilled());
        lAfter.cleanup();
    }

    @Test
    public void killedRexTransactionRollsBackAndMarksItsKey() throws Exception
    {
        Key lKey = new Key();
        beginREX(lKey, 902);
        insert(new DBconnection(lKey), "killed");

        DBconnection lConn = DBconnection.getREXTransactionConnectionByID(902);
        // Cleanup of the shared connection rolls back its open transaction, and clearing by job id
        // ends the binding; the next keyed connection then reports isKilled.
        lConn.cleanup();
        DBconnection.clearREXTransaction(902);
        assertEquals(0, count("killed"));
        DBconnection lNext = new DBconnection(lKey);
        assertTrue(lNext.isKilled());
        assertFalse(lNext.isInREXTransaction());

        // Beginning a new REX transaction on the same key clears the killed mark.
        beginREX(lKey, 903);
        assertFalse(new DBconnection(lKey).isKilled());
        DBconnection.clearREXTransaction(903);
    }
}
