/*
 * Loads every value list and its active items from the database and keeps them in three sorted
 * maps keyed by id, by lower-cased name and by lower-cased "table.column", so lookups never query
 * the database. refresh clears the maps and refills them through load and addToList. delete
 * removes the row and the map entries, while save writes only to the database, so the maps show
 * saved changes after the next refresh.
 */
package com.renrevik.components.valuelist;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ValueListFactory {

    /**
     * All three maps hold the same ValueList objects and must be changed together; two lists
     * sharing a name or location leave only the last one added under that key.
     */
    protected TreeMap listsByID;
    protected TreeMap listsByName;
    protected TreeMap listsByLocation;

    /**
     * Built during class initialization, so the first use of the class runs the database load, and
     * a RuntimeException from the constructor surfaces as an ExceptionInInitializerError.
     */
    protected static ValueListFactory instance = new ValueListFactory();
    
//=================================
//  constructor
//=================================
    public ValueListFactory() {
        DBconnection lConn = null;
        try {
            // This connection serves only the initial load and is cleaned up in finally whether or
            // not refresh succeeds.
            lConn = new DBconnection();
            listsByID = new TreeMap();
            listsByName = new TreeMap();
            listsByLocation = new TreeMap();
            refresh(lConn);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            if( lConn != null ) {
                lConn.cleanup();
            }
        }
    }

//  shared factory instance
    public static ValueListFactory getInstance() {
        return instance;
    }


//=================================
//  operations
// ================================
    public void refresh(DBconnection pConn) {
        // Clearing before load makes lists deleted in the database disappear from the maps.
        listsByID.clear();
        listsByName.clear();
        listsByLocation.clear();
        load(pConn);
    }

    protected void addToList(ValueList list) {
        listsByID.put(new Long(list.getID()), list);
        // Keys are lower-cased so get(name) and get(table, column) ignore case; a null name, table
        // name or column name throws NullPointerException here.
        listsByName.put(list.getName().toLowerCase(), list);
        listsByLocation.put((list.getTablename().toLowerCase() + "." + list.getColumnname().toLowerCase()), list);
    }

    protected void removeFromList(ValueList list) {
        // Keys are rebuilt from the list's current fields, so they only match if name, table and
        // column are unchanged since the list was indexed.
        listsByID.remove(new Long(list.getID()));
        listsByName.remove(list.getName().toLowerCase());
        listsByLocation.remove(list.getTablename().toLowerCase() + "." + list.getColumnname().toLowerCase());
    }

    // no user specific perms - just a general list query to load all
    protected void load(DBconnection pConn) {
        DBcursorEx listcursor = null;
        DBcursorEx itemcursor = null;
        boolean rc = false;
        try {
            listcursor = pConn.getNewCursor("load.list");
            // A second cursor is needed because the item query runs while listcursor is still
            // positioned in its result.
            itemcursor = pConn.getNewCursor("load.item");

            // load all value lists
            rc = listcursor.doSelect("select id, name, tablename, columnname, description, activestatus from valuelists");
            while (rc && listcursor.fetch()) {
                ValueList list = new ValueList();
                list.setID(listcursor.getLong("id"));
                list.setName(listcursor.getString("name"));
                list.setTablename(listcursor.getString("tablename"));
                list.setColumnname(listcursor.getString("columnname"));
                list.setDescription(listcursor.getString("description"));
                list.setActiveStatus(listcursor.getInt("activestatus"));

                // load all list items in the current list
                boolean rc2 = itemcursor.doSelect("select id, itemkey, value, activestatus, sortorder from genvaluelistitems where listid=" + listcursor.format(list.getID()) + " and activestatus = 0 order by sortorder");
                while (rc2 && itemcursor.fetch()) {
                    ListItem item = new ListItem();
                    item.setID(itemcursor.getLong("id"));
                    item.setKey(itemcursor.getLong("itemkey"));
                    item.setValue(itemcursor.getString("value"));
                    item.setSortOrder(itemcursor.getLong("sortorder"));
                    item.setActiveStatus(itemcursor.getInt("activestatus"));

                    list.addListItem(item);
                }
                // A list is indexed only after all its items are read.
                addToList(list);
            }
        }
        catch (Exception e) {
            // Errors are printed and rethrown. The lists indexed before the failure stay in
            // place.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            if( listcursor != null ) {
                listcursor.cleanup();
            }
            if( itemcursor != null ) {
                itemcursor.cleanup();
            }
        }
    }

    /**
     * Removes the list from the maps only after its valuelists row is deleted; if the SQL fails
     * the maps stay unchanged.
     */
    public void delete(DBconnection pConn, ValueList valuelist) {
        DBcursorEx cursor = null;
        boolean rc = false;
        try {
            cursor = pConn.getNewCursor("delete");

            // delete the value list record
            String sql = "delete from valuelists where id=" + cursor.format(valuelist.getID());
            cursor.doSQL(sql);

            // remove the value list from the container
            removeFromList(valuelist);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            if( cursor != null ) {
                cursor.cleanup();
            }
        }
    }

    public void save(DBconnection pConn, ValueList valuelist) {
        DBcursorEx cursor = null;
        boolean rc = false;
        String sql = null;
        try {
            cursor = pConn.getNewCursor("load");

            // insert the value list record (if necessary)
            if( valuelist.getID() == 0 ) {
                // An id of 0 marks a list not yet stored: it gets the next VALUELISTS id, set on
                // the caller's object, and a minimal row that the update below fills, so new and
                // existing lists share one update path.
                valuelist.setID(pConn.getNextID("VALUELISTS"));

                sql = "insert into valuelists(id, name, activestatus) values (";
                sql += cursor.format(valuelist.getID()) + ", ";
                sql += cursor.format(valuelist.getName()) + ", ";
                sql += cursor.format(valuelist.getActiveStatus()) + ")";

                cursor.doSQL(sql);
            }

            // update the value list record
            sql = "update valuelists set ";
            sql += "name=" + cursor.format(valuelist.getName());
            sql += ", tablename=" + cursor.format(valuelist.getTablename());
            sql += ", columnname=" + cursor.format(valuelist.getColumnname());
            sql += ", description=" + cursor.format(valuelist.getDescription());
            sql += ", activestatus=" + cursor.format(valuelist.getActiveStatus());
            sql += " where id = " + valuelist.getID();

            cursor.doSQL(sql);

            // remove all list items
            sql = "delete from genvaluelistitems where listid=" + cursor.format(valuelist.getID());
            // Items are replaced as a whole: every stored item row of the list is deleted and each
            // current item is inserted again with a fresh id, so item ids change on each save, and
            // load later reads back only those with activestatus 0.
            cursor.doSQL(sql);

            // save the new list items in the list
            List items = valuelist.getListItems();
            for (int i = 0; i < items.size(); i++) {
                ListItem item = (ListItem) items.get(i);

                sql = "insert into genvaluelistitems(id, listid, itemkey, value, sortorder, activestatus) values (";
                sql += cursor.format(pConn.getNextID("genvaluelistitems")) + ", ";
                sql += cursor.format(valuelist.getID()) + ", ";
                sql += cursor.format(item.getKey()) + ", ";
                sql += cursor.format(item.getValue()) + ", ";
                sql += cursor.format(item.getSortOrder()) + ", ";
                sql += cursor.format(item.getActiveStatus()) + ")";
                cursor.doSQL(sql);
            }
        }
        catch (Exception e) {
            // Exceptions are printed and rethrown. Statements already run are not undone here.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            if( cursor != null ) {
                cursor.cleanup();
            }
        }
    }
    
    public List getAll() {
        return getAll(false);
    }

    public List getAll(boolean includeInactive) {
        // Returns a new list in ascending id order, so callers can change it without affecting the
        // cache. Without includeInactive only the lists with activestatus 0 are kept.
        List lists = new ArrayList(listsByID.values());
        // includeInactive is tested in the loop condition, so when it is true the loop never runs
        // and every list is returned.
        for (Iterator i = lists.iterator(); !includeInactive && i.hasNext();) {
            if (((ValueList) i.next()).getActiveStatus() != 0) {
                i.remove();
            }
        }
        return lists;
    }

    public ValueList get(String name) {
        // Lookup ignores case, so get("Status") finds a list named "STATUS"; an unknown name gives
        // null and a null name throws NullPointerException.
        return (ValueList) listsByName.get(name.toLowerCase());
    }

    public ValueList get(String tablename, String columnname) {
        return (ValueList) listsByLocation.get(tablename.toLowerCase() + "." + columnname.toLowerCase());
    }

    public ValueList get(long id) {
        return (ValueList) listsByID.get(new Long(id));
    }


    public static void main(String[] args) {
        // Prints each lookup through ValueList.toString as id;name;description, or null when no
        // list matches.
        System.out.println(ValueListFactory.getInstance().get(49));
        System.out.println(ValueListFactory.getInstance().get("PROJECTS","status"));        
    }
}
