package com.renrevik.components.valuelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.db.DBconnection;

import org.junit.Test;

/**
 * Value lists: saved with their items, found by id, name and table.column after a refresh, and
 * forgotten when deleted.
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
            assertNull(lFactory.get(lList.getID()));
            lFactory.refresh(lConn);
            assertNull(lFactory.get("priorities"));
        } finally {
            lConn.cleanup();
        }
    }
}
