/*
 * Saves lists through the ValueListFactory singleton, then calls refresh so that lookups see them,
 * and reads them back by id, by name and by table plus column. The name and the table and column
 * are looked up in lower case, although they were saved in upper or mixed case. Each test deletes
 * what it saved and releases its connection in finally.
 */
package com.renrevik.components.valuelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.db.DBconnection;

import org.junit.Test;

/**
 * Value lists: saved with their items, found by id, name and table.column after a refresh, and
 * forgotten when deleted; getAll lists the inactive ones only when asked to.
 */
public class ValueListFactoryTest {

    private static ListItem item(long pKey, String pValue, long pSortOrder) {
        ListItem lItem = new ListItem();
        lItem.setKey(pKey);
        lItem.setValue(pValue);
        lItem.setSortOrder(pSortOrder);
        return lItem;
    }

    @Test
    public void listsAreSavedFoundAndDeleted() throws Exception {
        ValueListFactory lFactory = ValueListFactory.getInstance();
        DBconnection lConn = new DBconnection("ValueListFactoryTest");
        try {
            ValueList lList = new ValueList();
            lList.setName("Priorities");
            lList.setTablename("TASKS");
            lList.setColumnname("PRIORITY");
            // Items are added out of sort order, so finding low first below shows the items are
            // ordered by sort order, not insertion; getListItem(2) looks up by key.
            lList.addListItem(item(2, "high", 20));
            lList.addListItem(item(1, "low", 10));
            lFactory.save(lConn, lList);
            lFactory.refresh(lConn);

            ValueList lRead = lFactory.get("priorities");
            assertEquals(lList.getID(), lRead.getID());
            assertEquals(lRead, lFactory.get("tasks", "priority"));
            assertEquals("low", ((ListItem) lRead.getListItems().get(0)).getValue());
            assertEquals("high", lRead.getListItem(2).getValue());

            lFactory.delete(lConn, lRead);
            // Lookup by id is already null right after delete, before any refresh; the name lookup
            // is only checked after the next refresh.
            assertNull(lFactory.get(lList.getID()));
            lFactory.refresh(lConn);
            assertNull(lFactory.get("priorities"));
        } finally {
            lConn.cleanup();
        }
    }

    /**
     * The column is named after the list, so the two lists of a test get distinct table and column
     * pairs.
     */
    private static ValueList list(String pName, int pActiveStatus) {
        ValueList lList = new ValueList();
        lList.setName(pName);
        lList.setTablename("TASKS");
        lList.setColumnname(pName);
        lList.setActiveStatus(pActiveStatus);
        return lList;
    }

    @Test
    public void inactiveListsAreLeftOutOfGetAllUnlessIncluded() throws Exception {
        ValueListFactory lFactory = ValueListFactory.getInstance();
        DBconnection lConn = new DBconnection("ValueListFactoryTest");
        try {
            // Status 0 is returned by getAll(), while status 1 appears only in getAll(true), as
            // the assertions below check.
            ValueList lActive = list("Current", 0);
            ValueList lInactive = list("Retired", 1);
            lFactory.save(lConn, lActive);
            lFactory.save(lConn, lInactive);
            lFactory.refresh(lConn);

            assertTrue(lFactory.getAll().contains(lFactory.get(lActive.getID())));
            assertFalse(lFactory.getAll().contains(lFactory.get(lInactive.getID())));
            assertTrue(lFactory.getAll(true).contains(lFactory.get(lInactive.getID())));

            lFactory.delete(lConn, lFactory.get(lActive.getID()));
            lFactory.delete(lConn, lFactory.get(lInactive.getID()));
        } finally {
            lConn.cleanup();
        }
    }
}
