/*
 * Holds one value list's metadata and its items in insertion order, with items found and removed
 * by key through linear scans. ValueListFactory fills it from the database and reads getListItems
 * when saving.
 */
package com.renrevik.components.valuelist;

import java.util.ArrayList;
import java.util.List;

public class ValueList {

    long id;
    String name;
    String tablename;
    String columnname;
    String description;
    int activestatus;

    /**
     * Holds ListItem objects; getListItems returns this same list, so callers' changes alter the
     * value list directly.
     */
    List listitems = new ArrayList();

//==========================================
//  accessors
//==========================================
    public long getID(){ return id;}
    public String getName(){ return name;}
    public String getTablename(){ return tablename;}
    public String getColumnname(){ return columnname;}
    public String getDescription(){ return description;}
    public int getActiveStatus(){ return activestatus;}
    public List getListItems(){ return listitems;}

    /**
     * Returns the first item whose key matches, or null; later items with a duplicate key are not
     * reached.
     */
    public ListItem getListItem(long key) {
        for (int i = 0; i < listitems.size(); i++) {
            ListItem item = (ListItem) listitems.get(i);
            if (item.getKey() == key) {
                return item;
            }
        }
        return null;
    }

//==========================================
//  modifiers
//==========================================
    public void setID(long id){ this.id = id;}
    public void setName(String name){ this.name = name;}
    public void setTablename(String tablename){ this.tablename = tablename;}
    public void setColumnname(String columnname){ this.columnname = columnname;}
    public void setDescription(String description){ this.description = description;}
    public void setActiveStatus(int activestatus){ this.activestatus = activestatus;}

    public int removeListItem(long key) {
        int len = listitems.size();
        for (int i = 0; i < len; i++) {
            ListItem item = (ListItem) listitems.get(i);
            if (item.getKey() == key) {
                listitems.remove(item);
                len = listitems.size();
                // Stepping i back re-checks the element that shifted into slot i; keys [5,5,7]
                // with key 5 leave [7] and return 1, the new size.
                i--;
            }
        }
        return len;
    }

    public void removeListItems() {
        listitems.clear();
    }

    public int addListItem(ListItem newitem) {
        // ListItem does not override equals, so only the same instance is moved to the end; a
        // different item with an equal key is added as well.
        if (listitems.contains(newitem)) {
            listitems.remove(newitem);
        }
        listitems.add(newitem);
        return listitems.size();
    }

    public String toString() {
        return id + ";" + name + ";" + description;
    }

}
