/*
 * Pairs a numeric id with a table name and a column name in a mutable holder whose setters store
 * values unchanged, with no checks.
 */
package com.renrevik.cmee.entity;

public class EntityID {

    long id;
    String table;
    String column;

    /**
     * Leaves id at 0 and table and column null until the setters are called.
     */
    public EntityID() {}
    
    public EntityID( long id, String table, String column )
    {
        setID( id );
        setTable( table );
        setColumn( column );
    }
    
    public void setID(long pID)
    {
        id = pID;
    }

    public void setTable(String pTable)
    {
        table = pTable;
    }

    public void setColumn(String pColumn)
    {
        column = pColumn;
    }
    
    public long getID()
    {
        return id;
    }

    public String getTable()
    {
        return table;
    }

    public String getColumn()
    {
        return column;
    }

}
