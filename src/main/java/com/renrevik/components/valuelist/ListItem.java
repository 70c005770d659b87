/*
 * Holds one entry of a value list: a numeric key and its display value, plus a row id, an active
 * flag and a sort position. ValueList finds items by key, and ValueListFactory fills and stores
 * these fields.
 */
package com.renrevik.components.valuelist;

public class ListItem {

    protected long id;
    protected long key;
    protected String value;
    protected int activestatus;
    protected long sortorder;


//==========================================
//  accessors
//==========================================
    public long getID(){ return id;}
    public long getKey(){ return key;}
    public String getValue(){ return value;}
    public int getActiveStatus(){ return activestatus;}
    public long getSortOrder(){ return sortorder;}
    
//==========================================
//  modifiers
//==========================================
    public void setID(long id){ this.id = id;}
    public void setKey(long key){ this.key = key;}
    public void setSortOrder(long sortorder){ this.sortorder = sortorder;}
    public void setValue(String value){ this.value = value;}
    public void setActiveStatus(int activestatus){ this.activestatus = activestatus;}
    /**
     * Gives the key and the value, each followed by a semicolon; key 3 and value Open give
     * "3;Open;".
     */
    public String toString() {
        return key + ";" + value + ";";
    }

}
