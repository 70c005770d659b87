/*
 * Holds rows for the metadata index table. Each row gets an id from getNextID and is filled by
 * setRow, and save writes the rows out. Every call except getConnection may throw SQLException.
 */
package com.renrevik.geneva.metadata;

import com.renrevik.db.DBconnection;

/**
 * The table abstraction for inserting rows to metadata index table efficiently.
 *
 */
public interface IMetadataIndexTable {
    public long getNextID() throws java.sql.SQLException;
    public void setRow(long id, long entryID, long entityTypeDefID, long entityTypeID, long entityID, long pathID, long xPathAbsoluteID, long xPathParentAbsoluteID, long parentID, java.util.Date DateValue, java.lang.Number NumericValue, String StringValue) throws java.sql.SQLException;
    public void save() throws java.sql.SQLException;
    public DBconnection getConnection();
}
