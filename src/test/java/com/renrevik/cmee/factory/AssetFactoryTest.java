/*
 * Drives AssetFactory against a live database connection, one connection per test instance,
 * released after each test. Each test makes an asset with CoreDb.asset, moves it through factory
 * calls, then reloads it with get and compares fields, sometimes reading tables directly through
 * CoreDb.first. The refused helper turns a call that must throw into an assertion, so the
 * lifecycle test can check allowed and forbidden transitions in one sequence. Within that sequence
 * each call depends on the status the previous call left, so the order of steps cannot be changed
 * freely.
 */
package com.renrevik.cmee.factory;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.db.DBconnection;

import org.junit.After;
import org.junit.Test;

/**
 * Assets through AssetFactory: create, save with the XML index, read, find by UUID, the
 * lifecycle and the rules of each registration status, rejected submissions, registrar notes.
 */
public class AssetFactoryTest {
    private final AssetFactory mFactory = AssetFactory.getInstance();
    /**
     * JUnit builds a new instance for every test method, so each test opens its own connection
     * here and closes it in cleanup.
     */
    private final DBconnection mConn;

    public AssetFactoryTest() throws Exception {
        mConn = new DBconnection("AssetFactoryTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    /**
     * Unlike Runnable, this interface lets a lambda throw checked exceptions, which every factory
     * call here declares.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Any Exception counts as a refusal, whatever its cause; fail sits after the try so that only
     * a step that completes reaches it.
     */
    private static void refused(Step pStep) {
        try {
            pStep.run();
        } catch (Exception e) {
            return;
        }
        fail("step was allowed");
    }

    /**
     * Reloads the asset on every call, so the status comes from storage and not from an object
     * held in memory.
     */
    private int status(long pID) throws Exception {
        return mFactory.get(mConn, pID).getRegistrationStatus();
    }

    @Test
    public void createSaveReadAndFindByUUID() throws Exception {
        Asset lAsset = asset(mConn, "Factory saved");
        lAsset.setDescription("indexed words");
        assertTrue(mFactory.saveAsset(mConn, lAsset, 1));

        Asset lRead = mFactory.get(mConn, lAsset.getID());
        assertEquals("indexed words", lRead.getDescription());
        // A saved asset that was never submitted reads back as UNSUBMITTED.
        assertEquals(RegistrationStatusFactory.UNSUBMITTED.intValue(), lRead.getRegistrationStatus());
        assertEquals(lAsset.getID(), mFactory.findAssetByUUID(mConn, lAsset.getUUID()).getID());
        assertTrue(mFactory.getXML(mConn, lAsset.getID()).contains("<name>Factory saved</name>"));
        // Joins the index to its field mapping by field id and picks the value stored under the
        // description path, showing saveAsset also wrote the XML index.
        assertEquals("indexed words", first(mConn, "select i.stringvalue from assetxmlindex i, assetxmlindexmappings m"
            + " where i.fieldid = m.id and m.fieldname = '/mandatory-data/description' and i.assetid = ?", lAsset.getID()));
    }

    @Test
    public void eachStatusAllowsOnlyItsNextSteps() throws Exception {
        long lID = asset(mConn, "Factory lifecycle").getID();
        // A fresh asset can be neither unsubmitted nor unregistered.
        refused(() -> mFactory.unsubmit(mConn, lID, 1));
        refused(() -> mFactory.unregister(mConn, lID));

        mFactory.submit(mConn, lID, 1);
        assertEquals(RegistrationStatusFactory.PENDING_REVIEW.intValue(), status(lID));
        refused(() -> mFactory.submit(mConn, lID, 1));

        mFactory.accept(mConn, lID, 1);
        assertEquals(RegistrationStatusFactory.UNDER_REVIEW.intValue(), status(lID));
        // After accept the asset has two registrarqueues rows; first returns the count as a
        // string.
        assertEquals("2", first(mConn, "select count(*) from registrarqueues where assetid = ?", lID));
        refused(() -> mFactory.accept(mConn, lID, 1));

        mFactory.register(mConn, lID, 1);
        assertEquals(RegistrationStatusFactory.REGISTERED.intValue(), status(lID));
        refused(() -> mFactory.register(mConn, lID, 1));

        // Going back runs in reverse order: unregister, then unaccept (with true), which returns
        // the asset to PENDING_REVIEW and leaves no queue rows.
        mFactory.unregister(mConn, lID);
        mFactory.unaccept(mConn, lID, 1, true);
        assertEquals(RegistrationStatusFactory.PENDING_REVIEW.intValue(), status(lID));
        assertEquals("0", first(mConn, "select count(*) from registrarqueues where assetid = ?", lID));
        mFactory.unsubmit(mConn, lID, 1);
        assertEquals(RegistrationStatusFactory.UNSUBMITTED.intValue(), status(lID));

        // The active status is separate from the registration status and can be changed after the
        // asset is back at UNSUBMITTED.
        mFactory.setStatus(mConn, lID, ActiveStatus.RETIRED, 1);
        assertEquals(ActiveStatus.RETIRED.getID(), mFactory.get(mConn, lID).getActiveStatus());
    }

    @Test
    public void registeringSubmitsAndAcceptsOnTheWay() throws Exception {
        long lID = asset(mConn, "Factory direct").getID();
        // Calling register on an unsubmitted asset also records a submitter and an accepter, both
        // 1, as checked below.
        mFactory.register(mConn, lID, 1);
        Asset lAsset = mFactory.get(mConn, lID);
        assertEquals(1, lAsset.getSubmittedByID());
        assertEquals(1, lAsset.getAcceptedByID());
        assertEquals(RegistrationStatusFactory.REGISTERED.intValue(), lAsset.getRegistrationStatus());
    }

    @Test
    public void aRejectedSubmissionIsDeletedWithItsReason() throws Exception {
        Asset lAsset = asset(mConn, "Factory rejected");
        lAsset.setCustomData("<custom-data><location>x</location></custom-data>");
        mFactory.saveAsset(mConn, lAsset, 1);
        mFactory.submit(mConn, lAsset.getID(), 1);
        // The reason contains '<' so the read-back checks it is stored as text and not as markup.
        mFactory.rejectSubmission(mConn, lAsset.getID(), 1, "incomplete <docs>", 1);

        Asset lRead = mFactory.get(mConn, lAsset.getID());
        assertEquals(ActiveStatus.DELETED.getID(), lRead.getActiveStatus());
        assertEquals(RegistrationStatusFactory.REJECTED.intValue(), lRead.getRegistrationStatus());
        assertEquals("incomplete <docs>", lRead.getCustomDataString("/custom-data/rejection/rejection-reason"));
        // A rejected asset's UUID becomes the old one with "deleted-1" appended, e.g. "abc" turns
        // into "abcdeleted-1"; the read value is lowercased before comparing.
        assertEquals(lAsset.getUUID() + "deleted-1", lRead.getUUID().toLowerCase());
    }

    @Test
    public void aSubmissionWithoutCustomDataIsRejectedWithItsReason() throws Exception {
        Asset lAsset = asset(mConn, "Factory rejected bare");
        // This asset has no custom data, so rejecting it must create the rejection element on its
        // own.
        mFactory.submit(mConn, lAsset.getID(), 1);
        mFactory.rejectSubmission(mConn, lAsset.getID(), 1, "no docs", 1);

        Asset lRead = mFactory.get(mConn, lAsset.getID());
        assertEquals(RegistrationStatusFactory.REJECTED.intValue(), lRead.getRegistrationStatus());
        assertEquals("no docs", lRead.getCustomDataString("/custom-data/rejection/rejection-reason"));
    }

    @Test
    public void registrarNotesAreKeptInOrder() throws Exception {
        long lID = asset(mConn, "Factory notes").getID();
        mFactory.addRegistrarNote(mConn, lID, 1, "first");
        mFactory.addRegistrarNote(mConn, lID, 1, "second");
        // Notes come back in the order they were added, so index 0 holds "first".
        LogEntry[] lNotes = mFactory.getRegistrarNotes(mConn, lID);
        assertEquals(2, lNotes.length);
        assertEquals("first", lNotes[0].getComments());
        assertEquals(1, lNotes[1].getSubmitterID());
    }
}
