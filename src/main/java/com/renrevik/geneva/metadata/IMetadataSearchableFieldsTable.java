/*
 * Writes rows of the metadata searchable fields table, whose columns follow
 * IMetadataSearchableField. Rows are inserted, updated or deleted, and save writes them out. Every
 * call except getConnection may throw SQLException.
 */
package com.renrevik.geneva.metadata;

import com.renrevik.db.DBconnection;

/**
 * The table abstraction for metadata searchable fields table.
 *
 * 
 */
public interface IMetadataSearchableFieldsTable {
    public long getNextID() throws java.sql.SQLException;
    public void insertRow(long pEntityTypeDefID, long pEntityTypeID, long pXPathID, long pEntryTypeID, String pIdxColName, boolean pIsGS, boolean pIsAS, String pDescription) throws java.sql.SQLException;
    /**
     * The parameter order differs from insertRow: the two flags and the column name come first,
     * then the four ids that deleteRow also takes.
     */
    public void updateRow(boolean pIsGS, boolean pIsAS, String pIdxColName, long pEntityTypeDefID, long pEntityTypeID, long pXPathID, long pEntryTypeID) throws java.sql.SQLException;
    public void deleteRow(long entityTypeDefID, long entityTypeID, long xPathID, long entryTypeID) throws java.sql.SQLException;
    public void save() throws java.sql.SQLException;
    public DBconnection getConnection();
}
