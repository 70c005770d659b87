package com.renrevik.db;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a table (see TableDef.getNewRecord()): the values set on it, by column name in any
 * case, and the SQL that reads, inserts or updates it.
 */
public class Record
{
    private String mTable;
    private String[] mColumns;
    private String[] mKeys;
    private Map mValues = new LinkedHashMap();

    /**
     * @param pColumns every column of the table, upper-case
     * @param pKeys the primary key columns, upper-case
     */
    public Record(String pTable, String[] pColumns, String[] pKeys)
    {
        mTable = pTable;
        mColumns = pColumns;
        mKeys = pKeys;
    }

    public void setValue(String pColumn, Object pValue)
    {
        mValues.put(pColumn.toUpperCase(), pValue);
    }

    public Object getValue(String pColumn)
    {
        return mValues.get(pColumn.toUpperCase());
    }

    /**
     * @return a select of every column of the table, without WHERE clause
     */
    public String getSelectStatement()
    {
        return "SELECT " + String.join(", ", mColumns) + " FROM " + mTable;
    }

    /**
     * @return an insert of the values set, formatted as literals by the cursor
     */
    public String getInsertStatement(DBcursorEx pCursor)
    {
        StringBuffer lColumns = new StringBuffer();
        StringBuffer lValues = new StringBuffer();
        for (Iterator i = mValues.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry lEntry = (Map.Entry) i.next();
            lColumns.append(lColumns.length() == 0 ? "" : ", ").append(lEntry.getKey());
            lValues.append(lValues.length() == 0 ? "" : ", ").append(pCursor.format(lEntry.getValue()));
        }
        return "INSERT INTO " + mTable + " (" + lColumns + ") VALUES (" + lValues + ")";
    }

    /**
     * @return an update of the values set, except the key, of the row whose key the record holds
     */
    public String getUpdateStatement(DBcursorEx pCursor)
    {
        StringBuffer lSet = new StringBuffer();
        StringBuffer lWhere = new StringBuffer();
        for (Iterator i = mValues.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry lEntry = (Map.Entry) i.next();
            if (!isKey((String) lEntry.getKey()))
                lSet.append(lSet.length() == 0 ? "" : ", ").append(lEntry.getKey()).append(" = ")
                    .append(pCursor.format(lEntry.getValue()));
        }
        for (int i = 0; i < mKeys.length; i++)
            lWhere.append(i == 0 ? "" : " AND ").append(mKeys[i]).append(" = ").append(pCursor.format(getValue(mKeys[i])));
        return "UPDATE " + mTable + " SET " + lSet + " WHERE " + lWhere;
    }

    private boolean isKey(String pColumn)
    {
        for (int i = 0; i < mKeys.length; i++)
        {
            if (mKeys[i].equals(pColumn))
                return true;
        }
        return false;
    }
}
