/*
 * Checks EntityTypeDefFactory. Loading must return the definitions, with asset first. A failed
 * load must leave no factory behind. The second test clears the static instance, breaks the table
 * so getInstance must throw, and restores the table. It then expects a fresh getInstance to work.
 */
package com.renrevik.geneva.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

/**
 * Loading the entity type definitions hands back the definitions read.
 */
public class EntityTypeDefFactoryTest {

    @Test
    public void loadingReturnsTheDefinitionsRead() {
        List lLoaded = EntityTypeDefFactory.getInstance().loadEntityTypeDefs();
        assertEquals("asset", ((IEntityTypeDef) lLoaded.get(0)).getName());
    }

    @Test
    public void aFailedLoadIsNotKeptAsTheFactory() throws Exception {
        // Clearing the singleton forces the next getInstance to build a new factory from the
        // table.
        EntityTypeDefFactory.instance = null;
        // Renaming CLASSNAME away is the step that makes the load fail.
        renameColumn("CLASSNAME", "CLASSNAME_MOVED");
        try {
            EntityTypeDefFactory.getInstance();
            fail("a factory was built without its definitions");
        } catch (RuntimeException e) {
        } finally {
            // The column is renamed back in finally, so the table is whole for the next
            // getInstance and for later tests.
            renameColumn("CLASSNAME_MOVED", "CLASSNAME");
        }
        // A successful load here shows the failed attempt was not kept as the instance.
        assertEquals(100, EntityTypeDefFactory.getInstance().getEntityTypeDefID("asset"));
    }

    private static void renameColumn(String pFrom, String pTo) throws Exception {
        DBconnection lConn = new DBconnection("EntityTypeDefFactoryTest");
        DBcursorEx lCursor = lConn.getNewCursor();
        try {
            // An ALTER TABLE changes no rows, so doSQL is expected to report 0.
            assertEquals(0, lCursor.doSQL("ALTER TABLE ENTITYTYPEDEFS ALTER COLUMN " + pFrom + " RENAME TO " + pTo));
        } finally {
            lCursor.cleanup();
            lConn.cleanup();
        }
    }
}
