package com.renrevik.db.schema;

import com.renrevik.db.Record;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns and primary key of a table, read from the database's metadata.
 */
public class TableDef
{
    private String mTable;
    private String[] mColumns;
    private String[] mKeys;

    /**
     * @param pTable the table name, in any case
     * @throws SQLException when the table does not exist
     */
    public TableDef(Connection pConn, String pTable) throws SQLException
    {
        mTable = pTable.toUpperCase();
        DatabaseMetaData lMeta = pConn.getMetaData();
        mColumns = names(lMeta.getColumns(null, null, mTable, null), "COLUMN_NAME");
        if (mColumns.length == 0)
            throw new SQLException("Table not found: " + pTable);
        mKeys = names(lMeta.getPrimaryKeys(null, null, mTable), "COLUMN_NAME");
        if (mKeys.length == 0)
            mKeys = new String[] {"ID"};
    }

    private static String[] names(ResultSet pRs, String pColumn) throws SQLException
    {
        List lNames = new ArrayList();
        try
        {
            while (pRs.next())
                lNames.add(pRs.getString(pColumn).toUpperCase());
        }
        finally
        {
            pRs.close();
        }
        return (String[]) lNames.toArray(new String[lNames.size()]);
    }

    /**
     * @return an empty row of this table
     */
    public Record getNewRecord()
    {
        return new Record(mTable, mColumns, mKeys);
    }
}
