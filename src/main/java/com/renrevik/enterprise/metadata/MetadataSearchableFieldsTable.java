/*
 * Stages changes to the METADATASEARCHABLEFIELDS table and writes them in one save call. Updates
 * and deletes bind their values straight into lazily prepared batch cursors, while inserts are
 * held as Row objects in an in-memory list that drops duplicates by their four ids. save runs the
 * update batch, then the delete batch, then flushes the queued inserts, which first reads back
 * which of those id sets already exist so only new rows are written. All cursors share the one
 * connection passed to the constructor.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.metadata.IMetadataSearchableFieldsTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Reads and writes rows of the METADATASEARCHABLEFIELDS table.
 *
 * @see IMetadataSearchableFieldsTable
 */
public class MetadataSearchableFieldsTable implements IMetadataSearchableFieldsTable
{
    /**
     * Each cursor is prepared once on first use and reused, so repeated calls add to the same
     * batch until save executes it.
     */
    private DBcursorEx mUpdateCursor = null;   
    private DBcursorEx mDeleteCursor = null;
    private DBcursorEx mInsertCursor = null;
    
    private DBconnection mConn;
    /**
     * Queued Row objects from insertRow, unique by the four id columns; nothing in it reaches the
     * database until save.
     */
    private List mRows = new ArrayList();

    /**
     * The three SQL texts key a row by the same four ids: ENTITYTYPEDEFID, ENTITYTYPEID, XPATHID
     * and ENTRYTYPEID.
     */
    private String mUpdateSql = "update METADATASEARCHABLEFIELDS set " +
        "GENERALSEARCH=? , "+
        "ADVANCEDSEARCH=?, "+
        "INDEXEDCOLUMNNAME=? " + 
        "where ENTITYTYPEDEFID = ? "+
        "and ENTITYTYPEID = ? "+
        "and XPATHID = ? " +
        "and ENTRYTYPEID = ?" ;

    private String mDeleteSql = "delete from METADATASEARCHABLEFIELDS where "+
        "ENTITYTYPEDEFID = ? and " +
        "ENTITYTYPEID = ? and "+
        "XPATHID = ? and "+
        "ENTRYTYPEID = ?" ;

    private String mInsertSql = "insert into METADATASEARCHABLEFIELDS (" +
        "ENTITYTYPEDEFID, "+
        "ENTITYTYPEID, "+
        "XPATHID," + 
        "ENTRYTYPEID, "+
        "INDEXEDCOLUMNNAME, "+
        "GENERALSEARCH, "+
        "ADVANCEDSEARCH, "+
        "DESCRIPTION) " +
        "values (?,?,?,?,?,?,?,?)";

    /**
     * constructor
     */
    public MetadataSearchableFieldsTable (DBconnection pConn) 
    {
        mConn = pConn;
    }

    /**
     * getNextID
     * @throws SQLException
     */
    public long getNextID () throws SQLException 
    {
        // no automatic id
        return 0;
    }

    /**
     * updateRow
     * @throws SQLException
     * @see IMetadataSearchableFieldsTable.updateRow
     */
    public void updateRow
    (
        boolean pIsGeneralSearchable,
        boolean pIsAdvancedSearchable,
        String  pIndexedColumnNames,
        long    pEntityTypeDefId,
        long    pEntityTypeId,
        long    pPathId,
        long    pEntryTypeId
    ) 
        throws SQLException 
    {
        // Parameters 1 to 3 fill the SET list and 4 to 7 the WHERE keys, in the order of
        // mUpdateSql; the statement only joins the batch here and runs when save calls
        // executeBatch.
        DBcursorEx lCursor = getUpdateCursor();
        lCursor.setBoolean(1, pIsGeneralSearchable);
        lCursor.setBoolean(2, pIsAdvancedSearchable);
        lCursor.setString(3, pIndexedColumnNames);
        lCursor.setLong(4, pEntityTypeDefId);
        lCursor.setLong(5, pEntityTypeId);
        lCursor.setLong(6, pPathId);
        lCursor.setLong(7, pEntryTypeId);  

        lCursor.addBatch();
    }

    /**
     * deleteRow
     * @throws SQLException
     * @see IMetadataSearchableFieldsTable.deleteRow
     */
    public void deleteRow
    (
        long pEntityTypeDefId,
        long pEntityTypeId,
        long pPathId,
        long pEntryTypeId
    ) 
        throws SQLException 
    {
        // Binds the four keys in the order of mDeleteSql; like updates, the delete runs only in
        // save, after the update batch.
        DBcursorEx lCursor = getDeleteCursor();
        lCursor.setLong(1, pEntityTypeDefId);
        lCursor.setLong(2, pEntityTypeId);
        lCursor.setLong(3, pPathId);
        lCursor.setLong(4, pEntryTypeId);

        lCursor.addBatch();
    }

    /**
     * @throws SQLException
     * @see IMetadataSearchableFieldsTable.insertRow
     */
    public void insertRow
    (
        long pEntityTypeDefId,
        long pEntityTypeId,
        long pPathId,
        long pEntryTypeId,
        String pIndexedColumnName,
        boolean pIsGeneralSearchable,
        boolean pIsAdvancedSearchable,
        String pDescription
    ) 
        throws SQLException 
    {
        // No database work happens here; the row is only queued for
        // flushQueuedMetadataSearchableFields.
        Row lRow = new Row(pEntityTypeDefId, pEntityTypeId, 
                           pPathId,pEntryTypeId,pIndexedColumnName, pDescription,
        				   pIsGeneralSearchable, pIsAdvancedSearchable);
                        
        // contains uses Row.equals, which compares only the four ids, so a second insert with the
        // same ids but a different description or flags is reported on standard output and
        // discarded, keeping the first.
        if(mRows.contains(lRow))
        {
            System.out.println("" +
               "ROW already exists:\n" +
               " TRYING TO INSERT:\n\t" +
               lRow +
               "\nROW IN TABLE:\n\t" + 
               mRows.get(mRows.indexOf(lRow)));
        }
        else
        {
            mRows.add(lRow);	
        }
    }

    /**
     * First drops queued rows whose four ids already exist in the table. Then it inserts the
     * remaining rows one at a time, and throws when one fails to insert.
     */
    public void flushQueuedMetadataSearchableFields() throws SQLException
    {
        // Queued rows are checked against the table CHUNK at a time so that each select carries at
        // most ten OR'd key clauses.
        final int CHUNK = 10;
        int index = 1;
        DBcursorEx cursor = null;
        try
        {
            String sqlBase = "select ENTITYTYPEDEFID, ENTITYTYPEID, XPATHID,ENTRYTYPEID from METADATASEARCHABLEFIELDS ";
            String sql = sqlBase;
            String whereClause = "";
        
            List lRemoveList = new ArrayList();
            Iterator i = mRows.iterator();
            
            while(i.hasNext())
            {
                Row lRow = (Row) i.next();
                // index counts rows from 1; a select runs at every tenth row and at the last row.
                // With 12 rows, rows 1 to 10 form the first select and rows 11 and 12 the second;
                // with one row, index 1 equals the size and the select runs at once.
                if(index % CHUNK == 0 || index == mRows.size())
                {
                    // The row that ends a chunk adds its own clause, joined to any earlier ones.
                    if(whereClause.length() > 0)
                    {
                        whereClause += " or ";
                    }
                    // The ids are longs concatenated straight into the SQL text, not bound as
                    // parameters.
                    whereClause += "(ENTITYTYPEDEFID = " + lRow.getENTITYTYPEDEFID() + " and "
                                +  "ENTITYTYPEID = " + lRow.getENTITYTYPEID() + " and "
                               +  "XPATHID = " + lRow.getXPATHID() + " and "
                               +  "ENTRYTYPEID = " + lRow.getENTRYTYPEID() + ")";
                    // Each chunk gets its own select cursor; the previous chunk's cursor is
                    // cleaned up first.
                    if(cursor != null)
                    {
                        cursor.cleanup();
                    }
                    cursor = mConn.getNewCursor( getClass().getName()+"::calculateInsertBatch()");
                    // The WHERE part is added only when a clause exists, and a false result from
                    // doSelect skips the fetch loop, adding nothing to the remove list.
                    boolean rc = cursor.doSelect(sql + (whereClause.length() > 0 ? (" where " + whereClause) : ""));
                    while (rc && cursor.fetch())
                    {
                        Row lNewRow = new Row(cursor.getLong("ENTITYTYPEDEFID"), cursor.getLong("ENTITYTYPEID"), 
                                              cursor.getLong("XPATHID"), cursor.getLong("ENTRYTYPEID"));
                        // indexOf matches on the four ids through Row.equals, so the id-only Row
                        // built from the result set stands for the queued row with the same keys.
                        int lRowIndex = mRows.indexOf(lNewRow);
                        if(lRowIndex >= 0)
                        {
                            lRemoveList.add(lNewRow);
                        }
                    }
                    sql = sqlBase;
                    whereClause = "";
                }
                else
                {
                    // The first row of a chunk has index % CHUNK == 1 and gets no leading or;
                    // later rows join with one.
                    if(index % CHUNK != 1)
                    {
                        whereClause += " or ";
                    }
                    whereClause += "(ENTITYTYPEDEFID = " + lRow.getENTITYTYPEDEFID() + " and "
                                +  "ENTITYTYPEID = " + lRow.getENTITYTYPEID() + " and "
                                +  "XPATHID = " + lRow.getXPATHID() + " and "
                                +  "ENTRYTYPEID = " + lRow.getENTRYTYPEID() + ")";
                }
                index++;
            }
            
            // removeAll compares with Row.equals, so every queued row whose ids came back from the
            // table is dropped even though the remove list holds the id-only copies.
            mRows.removeAll(lRemoveList);

            i = mRows.iterator();
            
            while(i.hasNext())
            {
                Row lRow = (Row) i.next();
                
                if(cursor != null)
                {
                    cursor.cleanup();
                }
                // A new cursor is prepared for every row and the previous one cleaned up first, so
                // at most one insert cursor is open at a time.
                cursor = mConn.getNativeConnection().prepareCursor(mInsertSql);
                DBcursorEx lCursor = cursor;
                lCursor.setLong(1, lRow.getENTITYTYPEDEFID());
                lCursor.setLong(2, lRow.getENTITYTYPEID());
                lCursor.setLong(3, lRow.getXPATHID());
                lCursor.setLong(4, lRow.getENTRYTYPEID());
                lCursor.setString(5, lRow.getINDEXEDCOLUMNNAME());
                lCursor.setBoolean(6, lRow.isGENERALSEARCH());
                lCursor.setBoolean(7, lRow.isADVANCEDSEARCH());
                lCursor.setString(8, lRow.getDESCRIPTION());
                
                // Rows inserted by earlier iterations are not rolled back by this method.
                try
                {
                    // A row that fails to insert stops the flush and reaches the caller.
                    if (lCursor.doSQL() != 1)
                        throw new SQLException("Could not insert " + lRow);
                }
                catch(Exception ex)
                {
                    throw ex;
                }
            }
        }
        finally
        {
            // Cleans up whichever cursor was opened last, select or insert, even when an exception
            // leaves the method.
            if (cursor != null) cursor.cleanup();
        }    
    }
    
    public void save() throws SQLException 
    {
        try
        {
            // Deletes run before the flush, so a row deleted and queued again for insert in the
            // same save is no longer found by the existence check and is written again rather than
            // dropped.
            if ( mUpdateCursor != null ) mUpdateCursor.executeBatch();
            if ( mDeleteCursor != null ) mDeleteCursor.executeBatch();
            flushQueuedMetadataSearchableFields();
        }
        finally
        {
            // The batch cursors are cleaned up even if a batch or the flush throws.
            if ( mUpdateCursor != null ) mUpdateCursor.cleanup();
            if ( mDeleteCursor != null ) mDeleteCursor.cleanup();
            if ( mInsertCursor != null ) mInsertCursor.cleanup();
        }
    }

    public DBconnection getConnection() 
    {
        return mConn;
    }
    
    /**
     * Prepared on the first updateRow call and returned unchanged afterwards; the delete and
     * insert getters follow the same pattern.
     */
    private DBcursorEx getUpdateCursor() throws SQLException 
    {        
        if ( mUpdateCursor == null )
        {
            mUpdateCursor = mConn.getNativeConnection().prepareCursor(mUpdateSql);
        }
        
        return mUpdateCursor;
    }
    
    private DBcursorEx getDeleteCursor() throws SQLException 
    {
        if ( mDeleteCursor == null ) 
        {            
            mDeleteCursor = mConn.getNativeConnection().prepareCursor(mDeleteSql);
        }        
        
        return mDeleteCursor;
    }

    private DBcursorEx getInsertCursor() throws SQLException 
    {
        if ( mInsertCursor == null ) 
        {            
            mInsertCursor = mConn.getNativeConnection().prepareCursor(mInsertSql);
        }        
        
        return mInsertCursor;
    }
    
    class Row implements Comparable 
    {
        /**
         * The -1 defaults are replaced by both constructors.
         */
        public long ENTITYTYPEDEFID = -1;
        public long ENTITYTYPEID = -1;
        public long XPATHID = -1;
        public long ENTRYTYPEID = -1;
        public String lThread = null;
        public String INDEXEDCOLUMNNAME;
        public String DESCRIPTION = null;        
        public boolean GENERALSEARCH;
        public boolean ADVANCEDSEARCH;

        
        /**
         * Used for rows read back from the table: only the ids are set, the column name and
         * description stay null and both flags false.
         */
        public Row( long pEntitytypedefid, long pEntitytypeid, 
                    long xpathid, long entrytypeid )
        {
        	this(pEntitytypedefid, pEntitytypeid, xpathid, entrytypeid, null, null, false, false);
        }

        public Row
        (
            long    pEntitytypedefid, 
            long    pEntitytypeid, 
            long    xpathid, 
            long    entrytypeid,
            String  pIndexedColumnName,
            String  pDescription,
            boolean pGeneralSearch,
            boolean pAdvancedSearch
        )
        {
            setENTITYTYPEDEFID ( pEntitytypedefid );
            setENTITYTYPEID ( pEntitytypeid );
            setXPATHID( xpathid );
            setENTRYTYPEID( entrytypeid );
            setINDEXEDCOLUMNNAME( pIndexedColumnName );
            setDESCRIPTION( pDescription );
            setGENERALSEARCH( pGeneralSearch );
            setADVANCEDSEARCH( pAdvancedSearch );
            // The creating thread's name is kept only for toString, which the duplicate message in
            // insertRow prints.
            lThread = Thread.currentThread().getName();
        }
        
        /**
         * It gives no ordering: it returns 0 when all four ids match and -1 otherwise, and equals
         * relies on that.
         */
        public int compareTo( Object o ) 
        {
            Row lRow = (Row)o;
            if ( ENTITYTYPEDEFID == lRow.getENTITYTYPEDEFID()
            &&   ENTITYTYPEID == lRow.getENTITYTYPEID()
            &&   XPATHID == lRow.getXPATHID()
            &&   ENTRYTYPEID == lRow.getENTRYTYPEID())
            {
                return 0;
            }
            return -1;
        }

        public boolean equals( Object o )
        {
	        return compareTo( o ) == 0;
        }

        public String toString()
        {
            // Prints the thread name and the four ids only, the same fields that decide equality.
            return lThread + " - ENTITYTYPEDEFID = " + ENTITYTYPEDEFID + ", " +
                   "ENTITYTYPEID = " + ENTITYTYPEID + ", " +
                      "XPATHID = " + XPATHID + ", " +
                      "ENTRYTYPEID = " + ENTRYTYPEID;
        }

        protected long getENTITYTYPEDEFID () 
        {
            return ENTITYTYPEDEFID;
        }

        protected void setENTITYTYPEDEFID ( long entitytypedefid ) 
        {
            ENTITYTYPEDEFID = entitytypedefid;
        }

        protected long getENTITYTYPEID ()
        {
            return ENTITYTYPEID;
        }

        protected void setENTITYTYPEID ( long entitytypeid ) 
        {
            ENTITYTYPEID = entitytypeid;
        }

        protected long getENTRYTYPEID () 
        {
            return ENTRYTYPEID;
        }

        protected void setENTRYTYPEID ( long entrytypeid ) 
        {
            ENTRYTYPEID = entrytypeid;
        }

        protected long getXPATHID () 
        {
            return XPATHID;
        }

        protected void setXPATHID ( long xpathid ) 
        {
            XPATHID = xpathid;
        }

        protected boolean isADVANCEDSEARCH () 
        {
            return ADVANCEDSEARCH;
        }

        protected void setADVANCEDSEARCH ( boolean advancedsearch ) 
        {
            ADVANCEDSEARCH = advancedsearch;
        }

        protected String getDESCRIPTION () 
        {
            return DESCRIPTION;
        }

        protected void setDESCRIPTION ( String description ) 
        {
            DESCRIPTION = description;
        }

        protected boolean isGENERALSEARCH () 
        {
            return GENERALSEARCH;
        }

        protected void setGENERALSEARCH ( boolean generalsearch ) 
        {
            GENERALSEARCH = generalsearch;
        }

        protected String getINDEXEDCOLUMNNAME () 
        {
            return INDEXEDCOLUMNNAME;
        }

        protected void setINDEXEDCOLUMNNAME ( String indexedcolumnname )
        {
            INDEXEDCOLUMNNAME = indexedcolumnname;
        }

    }
}
