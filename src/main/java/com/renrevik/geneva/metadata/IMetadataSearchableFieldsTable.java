package com.renrevik.geneva.metadata;

import com.renrevik.db.DBconnection;

/**
 * The table abstraction for metadata searchable fields table.
 *
 * 
 */
public interface IMetadataSearchableFieldsTable {
    public long getNextID() throws java.sql.SQLException;
    public void insertRow(long pId, long pEntryTypeID, long pEntityTypeID, long pXPathID, String pIdxColName, boolean pIsGS, boolean pIsAS, String pDescription) throws java.sql.SQLException;
    /**
     * Unlike insertRow, the changed values come first and the ids last, so argument order differs
     * between the two calls.
     */
    public void updateRow(boolean pIsGS, boolean pIsAS, String pDescription, long pId, long pEntryTypeID, long pEntityTypeID, long pXPathID) throws java.sql.SQLException;
    public void deleteRow(long id, long entryID, long entityTypeID, long entityID) throws java.sql.SQLException;
    public void save() throws java.sql.SQLException;
    public DBconnection getConnection();
}
