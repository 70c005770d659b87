/*
 * Checks that asset lifecycle calls on AssetFactory queue form letters in SMTPQUEUE only after
 * commit and that a rollback drops them. It also checks that an asynchronous handler's work
 * survives the caller's rollback, that carbon-copy addresses are added, and that letters still go
 * out for an unknown updater and for a lightweight unsubmit. Each test gets its own connection,
 * which cleanup releases.
 */
package com.renrevik.cmee.event;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.first;
import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.email.CarbonCopyList;
import com.renrevik.cmee.email.CarbonCopyListFactory;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.LightweightAssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import org.junit.After;
import org.junit.Test;

/**
 * Asset lifecycle events reach the handlers AssetFactory registers in EVENTHANDLERS: inside a
 * transaction they fire on commit and are dropped on rollback, and the handlers queue their form
 * letters in SMTPQUEUE with the substitutions filled and the carbon-copy list added.
 */
public class AssetEventsTest {
    private final AssetFactory mFactory = AssetFactory.getInstance();
    private final DBconnection mConn;

    public AssetEventsTest() throws Exception {
        mConn = new DBconnection("AssetEventsTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    /**
     * Finds the queued letter by program and by an asset name in the subject, and gives null when
     * no letter is queued.
     */
    private String letter(String pColumn, String pProgram, String pAsset) throws Exception {
        return first(mConn, "select " + pColumn + " from smtpqueue where program = ? and subject like ?", pProgram, "%" + pAsset + "%");
    }

    @Test
    public void lettersAreQueuedOnCommitAndDroppedOnRollback() throws Exception {
        long lID = asset(mConn, "Event commit").getID();
        mConn.getNativeConnection().beginTransaction();
        mFactory.accept(mConn, lID, 1);
        // Inside the open transaction the accept letter is not queued yet.
        assertEquals(null, letter("message", "asset_accept", "Event commit"));
        mConn.getNativeConnection().commit();
        // The asset name, version and user are filled into the letter's text.
        assertEquals("Event commit (1.0) was accepted by admin (admin@localhost).", letter("message", "asset_accept", "Event commit"));
        assertEquals("admin@localhost", letter("mailto", "asset_accept", "Event commit"));
        assertEquals("registrar@localhost", letter("mailfrom", "asset_accept", "Event commit"));

        mConn.getNativeConnection().beginTransaction();
        mFactory.register(mConn, lID, 1);
        mConn.getNativeConnection().rollback();
        // The rollback drops both the registration letter and the registration itself, so
        // registered-by reads 0.
        assertEquals(null, letter("id", "asset_registered", "Event commit"));
        assertEquals(0, mFactory.get(mConn, lID).getRegisteredByID());
    }

    @Test
    public void anAsynchronousHandlerKeepsItsWorkWhenTheCallerRollsBack() throws Exception {
        // The ID is taken before the handler runs, so the test can look up the row later.
        final long lID = mConn.getNextID("VENDORS");
        AsynchronousEventHandler lHandler = new AsynchronousEventHandler() {
            public void init(DBconnection pConn) {
            }

            protected void fire() {
                try {
                    // the handler's mConn
                    DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor("insert into vendors (id, name) values (?, 'Async vendor')");
                    // This insert runs on the handler's own connection, not the test's, so the
                    // test's rollback cannot undo it.
                    lCursor.setLong(1, lID);
                    lCursor.doSQL();
                    lCursor.cleanup();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        mConn.getNativeConnection().beginTransaction();
        // join waits for the handler's work to finish before the rollback and the check.
        lHandler.fire(null, null, mConn);
        lHandler.join();
        mConn.getNativeConnection().rollback();
        assertEquals("Async vendor", first(mConn, "select name from vendors where id = ?", lID));
    }

    @Test
    public void carbonCopyListsAddTheirAddresses() throws Exception {
        CarbonCopyList lList = new CarbonCopyList();
        lList.addEmail("copy@example.org");
        // Saves a list holding one address; the finally block saves an empty list again, so later
        // tests get no copy.
        CarbonCopyListFactory.getInstance().save(mConn, lList, 1);
        try {
            long lID = asset(mConn, "Event copied").getID();
            mConn.getNativeConnection().beginTransaction();
            mFactory.register(mConn, lID, 1);
            mConn.getNativeConnection().commit();
            assertEquals("copy@example.org", letter("mailcc", "asset_registered", "Event copied"));
        } finally {
            CarbonCopyListFactory.getInstance().save(mConn, new CarbonCopyList(), 1);
        }
    }

    @Test
    public void aStatusChangeByAUserWhoDoesNotLoadIsStillMailed() throws Exception {
        long lID = asset(mConn, "Event unknown updater").getID();
        mFactory.submit(mConn, lID, 1);
        // 9999 is the updating user that the test expects not to load; the letter must still reach
        // the admin.
        mFactory.setStatus(mConn, lID, ActiveStatus.INACTIVE, 9999, true);
        assertEquals("admin@localhost", letter("mailto", "asset_inactive", "Event unknown updater"));
    }

    @Test
    public void theUnsubmissionLetterOfALightweightSaveGoesToTheSubmitter() throws Exception {
        long lID = asset(mConn, "Event unsubmitted").getID();
        mFactory.submit(mConn, lID, 1);
        ((LightweightAssetFactory) LightweightAssetFactory.getInstance()).submit(mConn, null, lID, 0, 1, true, false);
        assertEquals("admin@localhost", letter("mailto", "asset_unsubmitted", "Event unsubmitted"));
    }
}
